package ninja.wpapp.wordpress;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ninja.wpapp.actusoins.R;

/**
 * Fetches one further page for EndlessScrollListener and appends it to the shared list; existing
 * rows are never cleared here.
 */
class EndlessScrollListenerLoadData extends AsyncTask<String, Integer, JSONObject> {

    final EndlessScrollListener listener;

    EndlessScrollListenerLoadData(EndlessScrollListener listener) {
        super();
        this.listener = listener;
    }

    protected JSONObject doInBackground(String... url) {
        // Picks the owner activity for the parser. This runs on the background thread and writes
        // the listener's field.
        if (listener.listActivity != null) {
            listener.json_activity = listener.listActivity;
        }
        if (listener.searchableActivity != null) {
            listener.json_activity = listener.searchableActivity;
        }
        if (listener.readCommentActivity != null) {
            listener.json_activity = listener.readCommentActivity;
        }

        JSONParser jParser = new JSONParser(listener.json_activity);
        return jParser.getJSONFromUrl(url[0]);
    }

    @Override
    protected void onPostExecute(JSONObject json) {

        // On a null reply the spinner is hidden and the listener stops waiting, so the next scroll
        // to the end asks for the same page again.
        int z = 0;
        if (json != null) {

            try {
                JSONArray data = json.getJSONArray("data");

                for (z = 0; z < data.length(); z++) {
                    JSONObject e = data.getJSONObject(z);

                    String id = e.getString("id");
                    String titre = e.getString("titre");
                    String texte = e.getString("texte");
                    String image = e.getString("image");
                    String cat = e.getString("cat");
                    String sticky = e.getString("sticky");
                    String maxID = e.getString("maxID");

                    // creating new HashMap
                    HashMap<String, String> map = new HashMap<>();

                    // adding each child node to HashMap key => value
                    map.put("id", id);
                    map.put("titre", titre);
                    map.put("texte", texte);
                    map.put("image", image);
                    map.put("cat", cat);
                    map.put("sticky", sticky);
                    map.put("maxID", maxID);

                    listener.categorylist.add(map);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            listener.loading = false;
        }

        // An empty page leaves the count unchanged, so the listener stays in its loading state and
        // paging stops. A page that breaks off part way still shows the rows read before the break.
        if (z > 0) {
            listener.lazyAdapter.notifyDataSetChanged();
        }

        // ctx was set by the listener before this task started.
        ProgressBar loading = listener.ctx.findViewById(R.id.loading);
        loading.setVisibility(View.GONE);
    }
}

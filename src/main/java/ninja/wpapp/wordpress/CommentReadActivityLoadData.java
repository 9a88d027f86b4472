/*
 * Loads one page of comments for CommentReadActivity. doInBackground downloads and parses the JSON
 * on a worker thread. onPostExecute runs on the UI thread, copies each item of the "data" array
 * into a map with seven keys in the activity's categoryList, and switches between the list and the
 * no-result text. Every path that handles a reply also hides the activity's initial spinner.
 */
package ninja.wpapp.wordpress;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ninja.wpapp.actusoins.R;

class CommentReadActivityLoadData extends AsyncTask<String, Integer, JSONObject> {

    final CommentReadActivity activity;
    /**
     * When true, rows already in the shared list are cleared before this reply is added.
     */
    final Boolean reset;

    public CommentReadActivityLoadData(CommentReadActivity ctx, Boolean reset) {
        super();
        this.activity = ctx;
        this.reset = reset;
    }

    protected JSONObject doInBackground(String... url) {

        // json_activity is set in onCreate, before the first task is started.
        JSONParser jParser = new JSONParser(activity.json_activity);
        return jParser.getJSONFromUrl(url[0]);
    }

    @Override
    protected void onPostExecute(JSONObject json) {

        if (json != null) {
            // z counts the rows this reply added. It stays 0 if "data" is missing and stops at the
            // failing index if an item breaks: a bad third item leaves z = 2, and two rows are
            // shown.
            int z = 0;
            try {

                // Clearing happens only after a non-null reply arrives, so the previous rows stay
                // visible while the download runs.
                if (reset) {
                    activity.categoryList.clear();
                    activity.lazyAdapter.lastPosition = -1;
                    activity.lazyAdapter.notifyDataSetChanged();
                }

                // Each item needs all seven keys. A missing one throws, which ends the loop with
                // the rows added so far; they are shown below.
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

                    activity.categoryList.add(map);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            TextView noresult = activity.findViewById(R.id.noresult);

            // This depends only on the current reply. With reset false and earlier rows present,
            // an empty reply still shows the no-result text.
            if (z > 0) {
                noresult.setVisibility(View.GONE);
                activity.list.setVisibility(View.VISIBLE);
                activity.superload.setVisibility(View.GONE);
                activity.lazyAdapter.notifyDataSetChanged();
            } else {
                noresult.setVisibility(View.VISIBLE);
                activity.list.setVisibility(View.GONE);
                activity.superload.setVisibility(View.GONE);
            }

            // resetAnimate runs only when a reply arrived, so after a null reply animate stays
            // false.
            activity.resetAnimate();
        } else {
            // A null reply from JSONParser gets the same no-result view as an empty one.
            TextView noresult = activity.findViewById(R.id.noresult);
            noresult.setVisibility(View.VISIBLE);
            activity.list.setVisibility(View.GONE);
            activity.superload.setVisibility(View.GONE);

        }

    }
}

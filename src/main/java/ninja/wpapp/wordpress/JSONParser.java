package ninja.wpapp.wordpress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import ninja.wpapp.actusoins.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads JSON for a URL and caches the raw body in preferences under a key built from that URL, so
 * an offline device can reuse it.
 */
class JSONParser {

    /**
     * This field is static and is only replaced after a successful parse. The expiry branch
     * returns the last object parsed by any instance, or null; a failed parse returns null.
     */
    private static JSONObject jObj = null;
    private final Activity mActivity;

    /* constructor */
    public JSONParser(Activity activity) {
        super();
        mActivity = activity;
    }

    private static String generateNameFromUrl(String url) {
        return url.replace("://", "_")
                .replace(".", "_")
                .replace("/", "_")
                .replace("_bycat_0", "_recent")
                .replace("!", "_");
    }

    /**
     * get locale as string
     */
    private String getLocale() {
        Locale locale = mActivity.getResources().getConfiguration().locale;
        return locale.toString();
    }

    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public JSONObject getJSONFromUrl(String url) {
        url = url + "/";
        url = url.replace("//", "/");
        url = url.replace(":/", "://");

        String jsoned = "";

        // check expiration
        if (Long.parseLong(mActivity.getString(R.string.expire)) < System.currentTimeMillis()) {
            mActivity.finish();
            mActivity.overridePendingTransition(0, 0);

            Uri uri = Uri.parse("mailto:contact@demo-mail.example?subject=Fin de la démo " + mActivity.getString(R.string.app_uri));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mActivity.startActivity(intent);

            return jObj;
        }

        Custom custom = new Custom(mActivity);

        String getted = custom.GetPref(generateNameFromUrl(url));
        Integer readed = custom.ReadTest(generateNameFromUrl(url));

        boolean SavedIsVide = false;
        boolean CacheDurationIsEnd = (readed < 1);

        try {
            // The cache counts as empty when it does not parse, has no "data" array, or has an
            // empty one.
            SavedIsVide = (new JSONObject(getted).getJSONArray("data").length() <= 0);
        } catch (JSONException e) {
            SavedIsVide = true;
        }

        // fetch when the cache is stale or empty and a network is available
        if ((CacheDurationIsEnd || SavedIsVide) && isOnline()) {
            // Making HTTP request
            StringBuilder sb = new StringBuilder();
            URL u = null;
            try {
                u = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            HttpURLConnection c = null;

            if (u != null) {
                try {
                    c = (HttpURLConnection) u.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (c != null) {
                c.addRequestProperty("X-WPAPPNINJA-LOCALE", getLocale());

                try {
                    // Only a 200 response is read. Any other status, or an IOException, leaves the
                    // body empty.
                    if (c.getResponseCode() == 200) {
                        // Try to get the output from the server
                        BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream()), 8 * 1024);
                        String line;
                        while ((line = r.readLine()) != null) {
                            sb.append(line).append("\n");
                        }

                        r.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                c.disconnect();
            }

            // Only a body that was read replaces the cached entry, so a failed fetch keeps the
            // cache for offline use.
            jsoned = sb.toString();
            if (sb.length() > 0) {
                custom.SavePref(generateNameFromUrl(url), jsoned);
            }
        } else {
            jsoned = getted;
            if (SavedIsVide) {
                // When offline with nothing cached, this yields an empty "data" array so the parse
                // below still succeeds.
                jsoned = "{\"data\":[]}";
            }
        }

        // try to parse the string to a JSON object
        try {
            jObj = new JSONObject(jsoned);
        } catch (JSONException ignored) {
            return null;
        }

        // return JSON object
        return jObj;
    }
}

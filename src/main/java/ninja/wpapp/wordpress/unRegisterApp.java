/*
 * Undoes push registration off the UI thread. It reads the stored registration id and the device's
 * ANDROID_ID, unregisters from GCM, posts both values form-encoded to the given url, then blanks
 * the stored id and saves appVersion.
 */
package ninja.wpapp.wordpress;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * In the background, unregisters from GCM, posts the stored registration id to the given url, as
 * RegisterApp does, then forgets it locally.
 */
class unRegisterApp extends AsyncTask<Void, Void, Void> {
    private final String url;
    private final Context ctx;
    private final int appVersion;

    public unRegisterApp(String url, Context ctx, int appVersion) {
        this.url = url;
        this.ctx = ctx;
        this.appVersion = appVersion;
    }

    protected Void doInBackground(Void... params) {
        // The same preferences file and keys as RegisterApp's storeRegistrationId.
        final SharedPreferences prefs = ctx.getSharedPreferences(StartActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        // This is an empty string when no id was ever stored, and it is posted as it is.
        String regid = prefs.getString("registration_id", "");
        String unique = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            GoogleCloudMessaging.getInstance(ctx).unregister();
            URLConnection conn = new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.addRequestProperty("X-WPAPPNINJA-LOCALE", ctx.getResources().getConfiguration().locale.toString());
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            // Both values are URL-encoded, so an id containing '&' or '=' cannot split into extra
            // form fields.
            os.write(String.format("regId=%s&u=%s", URLEncoder.encode(regid, "UTF-8"), URLEncoder.encode(unique, "UTF-8")).getBytes("UTF-8"));
            os.close();
            // Asking for the response is what makes URLConnection complete the exchange. The body
            // itself is closed unread.
            conn.getInputStream().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This runs even when unregistering or posting threw, because the IOException is caught
        // above, so the id is forgotten locally either way.
        prefs.edit().putString("registration_id", "").putInt("appVersion", appVersion).apply();
        return null;
    }
}

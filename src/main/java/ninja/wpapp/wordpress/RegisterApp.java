/*
 * A background task that registers the device with GCM for a sender ID and posts the registration
 * id and the device's ANDROID_ID as a form to url. It then stores the id and the app version in
 * the SharedPreferences named after StartActivity. These steps run in that order inside
 * doInBackground. An IOException from register skips both the post and the storing, while failures
 * inside the post are caught there, so the id is stored even if the post fails. onPostExecute
 * shows a toast only when an id was obtained.
 */
package ninja.wpapp.wordpress;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Locale;

import ninja.wpapp.actusoins.R;

class RegisterApp extends AsyncTask<Void, Void, Void> {
    private final String url;
    private final String SENDER_ID;
    private final Context ctx;
    private String regid = null;
    private final int appVersion;
    private GoogleCloudMessaging gcm;

    private String unique = null;

    public RegisterApp(String url, String SENDER_ID, Context ctx, GoogleCloudMessaging gcm, int appVersion) {
        this.url = url;
        this.SENDER_ID = SENDER_ID;
        this.ctx = ctx;
        this.gcm = gcm;
        this.appVersion = appVersion;

        // ANDROID_ID is read once, when the task is built, and is sent as the form field u.
        unique = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * get locale as string
     */
    private String getLocale() {
        Locale locale = ctx.getResources().getConfiguration().locale;
        return locale.toString();
    }

    /**
     * Sends the registration ID to your server over HTTP,
     */
    private void sendRegistrationIdToBackend() {
        String data;
        try {
            // Both values are URL-encoded as UTF-8 into an x-www-form-urlencoded body with the
            // fields regId and u.
            data = String.format("regId=%s&u=%s", URLEncoder.encode(regid, "UTF-8"), URLEncoder.encode(unique, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            data = null;
            e.printStackTrace();
        }

        URLConnection conn = null;
        try {
            conn = new URL(url).openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (conn != null) {
            // Output must be enabled before getOutputStream; for HTTP this makes the request a
            // POST.
            conn.setDoOutput(true);

            conn.addRequestProperty("X-WPAPPNINJA-LOCALE", getLocale());

            conn.setRequestProperty("Accept-Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + "UTF-8");

            OutputStream os = null;
            try {
                os = conn.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (os != null) {
                // If encoding failed, no body is written but the request still goes ahead.
                if (data != null) {
                    try {
                        os.write(data.getBytes("UTF-8"));
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                // Opening the response stream completes the exchange; its body is closed unread.
                conn.getInputStream().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the registration ID and the app versionCode in the application's{@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = context.getSharedPreferences(StartActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);

        // apply writes the preferences in the background and does not report failure.
        editor.apply();
    }

    protected Void doInBackground(Void... params) {

        try {
            // Falls back to the shared GCM instance when none was passed in.
            if (gcm == null) {
                gcm = GoogleCloudMessaging.getInstance(
                        ctx);
            }

            regid = gcm.register(SENDER_ID);

            sendRegistrationIdToBackend();

            storeRegistrationId(ctx, regid);

        } catch (IOException ignored) {
        }

        return null;
    }

    protected void onPostExecute(Void msg) {
        // Shown only when GCM gave a registration id.
        if (regid != null) {
            Toast.makeText(ctx, ctx.getString(R.string.notifications_actives), Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(msg);
    }
}

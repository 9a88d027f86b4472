package ninja.wpapp.wordpress;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Background (silent) registering to GCM through {@link AsyncTask}.
 *
 */
class RegisterAppSilent extends AsyncTask<Void, Void, Void> {
    private final String url;
    private final String SENDER_ID;
    private final Context ctx;
    private GoogleCloudMessaging gcm;
    private String regid = null;
    private String unique = null;
    private final int appVersion;

    public RegisterAppSilent(String url, String senderId, Context context,
            GoogleCloudMessaging gcm, int appVersion) {
        this.url = url;
        this.SENDER_ID = senderId;
        this.ctx = context;
        this.gcm = gcm;
        this.appVersion = appVersion;
        // ANDROID_ID is read once, when the task is built, and is sent to the backend as the "u"
        // parameter next to the registration ID.
        this.unique = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns locale (to pass to server)
     */
    private String getLocale() {
        return ctx.getResources().getConfiguration().locale.toString();
    }

    /**
     * Sending the Registration ID to the server over HTTP
     */
    private void sendRegistrationIdToBackend() {
        String params = null;
        OutputStream wr;
        final String charset = "UTF-8";

        // building params
        try {
            // Both values are URL-encoded as UTF-8 so the form body parses. If encoding fails,
            // params stays null and the request goes out with no body.
            params = String.format("regId=%s&u=%s", URLEncoder.encode(this.regid, charset),
                    URLEncoder.encode(this.unique, charset));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // get the url connection
        URLConnection con = null;
        try {
            URL urlObj = new URL(url);
            con = urlObj.openConnection();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // if valid connection
        if (con != null) {
            // This must be set before getOutputStream() below, which otherwise throws. For HTTP it
            // also turns the request into a POST.
            con.setDoOutput(true);

            con.addRequestProperty("X-WPAPPNINJA-LOCALE", getLocale());

            con.setRequestProperty("Accept-Charset", charset);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);
            wr = null;
            try {
                wr = con.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (wr != null && params != null) {
                try {
                    wr.write(params.getBytes(charset));
                    wr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // send
            try {
                // Reading the response is what completes the request. The response body itself is
                // ignored.
                con.getInputStream().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Store the GCM registration ID and the app version into {@link SharedPreferences}.
     *
     * @param context <code>Context</code> of activity
     * @param regId the registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        // getting the shared preferences utility from context
        final SharedPreferences prefs = context.getSharedPreferences(
                StartActivity.class.getSimpleName(), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        // Readers must use the same preferences file, named after StartActivity, and these same
        // keys.
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", this.appVersion);
        editor.apply();
    }

    /**
     * Attempt to register device to GCM server, send the registration ID to the back-end and
     * store it with the app using {@link #storeRegistrationId(Context, String)}.
     *
     * @param voids empty array
     */
    @Override
    protected Void doInBackground(Void... voids) {
        /** Attempt registering */
        try {
            // A null gcm may be passed in; the instance is then obtained here, on the background
            // thread.
            if (gcm == null) {
                gcm = GoogleCloudMessaging.getInstance(ctx);
            }
            // register() blocks on the network, which is why this runs in doInBackground. An
            // IOException here skips both sending and storing, so nothing is saved.
            regid = gcm.register(SENDER_ID);

            // Failures while sending are swallowed inside the method, so the ID is stored locally
            // even if the backend never got it.
            sendRegistrationIdToBackend();

            storeRegistrationId(ctx, regid);
        } catch (IOException ex) {
            // Registration errors are ignored
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void res) {
        super.onPostExecute(res);
    }
}

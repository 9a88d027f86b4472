package ninja.wpapp.wordpress;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: builds screens as the app does, with AsyncTasks run in line, and gets the site
 * stand-in's answer for a URL, which the tests hand to a screen's own LoadData behind the expiry.
 */
final class Site {

    private Site() {
    }

    static standin.Site site() throws Exception {
        return standin.Site.start();
    }

    /** The answer for url, asked for as JSONParser asks for it. */
    static JSONObject answer(String url) throws Exception {
        return new JSONObject(get((url + "/").replace("//", "/").replace(":/", "://")));
    }

    static String get(String url) throws Exception {
        site();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Utils.CopyStream(in, out);
            return out.toString("UTF-8");
        }
    }

    /** Builds and shows the screen for the intent, running its tasks in line. */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // A device has an ANDROID_ID, which the push registration sends; Robolectric's has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        sound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller.get();
    }

    /** A sound that the device can play, as its notification sound is. */
    static void sound(Uri uri) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

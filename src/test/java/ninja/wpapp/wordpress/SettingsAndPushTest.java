/*
 * Robolectric tests for the settings screen (HideActivity) and for GCM push messages. settings()
 * opens a fresh HideActivity, so reopening it shows what the last one saved through Custom.
 * receive() broadcasts a message as GCM does, checks that the receiver handed it to
 * GcmIntentService, and runs that service's onHandleIntent directly. It returns the notifications
 * posted and cancels them, so each call reports only its own message. Most tests first run
 * StartActivityTest.configured so that site settings and a push registration exist.
 */
package ninja.wpapp.wordpress;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ninja.wpapp.actusoins.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndPushTest {

    /**
     * Each call builds a new screen, which reads the saved preferences again.
     */
    static HideActivity settings() {
        return Site.start(HideActivity.class, new Intent());
    }

    /**
     * Returns "" when no id is stored, the same value that unregistering leaves.
     */
    static String registrationId(Activity screen) {
        return screen.getSharedPreferences("StartActivity", 0).getString("registration_id", "");
    }

    /** A GCM message with the keys the app reads; id names what it opens. */
    static Intent message(String id, String image) {
        // The category must name the app's package for the app's receiver to get the broadcast,
        // and the url is built from id in the site's article form.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("ninja.wpapp.actusoins")
                .putExtra("url", standin.Site.BASE + "article-" + id + "/").putExtra("id", id)
                .putExtra("title", "Nouvel article").putExtra("info", "Actualités").putExtra("msg", "À lire tout de suite")
                .putExtra("image", image).putExtra("color", "#03A9F4").putExtra("silent", "2");
    }

    /** Broadcasts the message as GCM does, and runs the service that the receiver hands it to. */
    static Notification[] receive(Intent message) {
        RuntimeEnvironment.getApplication().sendBroadcast(message);
        Site.idle();
        Intent handed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), handed.getComponent().getClassName());
        // The service is built and onHandleIntent is called by hand, because the started-service
        // record only holds the intent.
        Robolectric.buildService(GcmIntentService.class, handed).create().get().onHandleIntent(handed);
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification[] all = shadowOf(nm).getAllNotifications().toArray(new Notification[0]);
        // Clearing all notifications here means a second receive in the same test counts only its
        // own.
        nm.cancelAll();
        return all;
    }

    @Test
    public void theSettingsRowOpensSettingsThatSaveEachChoiceAndTheListReloads() throws Exception {
        ListActivity list = ListActivityTest.recentList();
        // The list's settings row only starts HideActivity, so the test builds that screen itself.
        list.ouvrirFlux(null);
        assertEquals(HideActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        HideActivity hide = settings();
        Custom custom = new Custom(hide);

        ((Spinner) hide.findViewById(R.id.policesize)).setSelection(3);
        // The spinner reports its selection through the looper, so the idle is needed before the
        // saved size can be read.
        Site.idle();
        assertEquals("big", custom.GetPref("readsize"));
        hide.findViewById(R.id.vibreur).performClick();
        hide.findViewById(R.id.nightmode).performClick();
        hide.findViewById(R.id.littlecards).performClick();
        // Each switch click stores 1 under its key, and Read returns it as an Integer.
        assertEquals(1, (int) custom.Read("vibreur"));
        assertEquals(1, (int) custom.Read("NIGHTMODE"));
        assertEquals(1, (int) custom.Read("TYPE_DE_VUE"));

        LinearLayout categories = hide.findViewById(R.id.add_cat);
        // One check box for each of the four subscribed categories, ids 2 to 5, whose view ids are
        // the category ids, so 3 finds Formation.
        assertEquals(4, categories.getChildCount());
        CheckBox formation = hide.findViewById(3);
        assertEquals("Formation", formation.getText().toString());
        assertTrue(formation.isChecked());
        formation.performClick();
        // Unchecking a category adds its id to EXCLUDE_CAT with a "!" on each side, which is the
        // form the push filter reads.
        assertEquals("!3!", custom.GetPref("EXCLUDE_CAT"));

        hide.findViewById(R.id.ringlayout).performClick();
        Intent picker = shadowOf(hide).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri picked = Uri.parse("content://media/internal/audio/media/7");
        // Registering the picked uri as playable lets RingtoneManager give it a title for the
        // label.
        Site.sound(picked);
        shadowOf(hide).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        assertEquals(picked.toString(), custom.GetPref("sonnerie"));
        // The label shows the ringtone's title, not its uri.
        assertEquals(RingtoneManager.getRingtone(hide, picked).getTitle(hide), ((TextView) hide.findViewById(R.id.sonnerie)).getText().toString());

        // Back on the list, it starts again to take the new settings.
        list.onResume();
        assertTrue(list.isFinishing());
        Intent again = shadowOf(list).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), again.getComponent().getClassName());
        // The list restarts itself with FLAG_ACTIVITY_CLEAR_TASK, so no copy with the old settings
        // stays behind.
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void theFontSizePositionsMapToTheSizesTheReaderUses() throws Exception {
        StartActivityTest.configured();
        HideActivity hide = settings();
        assertEquals("normal", new Custom(hide).GetPref("readsize"));
        String[] sizes = new String[5];
        for (int position = 0; position < 5; position++) {
            // Calling onItemSelected directly saves the size for each spinner position without
            // going through the looper.
            hide.onItemSelected(null, null, position, position);
            sizes[position] = new Custom(hide).GetPref("readsize");
        }
        assertArrayEquals(new String[]{"verysmall", "small", "normal", "big", "verybig"}, sizes);
        // The spinner's array has exactly as many entries as there are size names, so every
        // position maps to one of them.
        assertEquals(5, hide.getResources().getStringArray(R.array.taille_police).length);
    }

    @Test
    public void pushOffUnregistersAndOnRegistersAgainAndTheBoxShowsIt() throws Exception {
        StartActivityTest.configured();
        HideActivity hide = settings();
        CheckBox push = hide.findViewById(R.id.push);
        // The box is checked because configured registered push.
        assertTrue(push.isChecked());

        push.performClick();
        assertEquals(hide.getString(R.string.push_deactivate), ShadowToast.getTextOfLatestToast());
        assertEquals("", registrationId(hide));
        // Unchecking clears the stored id, removes the device from the site and stores pushenabled
        // as 0.
        assertTrue(Site.site().devices.isEmpty());
        assertEquals(0, (int) new Custom(hide).Read("pushenabled"));
        hide = settings();
        push = hide.findViewById(R.id.push);
        assertFalse(push.isChecked());

        push.performClick();
        // Registering again runs a task whose toast and saved id appear only after the looper
        // runs.
        Site.idle();
        assertEquals(hide.getString(R.string.notifications_actives), ShadowToast.getTextOfLatestToast());
        assertTrue(registrationId(hide).startsWith("123456789:"));
        // The site keys the registration by ANDROID_ID, which Site.start sets to "device-1".
        assertEquals(registrationId(hide), Site.site().devices.get("device-1"));
        assertTrue(((CheckBox) settings().findViewById(R.id.push)).isChecked());
        // A registration that GCM refuses tells of no success.
        ShadowToast.reset();
        new RegisterApp(hide.getString(R.string.site) + hide.getString(R.string.api_url_register), "", hide.getApplicationContext(), null, 1).execute();
        Site.idle();
        // The toast record was cleared just before, so a null here means this run posted no toast.
        assertNull(ShadowToast.getLatestToast());

        // An id stored by another version of the app is no registration.
        hide.getSharedPreferences("StartActivity", 0).edit().putInt("appVersion", 0).commit();
        // The box counts a stored id only when it was saved under the current appVersion.
        assertFalse(((CheckBox) settings().findViewById(R.id.push)).isChecked());
    }

    @Test
    public void aPushMessageNotifiesAndOpensItsPostWithAShareAction() throws Exception {
        StartActivityTest.configured();
        // With vibreur set to 1 the notification vibrates with the 20, 500 pattern, and without it
        // every entry is 0.
        new Custom(settings()).Write("vibreur", 1);
        Notification[] posted = receive(message("24", standin.Site.BASE + "img/a.png"));

        assertEquals(1, posted.length);
        Notification n = posted[0];
        assertEquals("Nouvel article", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Actualités", n.extras.getString(Notification.EXTRA_TEXT));
        // "#03A9F4" parses with full alpha, which gives 0xFF03A9F4.
        assertEquals(0xFF03A9F4, n.color);
        assertArrayEquals(new long[]{20, 500, 0, 0, 0}, n.vibrate);
        // No sonnerie is saved, so the default notification sound is used.
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), n.sound);
        assertEquals(1, n.actions.length);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ReadActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("24", open.getStringExtra("ID"));
        // The share action wraps the send intent in a chooser, and its text is the title, a space,
        // then the url.
        Intent share = shadowOf(n.actions[0].actionIntent).getSavedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Nouvel article " + standin.Site.BASE + "article-24/", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void homeAndWelcomeMessagesOpenTheirScreensWithTheirText() throws Exception {
        StartActivityTest.configured();
        new Custom(settings()).SavePref("sonnerie", "content://media/internal/audio/media/7");
        // Id -1 opens StartActivity, and the saved sonnerie replaces the default sound.
        Notification home = receive(message("-1", " "))[0];
        assertEquals(Uri.parse("content://media/internal/audio/media/7"), home.sound);
        assertEquals(StartActivity.class.getName(), shadowOf(home.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("À lire tout de suite", home.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString());
        // This message gets no share action, shows msg as big text, and does not vibrate because
        // vibreur was never set.
        assertNull(home.actions);
        assertArrayEquals(new long[]{0, 0, 0, 0, 0}, home.vibrate);

        // A colour that does not parse leaves the system's.
        Notification welcome = receive(message("0", " ").putExtra("color", ""))[0];
        // Id 0 opens SecretActivity.
        assertEquals(SecretActivity.class.getName(), shadowOf(welcome.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(NotificationCompat.COLOR_DEFAULT, welcome.color);
    }

    @Test
    public void aMessageOfAnExcludedCategoryOrLackingAKeyPostsNothing() throws Exception {
        StartActivityTest.configured();
        new Custom(settings()).SavePref("EXCLUDE_CAT", "!2!");
        // With category 2 excluded, the message for post 24 posts nothing.
        assertEquals(0, receive(message("24", " ")).length);

        new Custom(settings()).SavePref("EXCLUDE_CAT", "!12!");
        Intent noColor = message("24", " ");
        noColor.removeExtra("color");
        assertEquals(0, receive(noColor).length);
        // With only 12 excluded the same message posts, so the earlier block came from the
        // exclusion, and the missing "color" key alone stopped the previous one.
        assertEquals(1, receive(message("24", " ")).length);
    }
}

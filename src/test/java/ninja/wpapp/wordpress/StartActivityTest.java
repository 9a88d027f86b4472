/*
 * Robolectric tests for StartActivity, which takes the site's config answer, stores its values
 * through Custom, registers push with the site and opens the first screen the config names.
 * launch() starts the screen from a launcher intent. configured() drops the first activity that
 * launch started, then hands the screen's LoadData the site's category answer with any given
 * config keys changed, so tests can reach each home-page branch. Other test classes call
 * configured() to get stored preferences before they start.
 */
package ninja.wpapp.wordpress;

import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ninja.wpapp.actusoins.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    static StartActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), StartActivity.class);
        return Site.start(StartActivity.class, launcher);
    }

    /** Launches, then hands the screen's LoadData the site's config, changed by the given keys. */
    static StartActivity configured(String... configKeyValues) throws Exception {
        StartActivity start = launch();
        // This drops the activity started by launch, so the next getNextStartedActivity returns
        // the one chosen after the config loads.
        shadowOf(start).getNextStartedActivity();
        JSONObject answer = Site.answer(start.getString(R.string.site) + start.getString(R.string.api_url_category));
        // Arguments come in key, value pairs: configured("home_page", "30") puts home_page = "30"
        // into the first config object. An odd count makes the i + 1 read throw.
        for (int i = 0; i < configKeyValues.length; i += 2) {
            answer.getJSONArray("config").getJSONObject(0).put(configKeyValues[i], configKeyValues[i + 1]);
        }
        // LoadData is an inner class, so it is created on this screen instance.
        start.new LoadData(start).onPostExecute(answer);
        Site.idle();
        return start;
    }

    @Test
    public void launchEndsAtTheDemoExpiry() {
        StartActivity start = launch();

        // A plain launch finishes the screen and opens a mailto VIEW intent.
        assertTrue(start.isFinishing());
        Intent mail = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // What the expiry hands back is no config: the site-down text and toast.
        assertEquals(View.VISIBLE, start.findViewById(R.id.noWP).getVisibility());
        assertEquals(start.getString(R.string.load_not_possible), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstStartStoresTheConfigRegistersAndOpensTheRecentList() throws Exception {
        StartActivity start = configured();

        Custom custom = new Custom(start);
        assertEquals("blue", custom.GetPref("theme"));
        assertEquals("bee", custom.GetPref("bee"));
        assertEquals("5", custom.GetPref("seuilrate"));
        assertEquals(20, (int) custom.Read("maxID"));
        assertEquals(0, (int) custom.Read("TYPE_DE_VUE"));
        // Titles and ids are parallel arrays, one entry for each menu row.
        assertArrayEquals(new String[]{"Actualités", "Formation", "Santé", "Métier", "Qui sommes-nous", "Contact"}, custom.ReadStringArray("MENU_TITLE"));
        assertArrayEquals(new int[]{2, 3, 4, 5, 30, 31}, custom.ReadIntArray("MENU_ID"));
        // The last row, id 31, is the form, and its icon is the "write" drawable.
        assertEquals(start.getResources().getIdentifier("write", "drawable", start.getPackageName()), custom.ReadIntArray("MENU_ICON")[5]);
        assertArrayEquals(new int[]{2, 3, 4, 5}, custom.ReadIntArray("SUBSCRIBE_ID"));
        assertEquals("31", custom.GetPref("feat_form"));
        assertEquals("form", custom.GetPref("feat_form_type"));
        // Push registered silently with the site.
        String regId = start.getSharedPreferences("StartActivity", 0).getString("registration_id", "");
        assertTrue(regId.startsWith("123456789:"));
        assertTrue(Site.site().devices.containsValue(regId));
        // The splash ad fails to load, and the recent list opens.
        Intent list = shadowOf(start).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(start.getString(R.string.site) + "android_json/recent/", list.getStringExtra("url"));
        assertEquals(start.getString(R.string.arecent), list.getStringExtra("thisisthetitle"));
    }

    @Test
    public void theConfigsHomePageOrCategoryOpensInsteadOfTheRecentList() throws Exception {
        // A numeric home_page opens that page in ReadActivity, flagged with isPage "1".
        Intent page = shadowOf(configured("home_page", "30")).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("30", page.getStringExtra("ID"));
        assertEquals("1", page.getStringExtra("isPage"));

        // A home_page of "cat_3" opens the list for category 3.
        Intent cat = shadowOf(configured("home_page", "cat_3", "third_party_admob_splash", "")).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), cat.getComponent().getClassName());
        assertTrue(cat.getStringExtra("url").endsWith("android_json/bycat/3/"));
    }

    @Test
    public void aConfigWithoutLocaleOrSubscriptionsStillOpensTheListAndOneLackingAKeyShowsTheLoadError() throws Exception {
        StartActivity start = launch();
        JSONObject answer = Site.answer(start.getString(R.string.site) + start.getString(R.string.api_url_category));
        answer.getJSONArray("config").getJSONObject(0).remove("force_locale");
        answer.remove("subscribe");
        shadowOf(start).getNextStartedActivity();
        start.new LoadData(start).onPostExecute(answer);
        Site.idle();
        // Without force_locale or subscribe the menu is still stored and the recent list opens.
        assertArrayEquals(new int[]{2, 3, 4, 5, 30, 31}, new Custom(start).ReadIntArray("MENU_ID"));
        assertEquals(ListActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // Removing theme makes the config fail.
        answer.getJSONArray("config").getJSONObject(0).remove("theme");
        // The error view and the toast record are reset first, so what follows can only come from
        // this call.
        start.findViewById(R.id.noWP).setVisibility(View.GONE);
        ShadowToast.reset();
        start.new LoadData(start).onPostExecute(answer);
        assertEquals(View.VISIBLE, start.findViewById(R.id.noWP).getVisibility());
        assertEquals(start.getString(R.string.load_not_possible), ShadowToast.getTextOfLatestToast());
        // A failed config starts no screen.
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void aPageIdOpensThatCategorysListWithoutLoadingTheConfig() throws Exception {
        configured();
        // PAGE_ID is read against the menu that configured stored.
        StartActivity start = Site.start(StartActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StartActivity.class).putExtra("PAGE_ID", 4));

        Intent list = shadowOf(start).getNextStartedActivity();
        assertTrue(list.getStringExtra("url").endsWith("android_json/bycat/4/"));
        assertEquals("Santé", list.getStringExtra("thisisthetitle"));
        // Id 4 sits at index 2 of MENU_ID, which gives the title "Santé" and currentitem 2.
        assertEquals(2, (int) new Custom(start).Read("currentitem"));
        // No noWP view exists, so the screen opened the list without showing the config layout.
        assertNull(start.findViewById(R.id.noWP));
    }
}

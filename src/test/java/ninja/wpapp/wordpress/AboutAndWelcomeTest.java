/*
 * Robolectric tests for the screens that show the version and legal text. They cover the About
 * screen reached from the list's menu, its rate link to the store with a browser fallback, and the
 * welcome screen, which shows the same ids but hides the version and rate views.
 */
package ninja.wpapp.wordpress;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import ninja.wpapp.actusoins.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutAndWelcomeTest {

    @Test
    public void aboutFromTheMenuShowsTheVersionTheMentionsAndRatesInTheStore() throws Exception {
        ListActivity list = ListActivityTest.recentList();
        shadowOf(list).clickMenuItem(R.id.about);
        // The intent that the menu click fired is taken from the shadow and used to start the
        // screen.
        AboutActivity about = Site.start(AboutActivity.class, shadowOf(list).getNextStartedActivity());

        assertEquals("1.0 (1)", ((TextView) about.findViewById(R.id.version)).getText().toString());
        TextView mentions = about.findViewById(R.id.cookie);
        assertEquals("Éditeur : la rédaction. Contact : redaction@example.org", mentions.getText().toString().trim());
        // Links in the mentions take 0xFFFF5252, the same colour the quote stripe uses in posts.
        assertEquals(0xFFFF5252, mentions.getLinkTextColors().getDefaultColor());

        about.findViewById(R.id.rateme).performClick();
        // The first choice is a market: link built from the app's package id.
        assertEquals("market://details?id=ninja.wpapp.actusoins", shadowOf(about).getNextStartedActivity().getData().toString());
    }

    @Test
    public void withoutAStoreTheRateLinkOpensTheBrowser() throws Exception {
        StartActivityTest.configured();
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        pm.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, web);
        // checkActivities(true) makes startActivity fail for any intent that no registered
        // activity handles. The market: link then has no taker, and the screen has to fall back to
        // the https link that the fake browser filters for.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AboutActivity about = Site.start(AboutActivity.class, new Intent());

        about.findViewById(R.id.rateme).performClick();
        String opened = shadowOf(about).getNextStartedActivity().getData().toString();
        // Only the scheme and the id query are checked, not the store's host or path.
        assertTrue(opened, opened.startsWith("https://") && opened.endsWith("?id=ninja.wpapp.actusoins"));
    }

    @Test
    public void theWelcomeScreenShowsTheWelcomeText() throws Exception {
        StartActivityTest.configured();
        SecretActivity welcome = Site.start(SecretActivity.class, new Intent());

        assertEquals(welcome.getString(R.string.bienvenue), welcome.getSupportActionBar().getTitle());
        assertEquals("Bienvenue dans l'application ! Retrouvez chaque jour l'actualité des soignants.",
                ((TextView) welcome.findViewById(R.id.cookie)).getText().toString().trim());
        // The welcome screen shows neither a version line nor a rate button.
        assertEquals(View.GONE, welcome.findViewById(R.id.version).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.rateme).getVisibility());
    }
}

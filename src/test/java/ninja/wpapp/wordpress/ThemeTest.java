/*
 * Checks that the theme name and night-mode flag saved through Custom decide the theme that every
 * screen in SCREENS resolves. Each test saves its settings first, then builds each screen in turn
 * with build and reads resolved attributes from its theme with attr, naming any failing screen by
 * its simple name.
 */
package ninja.wpapp.wordpress;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import ninja.wpapp.actusoins.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    static final List<Class<? extends Activity>> SCREENS = Arrays.asList(StartActivity.class, ListActivity.class,
            ReadActivity.class, SearchableActivity.class, CommentReadActivity.class, CommentPostActivity.class,
            HideActivity.class, AboutActivity.class, SecretActivity.class, FormActivity.class);

    /**
     * Resolving with references followed leaves the final color or flag in data; an attribute the
     * theme lacks leaves data at its default of 0.
     */
    static int attr(Activity screen, int attr) {
        TypedValue value = new TypedValue();
        screen.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    static Activity build(Class<? extends Activity> screen) {
        // One intent serves every screen: it carries an ID extra of 24, the search action and the
        // query soins all at once.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("ID", "24").setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "soins");
        return Site.start(screen, intent);
    }

    @Test
    public void everyScreenTakesTheConfigsThemeAndTheNightMode() throws Exception {
        Custom custom = new Custom(StartActivityTest.configured());
        custom.SavePref("theme", "vert");
        // With night mode on beside the theme name, every screen must take that theme's primary
        // color and must not be a light theme.
        custom.Write("NIGHTMODE", 1);
        for (Class<? extends Activity> screen : SCREENS) {
            Activity built = build(screen);
            assertEquals(screen.getSimpleName(), 0xFF4CAF50, attr(built, R.attr.colorPrimary));
            assertFalse(screen.getSimpleName(), attr(built, R.attr.isLightTheme) != 0);
        }
    }

    @Test
    public void anUnknownThemeIsTheDefaultDayTheme() throws Exception {
        // A theme name with no match must give the default day colors and a light theme on every
        // screen.
        new Custom(StartActivityTest.configured()).SavePref("theme", "unknown");
        for (Class<? extends Activity> screen : SCREENS) {
            Activity built = build(screen);
            assertEquals(screen.getSimpleName(), 0xFF03A9F4, attr(built, R.attr.colorPrimary));
            assertEquals(screen.getSimpleName(), 0xFF333333, attr(built, R.attr.colorPrimaryDark));
            assertTrue(screen.getSimpleName(), attr(built, R.attr.isLightTheme) != 0);
        }
    }
}

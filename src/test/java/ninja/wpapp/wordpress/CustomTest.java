/*
 * Checks the defaults Custom gives for unset keys and how it stores arrays, using any started
 * activity as its Context.
 */
package ninja.wpapp.wordpress;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CustomTest {

    @Test
    public void integersDefaultToOneButNightModeAndVibrationToZero() {
        Custom custom = new Custom(Site.start(AboutActivity.class, new Intent()));
        assertEquals(0, (int) custom.Read("NIGHTMODE"));
        assertEquals(0, (int) custom.Read("vibreur"));
        // Integer keys that are not singled out default to 1, so TYPE_DE_VUE and maxID read 1 on a
        // fresh install.
        assertEquals(1, (int) custom.Read("TYPE_DE_VUE"));
        assertEquals(1, (int) custom.Read("maxID"));
        assertEquals("", custom.GetPref("FAVORIS"));
    }

    @Test
    public void arraysReadBackAsLastWrittenAndEmptyWhenNeverWritten() {
        Custom custom = new Custom(Site.start(AboutActivity.class, new Intent()));
        assertArrayEquals(new int[0], custom.ReadIntArray("MENU_ID"));
        assertArrayEquals(new String[0], custom.ReadStringArray("MENU_TITLE"));

        custom.WriteIntArray("MENU_ID", new int[]{4, 7, 9});
        // A second write replaces the whole array and leaves nothing of the longer first one, so
        // writing {4, 7, 9} and then {5} reads back {5}.
        custom.WriteIntArray("MENU_ID", new int[]{5});
        custom.WriteStringArray("MENU_TITLE", new String[]{"a", "b"});
        assertArrayEquals(new int[]{5}, custom.ReadIntArray("MENU_ID"));
        assertArrayEquals(new String[]{"a", "b"}, custom.ReadStringArray("MENU_TITLE"));
    }
}

package ninja.wpapp.wordpress;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ninja.wpapp.actusoins.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does (README: mvn -B test -Dtest=StartApp), with the site
 * stand-in up, and prints what the start screen shows and what it started. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Site.site();
        System.out.println("site stand-in: " + standin.Site.BASE);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), StartActivity.class);
        StartActivity start = Site.start(StartActivity.class, launcher);
        TextView noWP = start.findViewById(R.id.noWP);
        System.out.println("screen: StartActivity, finishing=" + start.isFinishing()
                + ", text shown: " + (noWP.getVisibility() == View.VISIBLE ? noWP.getText() : "none")
                + ", toast: " + ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(start).getNextStartedActivity();
        System.out.println("started: " + (started == null ? "nothing" : started.getAction() + " " + started.getData()));
    }
}

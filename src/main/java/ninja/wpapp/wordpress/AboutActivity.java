/*
 * Shows the app's About screen. It first picks one of several day or night styles from the stored
 * theme name and night-mode value, then inflates the layout and sets up a toolbar with an up
 * button under a transparent status bar. It fills in the stored legal text as clickable HTML, the
 * installed version and a rate link. The theme choice also fixes the link color used for that HTML
 * text. When a tracking ID is stored, one screen-view hit is sent to Google Analytics.
 */
package ninja.wpapp.wordpress;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ninja.wpapp.actusoins.R;

public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme name selects a pair of styles; any name not listed in the switch falls to the
        // default pair.
        String theme = new Custom(AboutActivity.this).GetPref("theme");
        // NIGHTVAL is unboxed and compared to 0 in every case: 0 picks the day style and any other
        // value picks the night style.
        Integer NIGHTVAL = new Custom(AboutActivity.this).Read("NIGHTMODE");
        // Every branch, default included, assigns a hex color here, so the later Color.parseColor
        // call always gets a value from this switch.
        String iColor = "";

        // setTheme has to run before setContentView below, because a theme applied after inflation
        // does not restyle views that already exist.
        switch (theme) {
            case "blue":
                if (NIGHTVAL == 0) {
                    AboutActivity.this.setTheme(R.style.AppTheme_dayy_Blue);
                } else {
                    AboutActivity.this.setTheme(R.style.AppTheme_night_Blue);
                }
                iColor= "#FF5252";
                break;
            case "rouge":
                if (NIGHTVAL == 0) {
                    AboutActivity.this.setTheme(R.style.AppTheme_dayy_Rouge);
                } else {
                    AboutActivity.this.setTheme(R.style.AppTheme_night_Rouge);
                }
                iColor= "#8BC34A";
                break;
            case "vert":
                if (NIGHTVAL == 0) {
                    AboutActivity.this.setTheme(R.style.AppTheme_dayy_Vert);
                } else {
                    AboutActivity.this.setTheme(R.style.AppTheme_night_Vert);
                }
                iColor= "#A62A54";
                break;
            case "violet":
                if (NIGHTVAL == 0) {
                    AboutActivity.this.setTheme(R.style.AppTheme_dayy_Violet);
                } else {
                    AboutActivity.this.setTheme(R.style.AppTheme_night_Violet);
                }
                iColor= "#D8C600";
                break;
            case "orange":
                if (NIGHTVAL == 0) {
                    AboutActivity.this.setTheme(R.style.AppTheme_dayy_Orange);
                } else {
                    AboutActivity.this.setTheme(R.style.AppTheme_night_Orange);
                }
                iColor= "#8BC34A";
                break;
            case "gris":
                   if (NIGHTVAL == 0) {
                       AboutActivity.this.setTheme(R.style.AppTheme_dayy_Gris);
                   } else {
                       AboutActivity.this.setTheme(R.style.AppTheme_night_Gris);
                   }
                iColor= "#A66300";
                break;
            case "jaune":
                if (NIGHTVAL == 0) {
                    AboutActivity.this.setTheme(R.style.AppTheme_dayy_Jaune);
                } else {
                    AboutActivity.this.setTheme(R.style.AppTheme_night_Jaune);
                }
                iColor= "#FF4081";
                break;
            case "blueorange":
                if (NIGHTVAL == 0) {
                    AboutActivity.this.setTheme(R.style.AppTheme_dayy_BlueOrange);
                } else {
                    AboutActivity.this.setTheme(R.style.AppTheme_night_BlueOrange);
                }
                iColor= "#fd9b02";
                break;
            case "grisblue":
                if (NIGHTVAL == 0) {
                    AboutActivity.this.setTheme(R.style.AppTheme_dayy_GrisBlue);
                } else {
                    AboutActivity.this.setTheme(R.style.AppTheme_night_GrisBlue);
                }
                iColor= "#33bcf2";
                break;
            case "grisvert":
                if (NIGHTVAL == 0) {
                    AboutActivity.this.setTheme(R.style.AppTheme_dayy_GrisVert);
                } else {
                    AboutActivity.this.setTheme(R.style.AppTheme_night_GrisVert);
                }
                iColor= "#98CC13";
                break;
            case "grisrouge":
                if (NIGHTVAL == 0) {
                    AboutActivity.this.setTheme(R.style.AppTheme_dayy_GrisRouge);
                } else {
                    AboutActivity.this.setTheme(R.style.AppTheme_night_GrisRouge);
                }
                iColor= "#ea5758";
                break;
            default:
                if (NIGHTVAL == 0) {
                    AboutActivity.this.setTheme(R.style.AppTheme_dayy);
                } else {
                    AboutActivity.this.setTheme(R.style.AppTheme_night);
                }
                iColor= "#0099ff";
                break;
        }

        setContentView(R.layout.about);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
            // Alpha 255 is full opacity on the 0 to 255 scale, so the toolbar background is forced
            // fully opaque; onResume repeats this each time the screen comes back.
            toolbar.getBackground().setAlpha(255);
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.a_propos));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            // From API 21 the status bar color is set to 0, which is fully transparent ARGB. The
            // toolbar then gets top padding equal to the system status bar height so its contents
            // sit below that bar. getIdentifier returns 0 when the dimension is not found, and the
            // padding is then 0.
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(0);
                Resources resources = getResources();
                int statusBar_id = resources.getIdentifier("status_bar_height", "dimen", "android");
                toolbar.setPadding(0, statusBar_id > 0 ? resources.getDimensionPixelSize(statusBar_id) : 0, 0, 0);
            }
        }

        // pInfo and version stay null if the package lookup throws, and the version view is then
        // given null.
        PackageInfo pInfo = null;
        String version = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        if (pInfo != null) {
            // For versionName "2.3" and versionCode 41 this builds "2.3 (41)".
            version = pInfo.versionName + " (" + pInfo.versionCode + ")";
        }

        TextView cookie_text = (TextView) findViewById(R.id.cookie);
        // The stored "mentions" preference is parsed as HTML, with ListTagHandler passed as the
        // handler for tags that Html.fromHtml does not handle itself.
        cookie_text.setText(Html.fromHtml(new Custom(AboutActivity.this).GetPref("mentions"), null, new ListTagHandler()));
        // LinkMovementMethod makes links in the text respond to taps; without it they would render
        // but not open.
        cookie_text.setMovementMethod(LinkMovementMethod.getInstance());
        // Links take the color chosen with the theme above.
        cookie_text.setLinkTextColor(Color.parseColor(iColor));

        TextView version_text = (TextView) findViewById(R.id.version);
        version_text.setText(version);

        TextView rateme_text = (TextView) findViewById(R.id.rateme);
        rateme_text.setOnClickListener(new RateClickListener());

        // Analytics runs only when a tracking ID is stored under "ua"; an empty value skips the
        // whole block.
        String analytics = new Custom(AboutActivity.this).GetPref("ua");
        if (!analytics.equals("")) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(AboutActivity.this);
            // Hits are batched and dispatched every 1800 seconds, that is every 30 minutes.
            ga.setLocalDispatchPeriod(1800);

            Tracker tracker = ga.newTracker(analytics);
            tracker.enableExceptionReporting(true);
            tracker.setScreenName(getString(R.string.a_propos_ga));
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * The up arrow closes the screen, and overridePendingTransition(0, 0) right after finish
     * removes the exit animation. Any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(0, 0);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reapplies the toolbar's visibility and full opacity every time the screen resumes, not only
     * on creation.
     */
    @Override
    public void onResume() {
        super.onResume();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.getBackground().setAlpha(255);
        }
    }

    /**
     * Joins the market_uri and app_uri strings into a view intent for the app's page. If no
     * installed activity can handle that URI, startActivity throws ActivityNotFoundException and
     * the catch retries with http_uri in front instead.
     */
    private class RateClickListener implements android.view.View.OnClickListener {
        public void onClick(View arg0) {
            Uri uri = Uri.parse(AboutActivity.this.getString(R.string.market_uri) + AboutActivity.this.getString(R.string.app_uri));
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);

            try {
                AboutActivity.this.startActivity(rateIntent);
            } catch (ActivityNotFoundException e) {
                // No store app installed: open the store page in a browser instead
                AboutActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AboutActivity.this.getString(R.string.http_uri) + AboutActivity.this.getString(R.string.app_uri))));
            }
        }
    }
}

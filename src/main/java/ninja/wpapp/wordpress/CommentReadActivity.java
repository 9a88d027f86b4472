/*
 * Shows the comments for one item as a scrolling list. onCreate applies the stored colour theme
 * and sets up the toolbar, then reads the "ID" extra and builds a comment URL from it.
 * CommentReadActivityLoadData fetches the first page into categoryList off the UI thread.
 * EndlessScrollListener reads the public url field and appends a row offset to fetch later pages
 * into the same list, so that list and lazyAdapter are shared state that has to be changed in
 * place. onNewIntent clears the list and runs the same load for a new ID, and openCommentForm
 * passes that ID on to CommentPostActivity.
 */
package ninja.wpapp.wordpress;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import ninja.wpapp.actusoins.R;

public class CommentReadActivity extends AppCompatActivity {

    /**
     * EndlessScrollListener reads this and appends currentPage * 10, so once the first 10 rows are
     * in, a base ending "/42/" is requested as ".../42/10".
     */
    public String url;

    ProgressBar superload;
    /**
     * Set to this activity in onCreate before any load starts; CommentReadActivityLoadData hands
     * it to JSONParser.
     */
    Activity json_activity;
    ListView list;
    LazyAdapter lazyAdapter;
    /**
     * The same instance is given to LazyAdapter, EndlessScrollListener and the load tasks, so it
     * is cleared and filled in place and never replaced.
     */
    final ArrayList<HashMap<String, String>> categoryList = new ArrayList<>();
    private String query;
    /**
     * Passed to each CommentReadActivityLoadData; while true that task empties existing rows
     * before adding its reply. onNewIntent sets it to true again.
     */
    private Boolean reset = true;

    /**
     * Each call builds a new adapter and scroll listener over the same categoryList, so a new ID
     * starts paging from page zero. animate starts false here and only becomes true through
     * resetAnimate once the load has finished.
     */
    private void doMySearch(String queryString) throws UnsupportedEncodingException {
        list = (ListView) findViewById(R.id.main_content);

        lazyAdapter = new LazyAdapter(this, categoryList);
        lazyAdapter.animate = false;

        list.setAdapter(lazyAdapter);
        list.setOnScrollListener(new EndlessScrollListener(categoryList, lazyAdapter, this));

        superload = (ProgressBar) findViewById(R.id.superload);

        // URLEncoder applies form encoding, so an ID of "12 3" becomes "12+3". The URL is then
        // site + comment path + encoded ID + "/".
        String urlenc = URLEncoder.encode(queryString, "utf-8");
        url = getString(R.string.site) + getString(R.string.api_url_comment) + urlenc + "/";

        new CommentReadActivityLoadData(this, reset)
                .execute(url);

    }

    /**
     * Reads the ID from the intent it is given rather than from getIntent(), so onNewIntent loads
     * the new ID and openCommentForm later forwards it. UTF-8 is a charset every Java platform
     * must support, so the encoding name never causes the catch to run.
     */
    private void handleIntent(Intent intent) {

        query = intent.getStringExtra("ID");

        try {
            doMySearch(query);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * CommentReadActivityLoadData calls this after showing a reply. Rows bound within the 400 ms
     * delay still see animate as false, and rows bound after it see true.
     */
    final void resetAnimate() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lazyAdapter.animate = true;
            }
        }, 400);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Custom custom = new Custom(this);
        json_activity = this;

        String theme = custom.GetPref("theme");
        int nightMode = new Custom(this).Read("NIGHTMODE");

        // An unset theme reads as "" and an unset NIGHTMODE reads as 0 (see Custom.Read), so a
        // fresh install gets the default day theme. nightMode 0 picks the day style and any other
        // value picks the night one; for example "rouge" with 1 gives AppTheme_night_Rouge.
        switch (theme) {
            case "vert":
                if (nightMode == 0) {
                    setTheme(R.style.AppTheme_dayy_Vert);
                } else {
                    setTheme(R.style.AppTheme_night_Vert);
                }
                break;
            case "rouge":
                if (nightMode == 0) {
                    setTheme(R.style.AppTheme_dayy_Rouge);
                } else {
                    setTheme(R.style.AppTheme_night_Rouge);
                }
                break;
            case "violet":
                if (nightMode == 0) {
                    setTheme(R.style.AppTheme_dayy_Violet);
                } else {
                    setTheme(R.style.AppTheme_night_Violet);
                }
                break;
            case "orange":
                if (nightMode == 0) {
                    setTheme(R.style.AppTheme_dayy_Orange);
                } else {
                    setTheme(R.style.AppTheme_night_Orange);
                }
                break;
            case "gris":
                if (nightMode == 0) {
                    setTheme(R.style.AppTheme_dayy_Gris);
                } else {
                    setTheme(R.style.AppTheme_night_Gris);
                }
                break;
            case "grisrouge":
                if (nightMode == 0) {
                    setTheme(R.style.AppTheme_dayy_GrisRouge);
                } else {
                    setTheme(R.style.AppTheme_night_GrisRouge);
                }
                break;
            case "grisblue":
                if (nightMode == 0) {
                    setTheme(R.style.AppTheme_dayy_GrisBlue);
                } else {
                    setTheme(R.style.AppTheme_night_GrisBlue);
                }
                break;
            case "grisvert":
                if (nightMode == 0) {
                    setTheme(R.style.AppTheme_dayy_GrisVert);
                } else {
                    setTheme(R.style.AppTheme_night_GrisVert);
                }
                break;
            case "jaune":
                if (nightMode == 0) {
                    setTheme(R.style.AppTheme_dayy_Jaune);
                } else {
                    setTheme(R.style.AppTheme_night_Jaune);
                }
                break;
            case "blue":
                if (nightMode == 0) {
                    setTheme(R.style.AppTheme_dayy_Blue);
                } else {
                    setTheme(R.style.AppTheme_night_Blue);
                }
                break;
            case "blueorange":
                if (nightMode == 0) {
                    setTheme(R.style.AppTheme_dayy_BlueOrange);
                } else {
                    setTheme(R.style.AppTheme_night_BlueOrange);
                }
                break;
            default:
                if (nightMode == 0) {
                    setTheme(R.style.AppTheme_dayy);
                } else {
                    setTheme(R.style.AppTheme_night);
                }
                break;
        }

        // The theme must be set before this inflation, or the views will not pick up its
        // attributes.
        setContentView(R.layout.search);

        Intent i = getIntent();
        // handleIntent reads the same extra again and stores it here too.
        query = i.getStringExtra("ID");

        Toolbar toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.getBackground().setAlpha(255);

            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.read_comment));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            // From Lollipop on, the status bar becomes fully transparent (colour 0). The toolbar
            // is then pushed down by the system status_bar_height dimension, or by 0 if that
            // resource is not found.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(0);
                int resourceId = getResources().
                        getIdentifier("status_bar_height", "dimen", "android");
                int result = 0;
                if (resourceId > 0) {
                    result = getResources().getDimensionPixelSize(resourceId);
                }
                toolbar.setPadding(0, result, 0, 0);
            }
        }

        // Runs after setContentView, because doMySearch looks up the list and spinner views by id.
        handleIntent(i);

        ImageButton Write = findViewById(R.id.ButtonSendFeedback);
        Write.setVisibility(View.VISIBLE);

        // Sets the bottom margin of the paging spinner that EndlessScrollListener shows to 120
        // pixels and keeps its other three margins as they were.
        ProgressBar loading = findViewById(R.id.loading);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) loading.getLayoutParams();
        mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, 120);
        loading.setLayoutParams(mlp);


        // Ajout UA pour Stats
        String ua = custom.GetPref("ua");
        // Tracking happens only when a "ua" value is stored. Hits are sent every 1800 seconds, and
        // one screen view named after the read_comment title is recorded.
        if (!ua.equals(""))
        {
            GoogleAnalytics googAnalytics = GoogleAnalytics.getInstance(this);
            googAnalytics.setLocalDispatchPeriod(1800);
            Tracker tracker1 = googAnalytics.newTracker(ua);
            tracker1.enableExceptionReporting(true);
            tracker1.setScreenName(getString(R.string.read_comment));
            tracker1.send(new HitBuilders.ScreenViewBuilder().build());
        }

    }

    /**
     * Puts the screen back into its loading state and empties the shared list before loading.
     * lastPosition is set back to -1 so the adapter forgets the rows of the previous ID.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        TextView noresult = (TextView) findViewById(R.id.noresult);
        noresult.setVisibility(View.GONE);
        list.setVisibility(View.GONE);
        superload.setVisibility(View.VISIBLE);
        categoryList.clear();
        lazyAdapter.lastPosition = -1;
        lazyAdapter.notifyDataSetChanged();
        reset = true;

        handleIntent(intent);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up arrow closes the screen, and overridePendingTransition(0, 0) removes the exit
        // animation.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(0, 0);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets the toolbar back to visible and fully opaque (alpha runs from 0 to 255) every time
        // the screen returns, not only when it is created.
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.getBackground().setAlpha(255);
        }

    }

    /**
     * Takes a View so its signature fits a layout onClick handler. It forwards the current query
     * under the same "ID" extra key.
     */
    public void openCommentForm(View view) {
        Intent intent = new Intent(this, CommentPostActivity.class);
        intent.putExtra("ID", query);
        startActivity(intent);
    }

}

/*
 * Shows search results for a query. onCreate picks a day or night theme from stored preferences,
 * sets the layout and toolbar, then calls handleIntent. For an ACTION_SEARCH intent, handleIntent
 * runs doMySearch, which wires the ListView, the adapter, the click handler and the scroll
 * listener before building the search URL and starting LoadData. LoadData fetches JSON off the
 * main thread, then in onPostExecute fills categoryList, which the adapter, the click listener and
 * the EndlessScrollListener all share, and switches between the list, the loader and the no-result
 * text. onNewIntent empties that list and runs the search again in the same activity, and
 * analytics and a banner ad are set up only when their preferences are not empty.
 */
package ninja.wpapp.wordpress;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ninja.wpapp.actusoins.R;

/**
 * When use search feature, activity who get the result, list screen here...
 *
 */
public class SearchableActivity extends AppCompatActivity {
    //JSON end point
    public String url;
    //Custom instance
    private Custom custom;
    //Boolean reset
    private Boolean reset = true;
    //Default listview
    ListView list;
    //Default adapter
    LazyAdapter lazyAdapter;
    //Query
    private String query;
    //Default SuperLoad
    ProgressBar superload;
    //Default data
    final ArrayList categoryList = new ArrayList();
    /**
     * Set to this activity in onCreate and handed to JSONParser inside the background task.
     */
    Activity json_activity;

    /**
     * handleIntent
     *
     * @param intent Intent
     */
    private void handleIntent(Intent intent) {
        // Only a search action starts a request; with any other action nothing is fetched and the
        // views keep whatever state they already had.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            try {
                doMySearch(query);
            } catch (UnsupportedEncodingException e) {
                // URLEncoder is always called with "utf-8", a charset every Java platform must
                // support, so this branch only prints the trace.
                e.printStackTrace();
            }
        }
    }

    /**
     * Initiate quesry search
     *
     * @param query String
     */
    private void doMySearch(String query) throws UnsupportedEncodingException {
        //Get the ListView from the layout
        list = (ListView) findViewById(R.id.main_content);

        //Specify view type
        int type = custom.Read("TYPE_DE_VUE");

        //Set Divider
        if (type == 0) {
            // Divider heights are in pixels: a TYPE_DE_VUE of 0 leaves a 20 pixel gap between
            // rows, and any other value draws the rows flush.
            list.setDividerHeight(20);
        } else {
            list.setDividerHeight(0);
        }

        //Initiate a new instance of LazyAdapter
        lazyAdapter = new LazyAdapter(this, categoryList);
        // Each search creates a new adapter over the same categoryList. Animation stays off for
        // this first load and is switched back on by resetAnimate 400 ms after results arrive.
        lazyAdapter.animate = false;

        //Add Adapter to ListView
        list.setAdapter(lazyAdapter);

        //List on click to ReadActivity, detail post
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Row clicks open the post in ReadActivity and hand over the title and image so that
            // screen can show them before its own load finishes.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchableActivity.this, ReadActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // position indexes categoryList directly, and every row there is a HashMap of
                // Strings built by LoadData, so these casts match what was stored.
                intent.putExtra("ID", (String) ((HashMap) categoryList.get(position)).get("id"));
                intent.putExtra("preloadTitre",
                        (String) ((HashMap) categoryList.get(position)).get("titre"));
                intent.putExtra("preloadImage",
                        (String) ((HashMap) categoryList.get(position)).get("image"));
                startActivity(intent);
            }
        });

        //Handler for scroll to bottom
        list.setOnScrollListener(new EndlessScrollListener(categoryList, lazyAdapter, this));

        //Default loader
        superload = (ProgressBar) findViewById(R.id.superload);

        //JSON endpoint
        String encodedQuery = URLEncoder.encode(query, "utf-8");
        // Example: the query "café au lait" encodes to "caf%C3%A9+au+lait". URLEncoder turns
        // spaces into '+' and non-ASCII letters into percent-encoded UTF-8 bytes, and it is then
        // placed between the search path and a trailing slash.
        url = this.getString(R.string.site) + this.getString(R.string.api_url_search) + encodedQuery + "/";

        //Excecute LoadData
        new LoadData(this, reset).execute(url);
    }

    /**
     * Handling AsyncTask
     */
    static class LoadData extends AsyncTask<String, String, JSONObject> {
        /**
         * The nested class is static and receives the activity explicitly, because it needs the
         * activity's list, adapter, loader and views when results come back.
         */
        final SearchableActivity activity;
        /**
         * Copied when the task is created, so a later change to the activity's reset field has no
         * effect on a task that is already running.
         */
        final Boolean reset;

        /**
         * Constructor
         *
         * @param activity SearchableActivity
         * @param reset Boolean if reset listview or not
         */
        public LoadData(SearchableActivity activity, Boolean reset) {
            this.activity = activity;
            this.reset = reset;
        }

        /**
         * doInbackground
         *
         * @param args strings args
         */
        protected JSONObject doInBackground(String... args) {
            // The network request and parsing happen here on the background thread. Whatever
            // getJSONFromUrl returns, including null, goes straight to onPostExecute.
            JSONParser jParser = new JSONParser(activity.json_activity);
            return jParser.getJSONFromUrl(args[0]);
        }

        /**
         * After completing background task
         *
         * @param json JSONObject
         */
        protected void onPostExecute(JSONObject json) {
            // A null result goes to the final else branch, which shows the no-result text and
            // hides both the list and the loader.
            if (json != null) {
                // i is declared outside the try so it still holds the number of rows added when a
                // JSONException stops the loop. Example: with five entries where the third lacks
                // "cat", the failure happens at i = 2, two rows stay, and the list is shown. If
                // "data" itself is missing, i stays 0 and the no-result text appears.
                int i = 0;
                try {
                    //If reset listview data
                    if (reset) {
                        // Old rows are cleared and the adapter is notified before the new rows are
                        // appended, so the ListView never shows a mix of old and new results.
                        // lastPosition goes back to -1 at the same moment.
                        activity.categoryList.clear();
                        activity.lazyAdapter.lastPosition = -1;
                        activity.lazyAdapter.notifyDataSetChanged();
                    }
                    JSONArray data = json.getJSONArray("data");

                    // loop for every posts
                    for (i = 0; i < data.length(); i++) {
                        JSONObject c = data.getJSONObject(i);
                        // A missing key throws JSONException and ends the loop. Rows added so far
                        // remain, and the visibility updates below show them.
                        String id = c.getString("id");
                        String titre = c.getString("titre");
                        String texte = c.getString("texte");
                        String image = c.getString("image");
                        String cat = c.getString("cat");
                        String sticky = c.getString("sticky");
                        String maxID = c.getString("maxID");

                        // The keys id, titre and image are read back by the item click listener,
                        // so renaming any of them here breaks navigation to the post.
                        HashMap map = new HashMap();

                        map.put("id", id);
                        map.put("titre", titre);
                        map.put("texte", texte);
                        map.put("image", image);
                        map.put("cat", cat);
                        map.put("sticky", sticky);
                        map.put("maxID", maxID);
                        activity.categoryList.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //No result text
                TextView empty = (TextView) activity.findViewById(R.id.noresult);

                //If there are any post
                if (i > 0) {
                    // This branch runs when the response produced at least one row: it hides the
                    // loader and the no-result text, shows the list, and tells the adapter that
                    // rows were added.
                    empty.setVisibility(View.GONE);
                    activity.list.setVisibility(View.VISIBLE);
                    activity.superload.setVisibility(View.GONE);
                    activity.lazyAdapter.notifyDataSetChanged();
                } else {
                    empty.setVisibility(View.VISIBLE);
                    activity.list.setVisibility(View.GONE);
                    activity.superload.setVisibility(View.GONE);
                }
                //reset animate
                activity.resetAnimate();
            } else {
                //No result text
                TextView empty = (TextView) activity.findViewById(R.id.noresult);

                // This branch runs when no JSON came back at all: it shows the same empty state as
                // a response with no rows.
                empty.setVisibility(View.VISIBLE);
                activity.list.setVisibility(View.GONE);
                activity.superload.setVisibility(View.GONE);
            }
        }
    }

    /**
     * reset Animate after a delay for refreshing listview
     */
    final void resetAnimate() {
        // Called from onPostExecute on the main thread, so this Handler posts to the main Looper
        // and the Runnable changes the adapter flag on the UI thread. Rows drawn after the 400 ms
        // delay, such as those loaded by scrolling, animate again.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lazyAdapter.animate = true;
            }
        }, 400);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Initiate Custom class instance
        custom = new Custom(this);
        //JSON activity
        json_activity = this;

        // The colour name selects a style, and the switch below applies it before setContentView
        // so the inflated views pick it up.
        String theme = custom.GetPref("theme");
        //Nightmode instance
        int nightmode = new Custom(this).Read("NIGHTMODE");

        // Each colour name has a day style, used when NIGHTMODE reads 0, and a night style, used
        // for any other value. A name not listed here falls back to the plain day and night pair.
        switch (theme) {
            case "vert":
                if (nightmode == 0) {
                    setTheme(R.style.AppTheme_dayy_Vert);
                } else {
                    setTheme(R.style.AppTheme_night_Vert);
                }
                break;
            case "rouge":
                if (nightmode == 0) {
                    setTheme(R.style.AppTheme_dayy_Rouge);
                } else {
                    setTheme(R.style.AppTheme_night_Rouge);
                }
                break;
            case "violet":
                if (nightmode == 0) {
                    setTheme(R.style.AppTheme_dayy_Violet);
                } else {
                    setTheme(R.style.AppTheme_night_Violet);
                }
                break;
            case "orange":
                if (nightmode == 0) {
                    setTheme(R.style.AppTheme_dayy_Orange);
                } else {
                    setTheme(R.style.AppTheme_night_Orange);
                }
                break;
            case "gris":
                if (nightmode == 0) {
                    setTheme(R.style.AppTheme_dayy_Gris);
                } else {
                    setTheme(R.style.AppTheme_night_Gris);
                }
                break;
            case "grisrouge":
                if (nightmode == 0) {
                    setTheme(R.style.AppTheme_dayy_GrisRouge);
                } else {
                    setTheme(R.style.AppTheme_night_GrisRouge);
                }
                break;
            case "grisblue":
                if (nightmode == 0) {
                    setTheme(R.style.AppTheme_dayy_GrisBlue);
                } else {
                    setTheme(R.style.AppTheme_night_GrisBlue);
                }
                break;
            case "grisvert":
                if (nightmode == 0) {
                    setTheme(R.style.AppTheme_dayy_GrisVert);
                } else {
                    setTheme(R.style.AppTheme_night_GrisVert);
                }
                break;
            case "jaune":
                if (nightmode == 0) {
                    setTheme(R.style.AppTheme_dayy_Jaune);
                } else {
                    setTheme(R.style.AppTheme_night_Jaune);
                }
                break;
            case "blue":
                if (nightmode == 0) {
                    setTheme(R.style.AppTheme_dayy_Blue);
                } else {
                    setTheme(R.style.AppTheme_night_Blue);
                }
                break;
            case "blueorange":
                if (nightmode == 0) {
                    setTheme(R.style.AppTheme_dayy_BlueOrange);
                } else {
                    setTheme(R.style.AppTheme_night_BlueOrange);
                }
                break;
            default:
                if (nightmode == 0) {
                    setTheme(R.style.AppTheme_dayy);
                } else {
                    setTheme(R.style.AppTheme_night);
                }
                break;
        }

        // This must come after setTheme; a theme set after inflation would not affect views that
        // already exist.
        setContentView(R.layout.search);

        // Get the intent, verify the action and get the query
        Intent intent = getIntent();
        // The query is read here so the toolbar title can show it. handleIntent reads it again,
        // but only for a search action.
        query = intent.getStringExtra(SearchManager.QUERY);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // toolbar setup
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.getBackground().setAlpha(255);
            setSupportActionBar(toolbar);
            //Set query in actionbar
            if (getSupportActionBar()!=null) {
                getSupportActionBar().setTitle(query);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // On API 21 and above the status bar is made transparent, and the toolbar gets top
            // padding equal to the system status_bar_height dimension so its content sits below
            // the bar. If that resource is not found, the identifier is 0 and no padding is added.
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                int cacid = 0;
                if (resourceId > 0) {
                    cacid = getResources().getDimensionPixelSize(resourceId);
                }
                toolbar.setPadding(0, cacid, 0, 0);
            }
        }

        //searching matching posts
        handleIntent(intent);
        // Google Analytics
        final String ua = custom.GetPref("ua");
        //If exist
        if (!ua.equals("")) {
            //Get an Analytics tracker to report screen views & uncaught exceptions
            GoogleAnalytics.getInstance(this).setLocalDispatchPeriod(1800);

            // The local dispatch period is set in seconds, so stored hits are sent in batches
            // every 1800 seconds. The screen name is the localized search label followed by the
            // query.
            Tracker t = GoogleAnalytics.getInstance(this).newTracker(ua);
            t.enableExceptionReporting(true);
            t.setScreenName(getString(R.string.recherche_) + this.query);
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // AdMob float
        String admob_float = custom.GetPref("admob_float");
        // An empty preference means no ad. Otherwise a smart banner goes into the floatingbar
        // container, and the loading bar's bottom margin is set to 120 pixels so the banner does
        // not cover it.
        if (!admob_float.equals("")) {
            //Display AdMob Banner Ads
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(admob_float);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
            findViewById(R.id.floatingbar).setVisibility(View.VISIBLE);
            LinearLayout adcontainer = (LinearLayout) findViewById(R.id.floatingbar);
            adcontainer.addView(adView);
            ProgressBar loading = (ProgressBar) findViewById(R.id.loading);
            ViewGroup.MarginLayoutParams relativeParams = (ViewGroup.MarginLayoutParams) loading.getLayoutParams();
            relativeParams.setMargins(relativeParams.leftMargin, relativeParams.topMargin,
                    relativeParams.rightMargin, 120);
            loading.setLayoutParams(relativeParams);
        }
    }

    /**
     * Menu activity
     *
     * @param menu Menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The SearchView is filled with the current query without submitting it, then expanded and
        // unfocused so the keyboard stays hidden. setSearchableInfo links it to this component's
        // searchable configuration, so a submitted query comes back here as a search intent.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.search).getActionView();

        searchView.setQueryHint(getString(R.string.hint));
        searchView.setQuery(query, false);

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconified(false);
        searchView.clearFocus();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * When new search query, refresh data
     *
     * @param intent Intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // This uses list, superload and lazyAdapter, which are first assigned in doMySearch, so it
        // depends on an earlier search having run. It clears old results and shows the loader
        // before handleIntent starts the new request with reset set to true.
        final TextView empty = (TextView) findViewById(R.id.noresult);
        empty.setVisibility(View.GONE);
        list.setVisibility(View.GONE);
        superload.setVisibility(View.VISIBLE);
        categoryList.clear();
        lazyAdapter.lastPosition = -1;
        lazyAdapter.notifyDataSetChanged();
        reset = true;
        handleIntent(intent);
    }

    /**
     * Set menu onclick function
     *
     * @param item MenuItem
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button closes the screen with no exit animation, like the transitions elsewhere
        // in this activity.
        switch (item.getItemId()) {
            //Home button
            case android.R.id.home:
                this.finish();
                overridePendingTransition(0, 0);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * onResume
     */
    @Override
    public void onResume() {
        // Each time the screen returns to the foreground, the toolbar is shown again at full
        // opacity (alpha 255).
        super.onResume();
        //Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        //If exist
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.getBackground().setAlpha(255);
        }
    }

    /**
     * Comment (hide layout)
     *
     * @param view View
     */
    public void openCommentForm(View view) {
        //Comment layout
        startActivity(new Intent(this, HideActivity.class));
    }
}

/*
 * Acts as the entry screen: it applies a saved locale and colour theme, works out a list URL and
 * title from the PAGE_ID extra, then either forwards at once to ListActivity or ReadActivity, or
 * fetches the site configuration first. The fetch happens on a launch without that extra when the
 * menu is not stored or the stored app version differs; a splash layout is shown meanwhile. The
 * LoadData task downloads that JSON off the main thread and stores its settings, menu and
 * subscription lists through the shared Custom instance. It then optionally starts push
 * registration and forwards in the same way, waiting for a splash interstitial ad first when one
 * is configured. Both paths share the url, titleIsDefined and version fields, so onCreate must
 * fill them before LoadData runs.
 */
package ninja.wpapp.wordpress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Arrays;
import java.util.Locale;

import ninja.wpapp.actusoins.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends AppCompatActivity {
    /**
     * Holds this activity so LoadData can reach its resources, package name and context for
     * JSONParser; set near the start of onCreate, before any LoadData runs.
     */
    Activity json_activity;
    /**
     * Created fresh in onCreate and loaded only when a splash ad unit id is stored; its listener
     * then decides when the app leaves this screen.
     */
    InterstitialAd mInterstitialAd;
    /**
     * True only when isGooglePlayServicesAvailable reports SUCCESS; any other status gives false
     * and push registration is skipped.
     */
    final boolean checkPlayServices() {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }
    /**
     * Returns a new array one longer with element at the end, e.g. {3, 5} plus 7 gives {3, 5, 7}
     * and an empty array plus 0 gives {0}; callers must keep the returned array, and each call
     * copies the whole array.
     */
    static int[] addElement(int[] array, int element) {
        array  = Arrays.copyOf(array, array.length + 1);
        array[array.length - 1] = element;
        return array;
    }
    /**
     * String counterpart of addElement, with the same copy-and-append rule.
     */
    static String[] addElementString(String[] array, String element) {
        array  = Arrays.copyOf(array, array.length + 1);
        array[array.length - 1] = element;
        return array;
    }
    /**
     * Preference and cache store shared by onCreate and LoadData; created at the start of onCreate
     * before any other use.
     */
    Custom custom;
    /**
     * Target list URL, set in onCreate from PAGE_ID and reused by LoadData when no home page is
     * configured.
     */
    String url = "";
    /**
     * App versionName, compared with the stored version in onCreate and saved by LoadData so the
     * next launch of the same version can skip the fetch.
     */
    String version;
    String titleIsDefined = "";

    /**
     * Runs the download in the background and handles the result on the main thread; as an inner
     * class, its findViewById, custom, startActivity and finish calls all act on the enclosing
     * activity.
     */
    class LoadData extends AsyncTask<String, Void, JSONObject> {
        /**
         * Used as the Context of the Intents this task starts.
         */
        final StartActivity activity;

        public LoadData(StartActivity activity) {
            this.activity = activity;
        }

        /**
         * args[0] is the configuration URL; a null result is handled by onPostExecute as the error
         * case.
         */
        protected JSONObject doInBackground(String... args) {
            JSONParser jparser = new JSONParser(json_activity);
            return jparser.getJSONFromUrl(args[0]);
        }

        protected void onPostExecute(JSONObject json) {
            // Parallel arrays grown one entry per JSON item; they start empty so a missing section
            // is stored as an empty array.
            String[] menuTitle = {};
            String[] menuType = {};
            int[] menuIcon = {};
            int[] menuId = {};
            String[] subscribeName = {};
            int[] subscribeId = {};
            // Error display: shows the noWP text, hides the progress bar and image, and toasts;
            // nothing is started, so the user stays on the splash layout.
            if (json == null) {
                TextView noWP = (TextView) findViewById(R.id.noWP);
                noWP.setVisibility(View.VISIBLE);
                ProgressBar pgbar = (ProgressBar) findViewById(R.id.superload);
                pgbar.setVisibility(View.GONE);
                ImageView isWhite = (ImageView) findViewById(R.id.iswhite);
                isWhite.setVisibility(View.GONE);

                Toast.makeText(getApplicationContext(), getString(R.string.load_not_possible), Toast.LENGTH_LONG).show();

            } else {

                // Any JSONException skips everything after it. The menu arrays then keep their
                // earlier stored values, no navigation happens and the load error shows as for a
                // null result. Settings already saved by the config loop stay saved.
                try {
                    JSONArray configs = json.getJSONArray("config");
                    for (int x = 0; x < configs.length(); x++) {
                        JSONObject config = configs.getJSONObject(x);

                        // The view type is chosen only once, while type_de_vue is still empty: the
                        // marker becomes 1 and TYPE_DE_VUE becomes 0 for big and 1 for anything
                        // else, so later fetches leave that setting alone.
                        if (custom.GetPref("type_de_vue").equals("")) {
                            custom.SavePref("type_de_vue","1");
                            if (config.getString("list_default_size").equals("big")) {
                                custom.Write("TYPE_DE_VUE", 0);
                            } else {
                                custom.Write("TYPE_DE_VUE", 1);
                            }
                        }

                        // Every element of config overwrites these settings, so with several
                        // elements the last one wins.
                        custom.SavePref("titrerate", config.getString("rating_title"));
                        custom.SavePref("texterate", config.getString("rating_texte"));
                        custom.SavePref("seuilrate", config.getString("rating_seuil"));

                        // The literal string false means no home page and is stored as empty; any
                        // other value, e.g. cat_12 or a page id, is kept for the navigation below.
                        if (config.getString("home_page").equals("false")) {
                            custom.SavePref("pageAsHome", "");
                        } else {
                            custom.SavePref("pageAsHome", config.getString("home_page"));
                        }
                        custom.SavePref("pageashometitle", config.getString("home_title"));
                        custom.SavePref("pageashomeicon", config.getString("home_icon"));

                        custom.SavePref("bee", config.getString("spambee"));
                        custom.SavePref("projectid", config.getString("third_party_push"));
                        custom.SavePref("ua", config.getString("third_party_analytics"));
                        custom.SavePref("admob_t", config.getString("third_party_admob_top"));
                        custom.SavePref("admob_b", config.getString("third_party_admob_bottom"));
                        custom.SavePref("admob_splash", config.getString("third_party_admob_splash"));
                        custom.SavePref("admob_float", config.getString("third_party_admob_float"));
                        custom.SavePref("similaire", config.getString("show_similar"));
                        custom.SavePref("bio", config.getString("show_bio"));
                        custom.SavePref("share", config.getString("show_share"));
                        custom.SavePref("commentaire", config.getString("show_comments"));
                        custom.SavePref("bienvenue", config.getString("page_welcome"));
                        custom.SavePref("mentions", config.getString("page_about"));
                        // maxID is replaced only while the stored value is 1 and the config gives
                        // a non-empty value; a non-numeric value throws NumberFormatException,
                        // which is not a JSONException and so is not handled by the catch below.
                        if (custom.Read("maxID").equals(1) && !config.getString("maxID").equals("")) { custom.Write("maxID", Integer.parseInt(config.getString("maxID"))); }
                        // An empty theme is stored as blue, one of the cases in the theme switch
                        // of onCreate.
                        if (config.getString("theme").equals("")) { custom.SavePref("theme", "blue"); } else { custom.SavePref("theme", config.getString("theme")); }
                        // Storing the current versionName here lets onCreate forward directly on
                        // later launches of the same version.
                        custom.SavePref("version", version);

                        // optString gives an empty string when the key is absent, so only en or fr
                        // are stored and applied at once to the default locale and resources; any
                        // other value leaves the stored locale as it was.
                        if (config.optString("force_locale")!= null && (config.optString("force_locale").equals("en") || config.optString("force_locale").equals("fr"))) {
                            custom.SavePref("force_locale", config.getString("force_locale"));
                            if (!custom.GetPref("force_locale").equals("")) {
                                String langu = custom.GetPref("force_locale");
                                Locale locale = new Locale(langu);
                                Locale.setDefault(locale);
                                Configuration conf = new Configuration();
                                conf.locale = locale;

                                getBaseContext().getResources().updateConfiguration(conf, null);
                            }
                        }
                    }
                    // The subscribe section is optional: without it the subscription arrays stay
                    // empty but are still written below.
                    if (json.optJSONArray("subscribe") != null) {
                        JSONArray subscribes = json.getJSONArray("subscribe");
                        for (int y = 0; y < subscribes.length(); y++) {
                            JSONObject s = subscribes.getJSONObject(y);
                            // An empty id is stored as 0; a non-numeric id makes parseInt throw
                            // NumberFormatException.
                            if (s.getString("id").equals("")) {
                                subscribeId = addElement(subscribeId, 0);
                            } else {
                                subscribeId = addElement(subscribeId, Integer.parseInt(s.getString("id")));
                            }
                            subscribeName = addElementString(subscribeName, s.getString("name"));
                        }
                    }
                    JSONArray menus = json.getJSONArray("menu");
                    for (int i = 0; i < menus.length(); i++) {
                        JSONObject m = menus.getJSONObject(i);
                        // getIdentifier returns 0 when the package has no drawable of that name,
                        // so an unknown icon name is stored as 0.
                        int imgResource = json_activity.getResources().getIdentifier(m.getString("icon"), "drawable", json_activity.getPackageName());

                        // An item with feat 1 is also saved as the featured entry; if several have
                        // it, the last one wins.
                        if (m.getString("feat").equals("1")) {
                            custom.SavePref("feat_form", m.getString("id"));
                            custom.SavePref("feat_form_title", m.getString("name"));
                            custom.SavePref("feat_form_icon", m.getString("icon"));
                            custom.SavePref("feat_form_type", m.getString("type"));
                        }
                        // The four menu arrays grow together, so index i in each describes the
                        // same item, as onCreate expects when it matches PAGE_ID to a title.
                        menuTitle = addElementString(menuTitle, m.getString("name"));
                        menuIcon = addElement(menuIcon, imgResource);
                        if (m.getString("id").equals("")) {
                            menuId = addElement(menuId, 0);
                        } else {
                            menuId = addElement(menuId, Integer.parseInt(m.getString("id")));
                        }
                        menuType = addElementString(menuType, m.getString("type"));
                    }

                    // Registration starts only with Play services available, a non-empty push
                    // project id from the config and pushenabled equal to 1.
                    if (checkPlayServices()) {
                        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                        String regid = custom.GetPref("projectid");
                        if (!regid.equals("") && custom.Read("pushenabled") == 1) {
                            new RegisterAppSilent(getString(R.string.site)+getString(R.string.api_url_register), regid, getApplicationContext(), gcm, getAppVersion(getApplicationContext())).execute();
                        }
                    }

                    // Written only after every section parsed; onCreate later reads MENU_TITLE,
                    // MENU_TYPE and MENU_ID by the same index, so they must stay the same length.
                    custom.WriteStringArray("MENU_TITLE", menuTitle);
                    custom.WriteIntArray("MENU_ICON", menuIcon);
                    custom.WriteIntArray("MENU_ID", menuId);
                    custom.WriteStringArray("MENU_TYPE", menuType);
                    custom.WriteStringArray("SUBSCRIBE_NAME", subscribeName);
                    custom.WriteIntArray("SUBSCRIBE_ID", subscribeId);

                    // A stored home page replaces the recent-posts list: a cat_ value opens that
                    // category, e.g. cat_12 gives the site plus the bycat path plus 12/, and any
                    // other value opens ReadActivity with it as a page ID.
                    if (!custom.GetPref("pageAsHome").equals("")) {

                        Intent sortie;
                        if (custom.GetPref("pageAsHome").contains("cat_")) {
                            url = getString(R.string.site)+getString(R.string.api_url_bycat)+custom.GetPref("pageAsHome").replace("cat_","")+"/";
                            titleIsDefined = custom.GetPref("pageashometitle");
                            sortie = new Intent(activity, ListActivity.class);
                            sortie.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            sortie.putExtra("url", url);
                            sortie.putExtra("thisisthetitle", titleIsDefined);
                        } else {
                            sortie = new Intent(activity, ReadActivity.class);
                            sortie.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            sortie.putExtra("ID", custom.GetPref("pageAsHome"));
                            sortie.putExtra("isPage", "1");
                        }
                        // captas records that the interstitial took over navigation; while false
                        // the activity forwards at once below.
                        boolean captas = false;
                        // With a splash ad unit stored, leaving this screen is left to the ad
                        // listener: a loaded ad is shown and navigation follows when it closes,
                        // while a failed load navigates straight away.
                        if (!custom.GetPref("admob_splash").equals("")) {
                            captas = true;
                            mInterstitialAd.setAdUnitId(custom.GetPref("admob_splash"));
                            final Intent finalI = sortie;
                            mInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                    if (mInterstitialAd.isLoaded()) {
                                        mInterstitialAd.show();
                                    } else {
                                        // setFlags replaces the flags added earlier, keeping
                                        // CLEAR_TOP and adding NO_ANIMATION;
                                        // overridePendingTransition(0, 0) after finish also
                                        // suppresses the exit animation.
                                        finalI.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        startActivity(finalI);
                                        finish();
                                        overridePendingTransition(0, 0);
                                    }
                                }

                                @Override
                                public void onAdClosed() {
                                    finalI.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(finalI);
                                    finish();
                                    overridePendingTransition(0, 0);
                                }

                                @Override
                                public void onAdFailedToLoad(int i) {
                                    finalI.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(finalI);
                                    finish();
                                    overridePendingTransition(0, 0);
                                }
                            });
                            // The listener is attached before loadAd, so its callbacks apply to
                            // this load.
                            AdRequest adRequest = new AdRequest.Builder()
                                    .build();
                            mInterstitialAd.loadAd(adRequest);
                        }
                        if (!captas) {
                            sortie.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(sortie);
                            finish();
                            overridePendingTransition(0, 0);
                        }

                    } else {
                        // No home page: go to the list at url, which for this task is the
                        // recent-posts URL from onCreate, since LoadData runs only when PAGE_ID
                        // was absent and so defaulted to 0.
                        titleIsDefined = getString(R.string.arecent);
                        Intent sortie;
                        sortie = new Intent(activity, ListActivity.class);
                        sortie.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        sortie.putExtra("url", url);
                        sortie.putExtra("thisisthetitle", titleIsDefined);

                        boolean captas = false;
                        // Same deferred-navigation rule as the home page branch above.
                        if (!custom.GetPref("admob_splash").equals("")) {
                            captas = true;
                            mInterstitialAd.setAdUnitId(custom.GetPref("admob_splash"));
                            final Intent finalI = sortie;
                            mInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                    if (mInterstitialAd.isLoaded()) {
                                        mInterstitialAd.show();
                                    } else {
                                        finalI.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        startActivity(finalI);
                                        finish();
                                        overridePendingTransition(0, 0);
                                    }
                                }

                                @Override
                                public void onAdClosed() {
                                    finalI.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(finalI);
                                    finish();
                                    overridePendingTransition(0, 0);
                                }

                                @Override
                                public void onAdFailedToLoad(int i) {
                                    finalI.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(finalI);
                                    finish();
                                    overridePendingTransition(0, 0);
                                }
                            });
                            AdRequest adRequest = new AdRequest.Builder()
                                    .build();
                            mInterstitialAd.loadAd(adRequest);
                        }
                        if (!captas) {
                            sortie.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(sortie);
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The recursion goes one level deep: the null argument takes the error branch
                    // and returns.
                    onPostExecute(null);
                }
            }
        }
    }

    /**
     * Order matters here: locale and theme are applied before any layout is set, PAGE_ID then
     * decides url and title, and only after that does the version check choose between fetching
     * the configuration and forwarding at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // custom and json_activity must exist first, since every later step and LoadData use them.
        custom = new Custom(this);
        json_activity = this;

        // A locale forced by an earlier configuration is applied before any layout or getString
        // call, so text follows it.
        if (!custom.GetPref("force_locale").equals("")) {
            String langu = custom.GetPref("force_locale");
            Locale locale = new Locale(langu);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;

            getBaseContext().getResources().updateConfiguration(config, null);
        }

        // back is the splash background colour for the chosen theme; each night style uses the
        // same colour as its day style.
        String back;
        String t = custom.GetPref("theme");
        int nt = custom.Read("NIGHTMODE");
        // An empty or unknown theme name falls to the plain theme with a white background;
        // NIGHTMODE 0 picks the day style and any other value the night style.
        switch(t){
            case  "" :
                if(nt == 0) { setTheme(R.style.AppTheme_dayy); back = "#FFFFFF"; } else { setTheme(R.style.AppTheme_night); back = "#FFFFFF"; }
                break;
            case "blue" :
                if(nt == 0) { setTheme(R.style.AppTheme_dayy_Blue); back = "#03A9F4"; } else { setTheme(R.style.AppTheme_night_Blue); back = "#03A9F4"; }
                break;
            case "vert" :
                if(nt == 0) { setTheme(R.style.AppTheme_dayy_Vert); back = "#4CAF50"; } else { setTheme(R.style.AppTheme_night_Vert); back = "#4CAF50"; }
                break;
            case "violet" :
                if(nt == 0) { setTheme(R.style.AppTheme_dayy_Violet); back = "#9C27B0"; } else { setTheme(R.style.AppTheme_night_Violet); back = "#9C27B0"; }
                break;
            case "rouge" :
                if(nt == 0) { setTheme(R.style.AppTheme_dayy_Rouge); back = "#F44336"; } else { setTheme(R.style.AppTheme_night_Rouge); back = "#F44336"; }
                break;
            case "orange" :
                if(nt == 0) { setTheme(R.style.AppTheme_dayy_Orange); back = "#FF5722"; } else { setTheme(R.style.AppTheme_night_Orange); back = "#FF5722"; }
                break;
            case "gris" :
                if(nt == 0) { setTheme(R.style.AppTheme_dayy_Gris); back = "#607D8B"; } else { setTheme(R.style.AppTheme_night_Gris); back = "#607D8B"; }
                break;
            case "grisrouge" :
                if(nt == 0) { setTheme(R.style.AppTheme_dayy_GrisRouge); back = "#607D8B"; } else { setTheme(R.style.AppTheme_night_GrisRouge); back = "#607D8B"; }
                break;
            case "grisblue" :
                if(nt == 0) { setTheme(R.style.AppTheme_dayy_GrisBlue); back = "#607D8B"; } else { setTheme(R.style.AppTheme_night_GrisBlue); back = "#607D8B"; }
                break;
            case "grisvert" :
                if(nt == 0) { setTheme(R.style.AppTheme_dayy_GrisVert); back = "#607D8B"; } else { setTheme(R.style.AppTheme_night_GrisVert); back = "#607D8B"; }
                break;
            case "jaune" :
                if(nt == 0) { setTheme(R.style.AppTheme_dayy_Jaune); back = "#D8C600"; } else { setTheme(R.style.AppTheme_night_Jaune); back = "#D8C600"; }
                break;
            case "blueorange" :
                if(nt == 0) { setTheme(R.style.AppTheme_dayy_BlueOrange); back = "#0f53a6"; } else { setTheme(R.style.AppTheme_night_BlueOrange); back = "#0f53a6"; }
                break;
            default:
                if(nt == 0) { setTheme(R.style.AppTheme_dayy); back = "#FFFFFF"; } else { setTheme(R.style.AppTheme_night); back = "#FFFFFF"; }
                break;
        }

        mInterstitialAd = new InterstitialAd(this);

        // isR is true when PAGE_ID is 0, which includes an Intent without the extra; only then may
        // a stored home page take over when forwarding.
        boolean isR = false;
        Intent inte;
        inte = getIntent();
        int PAGE_ID = inte.getIntExtra("PAGE_ID", 0);
        if (PAGE_ID == 0) {
            isR = true;
        }
        // currentitem starts as PAGE_ID and may be overwritten below: -99 for recent posts, or the
        // menu index of a matching category.
        custom.Write("currentitem", PAGE_ID);
        // -2 opens the custom list with the stored EXCLUDE_CAT value appended, -1 the favourites
        // list with FAVORIS, 0 recent posts, and any other value the category with that id, e.g. 7
        // gives the site plus the bycat path plus 7/.
        if (PAGE_ID==-2) {
            url = getString(R.string.site)+getString(R.string.api_url_custom)+"!00000!"+custom.GetPref("EXCLUDE_CAT")+"/";
            titleIsDefined = getString(R.string.recent);
        } else if (PAGE_ID==-1) {
            url = getString(R.string.site)+getString(R.string.api_url_fav)+custom.GetPref("FAVORIS")+"/";
            titleIsDefined = getString(R.string.favorites);
        } else if (PAGE_ID == 0) {
            custom.Write("currentitem", -99);
            url = getString(R.string.site) + getString(R.string.api_url_recent) + "/";
            titleIsDefined = getString(R.string.arecent);
        } else {
            url = getString(R.string.site) + getString(R.string.api_url_bycat) + PAGE_ID + "/";
            String[] menuTitle = custom.ReadStringArray("MENU_TITLE");
            String[] menuType = custom.ReadStringArray("MENU_TYPE");
            int[] menuId = custom.ReadIntArray("MENU_ID");

            // The title and currentitem come from an entry whose id equals PAGE_ID and whose type
            // is cat, the last such entry if several match; with no match the title stays empty.
            for (int i = 0; i < menuId.length; i++) {
                if (menuId[i] == PAGE_ID && menuType[i].equals("cat")) {
                    titleIsDefined = menuTitle[i];
                    custom.Write("currentitem", i);
                }
            }
        }

        PackageInfo pInfo = null;
        try {
            pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup failed, version is null, so it never equals the stored version and
        // a launch without PAGE_ID fetches the configuration.
        version = (pInfo != null) ? pInfo.versionName : null;
        // Fetching happens only when getIntExtra returns the -999 default, meaning no PAGE_ID
        // extra, and either ReadTest gives less than 1 for MENU_TITLE or the stored version
        // differs; every other launch forwards at once.
        if ((custom.ReadTest("MENU_TITLE") < 1 || !custom.GetPref("version").equals(version)) && inte.getIntExtra("PAGE_ID", -999) == -999) {
            setContentView(R.layout.start);
            RelativeLayout ban = (RelativeLayout)findViewById(R.id.mainbackground);
            ban.setBackgroundColor(Color.parseColor(back));

            String url_menu = getString(R.string.site)+getString(R.string.api_url_category);
            custom.ResetCache(url_menu.replace("://", "_").replace(".","_").replace("/","_").replace("_bycat_0","_recent"));
            // LoadData's onPostExecute performs the navigation that the else branch does here.
            new LoadData(this).execute(getString(R.string.site)+getString(R.string.api_url_category));
        } else {

            Intent out;
            // Same home page rule as in LoadData, used only when isR; otherwise the url and title
            // computed above are passed on.
            if (!custom.GetPref("pageAsHome").equals("") && isR) {
                if (custom.GetPref("pageAsHome").contains("cat_")) {
                    url = getString(R.string.site)+getString(R.string.api_url_bycat)+custom.GetPref("pageAsHome").replace("cat_","")+"/";
                    titleIsDefined = custom.GetPref("pageashometitle");
                    out = new Intent(this, ListActivity.class);
                    out.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    out.putExtra("url", url);
                    out.putExtra("thisisthetitle", titleIsDefined);
                } else {
                    out = new Intent(this, ReadActivity.class);
                    out.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    out.putExtra("ID", custom.GetPref("pageAsHome"));
                    out.putExtra("isPage", "1");
                }
            } else {
                out = new Intent(this, ListActivity.class);
                out.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                out.putExtra("url", url);
                out.putExtra("thisisthetitle", titleIsDefined);
            }
            // setFlags overrides the flags added above with CLEAR_TOP plus NO_ANIMATION.
            out.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(out);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Returns the integer versionCode, which is passed to push registration; the checked
     * NameNotFoundException is wrapped in a RuntimeException so callers need no try block.
     */
    static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}

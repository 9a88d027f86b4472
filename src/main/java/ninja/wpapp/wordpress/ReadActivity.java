/*
 * Shows one post or page loaded as JSON from the site's read API, and wraps it in a themed screen
 * with a navigation drawer and a floating group of comment, favourite, mute and share buttons.
 * onCreate applies the theme, reads the intent extras (ID, isPage, a preloaded title and image,
 * SEO flags), builds the drawer and then starts LoadData. LoadData's onPostExecute fills the
 * title, HTML body, author, bio, similar posts and ads, and re-syncs the shared "currentitem"
 * value that clearMenuItem uses to highlight a drawer row. Lasting state sits in Custom
 * preferences: FAVORIS and EXCLUDE_CAT are strings of "!id!" tokens, plus NIGHTMODE, ratestatus
 * and currentitem. onScrollChanged fades and slides the toolbar and button box as the content
 * scrolls, and onPause/onResume save and restore that toolbar look.
 */
package ninja.wpapp.wordpress;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.QuoteSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.URLUtil;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ninja.wpapp.actusoins.R;

/**
 * Registers itself in onCreate as mScrollView's listener, so every scroll of the article goes
 * through onScrollChanged below.
 */
public class ReadActivity extends AppCompatActivity implements ObservableScrollView.OnScrollChangedListener {
    /**
     * Static, so it is shared by every ReadActivity instance; it is only created in onCreate when
     * the "ua" preference is non-empty, and LoadData only uses it under that same condition.
     */
    static Tracker tracker;
    // page id which is passed from another activity if it clicked from RecyclerView
    String postID = "";
    /**
     * Created first in onCreate; throughout this class Read/Write handle int settings and
     * GetPref/SavePref/ReadStringArray/ReadIntArray handle strings and arrays.
     */
    Custom custom;
    /**
     * Always this activity, set in onCreate; the static LoadData task reaches resources, Toasts
     * and image loaders through it.
     */
    Activity json_activity;
    /**
     * Set by openCommentForm and ouvrirFlux; onResume then clears it and restarts this activity
     * from its own intent in a fresh task.
     */
    private boolean needReload = false;
    /**
     * -1000 means "not set yet"; LoadData stores the matched drawer row here, and onResume writes
     * it back to "currentitem" so the highlight survives visits to other screens.
     */
    int resetMenu = -1000;
    /**
     * isPage "1" marks a static page: the button box, hide_me views and author spacer stay hidden.
     * mainCatId comes from the JSON "catID" and is the token stored in EXCLUDE_CAT; savedCat is
     * used when navigating up.
     */
    String savedCat = "", permalink = "", mainCat = "", mainCatId, isPage = "0";
    /**
     * Comes from the "thisisthetitle" extra; on home-up it is compared with savedCat to decide
     * whether to reopen StartActivity on that category.
     */
    private String thisisthetitle = "";
    /**
     * True when the "isSEO" extra is present; LoadData then treats a returned id of "0" as "no
     * such post" and leaves this screen.
     */
    Boolean isSEO = false;
    /**
     * completePerma is only read when isSEO is set, and is opened in a browser if the server
     * returns id "0". titleToolbar is what the toolbar shows whenever it reappears in
     * onScrollChanged.
     */
    String titleToolbar, colorStatus, colorPrimaire, colorAccent, completePerma = null;
    Toolbar toolbar;
    /**
     * Set when an "isIntent" extra exists; with isSEO it makes home-up reopen StartActivity
     * instead of simply finishing.
     */
    private Boolean isIntent = false;
    /**
     * Stays null until LoadData adds at least one similar post; onScrollChanged subtracts its
     * height so the end-of-text zone ignores that block.
     */
    LinearLayout similaireLayout = null;
    // Preloaded title / image
    boolean titreLoaded = false, imageLoaded = false;
    // Alpha
    View imgContainer;
    /**
     * Receives the JSON "info" line under the title; its padding is shifted when no avatar is
     * shown.
     */
    TextView ilya;
    // Hide
    private int scrolledDistance = 0;
    /**
     * controlsVisible is true while the toolbar and button box are on screen; startAnimate is true
     * once the toolbar has been pushed fully off, which turns on the hide-on-scroll-down /
     * show-on-scroll-up behaviour.
     */
    private boolean controlsVisible = true, startAnimate = false;
    private static final int HIDE_THRESHOLD = 20;
    // Scrollview
    private ObservableScrollView mScrollView;
    /**
     * Built in onCreate, connected in LoadData when the App Indexing view starts, and disconnected
     * in onStop only if LoadData got that far (SEOTitle set).
     */
    GoogleApiClient mClient;
    /**
     * Both built by LoadData from the post's permalink for the App Indexing view action.
     */
    Uri APP_URI = null, WEB_URL = null;
    String SEOTitle = null;
    // ScrollBar Stick Alpha
    private int staticOpacity = 0;
    /**
     * Saved in onPause from the toolbar's translation and restored in onResume, together with
     * staticOpacity (the toolbar background alpha, 0 or 255).
     */
    private float staticY = 0;
    private boolean staticVisibility = true;

    // button and comments
    TextView commentaireCount = null;
    /**
     * Bottom bar holding the floating buttons; onScrollChanged slides it down off screen and back.
     */
    RelativeLayout box_bouton;
    /**
     * All four are looked up in onCreate; showBubbles fans ButtonSendFeedback-free trio
     * (favourite, share, silent) upward from the main button.
     */
    ImageButton ButtonSendFeedback = null, buttonAddFavori = null, buttonShare = null, buttonSilent = null;
    /**
     * True only when the post has comments open and the "commentaire" preference is "1"; then the
     * comment button and its count bubble take part in the fan.
     */
    boolean bulleCommentaires = false;
    // float button
    private boolean toujoursvisible = false, isFABOpen = false;
    /**
     * The main floating button; its icon flips between the open and close menu images.
     */
    private ImageButton imageButton;
    //Mute
    boolean isMuted = false;
    //Favoris
    boolean isFaved = false;
    // Padding
    int paddingDPI;
    // Drawer MODIF
    DrawerLayout Drawer;
    /**
     * Adapter for the drawer's single expandable group; clearMenuItem asks it to redraw whenever
     * the highlighted row changes.
     */
    private ExpandableListAdapter listAdapter;
    private HashMap listDataChild;
    private List listDataHeader;

    /**
     * Repaints the four fixed drawer rows (home, settings, favourites, subscriptions) with the
     * normal colours, then highlights the one matching "currentitem" and asks the adapter to
     * redraw the menu rows. Requires the drawer views to be inflated and colorStatus set, which
     * onCreate does before its first call.
     */
    final void clearMenuItem() {
        // Codes tested below: -99 home, -1 favourites, -2 subscriptions, -200 settings. Any other
        // value (a menu child index, or -100 from LoadData) leaves D6 null, so no fixed row is
        // highlighted.
        int currentitem = custom.Read("currentitem");
        RelativeLayout D1 = null, D2 = null, D3 = null, D4 = null, D6 = null;
        ImageView I1 = null, I2 = null, I3 = null, I4 = null, I6 = null;
        TextView T1 = null, T2 = null, T3 = null, T4 = null, T6 = null;

        D1 = (RelativeLayout) findViewById(R.id.homepageitem);
        T1 = (TextView) findViewById(R.id.hometext);
        I1 = (ImageView) findViewById(R.id.homeicon);
        D2 = (RelativeLayout) findViewById(R.id.settingitem);
        T2 = (TextView) findViewById(R.id.settingtext);
        I2 = (ImageView) findViewById(R.id.settingicon);
        D3 = (RelativeLayout) findViewById(R.id.favoriitem);
        T3 = (TextView) findViewById(R.id.favtext);
        I3 = (ImageView) findViewById(R.id.favicon);
        D4 = (RelativeLayout) findViewById(R.id.aboitem);
        T4 = (TextView) findViewById(R.id.subtext);
        I4 = (ImageView) findViewById(R.id.subicon);

        if (currentitem == -99) {
            T6 = T1;
            I6 = I1;
            D6 = D1;
        } else if (currentitem == -1) {
            T6 = T3;
            I6 = I3;
            D6 = D3;
        } else if (currentitem == -2) {
            T6 = T4;
            I6 = I4;
            D6 = D4;
        } else if (currentitem == -200) {
            T6 = T2;
            I6 = I2;
            D6 = D2;
        }

        // The expandable list's child rows are redrawn here, so they pick up the new "currentitem"
        // too.
        listAdapter.notifyDataSetChanged();

        // Day palette: white rows, a light grey selected row, dark grey text and icons.
        String COLOR = "#FFFFFF";
        String COLORSELECTED = "#EEEEEE";
        String COLORTEXT = "#555555";
        // Night mode swaps to a black background, a near-black selected row and white text and
        // icons.
        if (custom.Read("NIGHTMODE") == 1) {
            COLOR = "#000000";
            COLORSELECTED = "#191919";
            COLORTEXT = "#FFFFFF";
        }

        // Every fixed row is reset first, so a row highlighted by an earlier call loses its
        // selection before the new one is painted.
        D1.setBackgroundColor(Color.parseColor(COLOR));
        I1.setColorFilter(Color.parseColor(COLORTEXT));
        T1.setTextColor(Color.parseColor(COLORTEXT));

        D2.setBackgroundColor(Color.parseColor(COLOR));
        I2.setColorFilter(Color.parseColor(COLORTEXT));
        T2.setTextColor(Color.parseColor(COLORTEXT));

        D3.setBackgroundColor(Color.parseColor(COLOR));
        I3.setColorFilter(Color.parseColor(COLORTEXT));
        T3.setTextColor(Color.parseColor(COLORTEXT));

        D4.setBackgroundColor(Color.parseColor(COLOR));
        I4.setColorFilter(Color.parseColor(COLORTEXT));
        T4.setTextColor(Color.parseColor(COLORTEXT));

        // Example: with currentitem -1, D3 (favourites) gets COLORSELECTED and its icon and text
        // take the theme's status colour.
        if (D6 != null) {
            D6.setBackgroundColor(Color.parseColor(COLORSELECTED));
            I6.setColorFilter(Color.parseColor(colorStatus));
            T6.setTextColor(Color.parseColor(colorStatus));
        }
    }

    /**
     * Briefly highlights the settings row: it writes -200, repaints, and 400 ms later puts back
     * the previous value without repainting, so the stored selection is unchanged while the drawer
     * keeps showing settings until its next repaint.
     */
    private void clearMenuSetting() {
        // Final so the delayed Runnable can read it.
        final int chid = custom.Read("currentitem");
        custom.Write("currentitem", -200);

        clearMenuItem();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                custom.Write("currentitem", chid);
            }
        }, 400);
    }

    /**
     * Turns relative links in the HTML into absolute ones using the site string, so
     * LinkMovementMethod can open them. Assumes R.string.site ends with one separator character:
     * with a site string "S/", an href "/a" becomes "S/a" (the last character is dropped to avoid
     * "//"), and "a" also becomes "S/a". Hrefs starting with "http" (which includes https) are
     * kept as they are.
     */
    final Spanned correctLinkPaths(Spanned texte) {
        // Walks every span and skips all but URLSpans; each URLSpan is removed and re-added over
        // the same range with the same flags, so the cast to Spannable needs a mutable text, which
        // LoadData provides as a SpannableString.
        for (Object span : texte.getSpans(0, texte.length(), Object.class)) {
            int spanStart = texte.getSpanStart(span);
            int spanEnd = texte.getSpanEnd(span);
            int spanFlags = texte.getSpanFlags(span);
            URLSpan oldSpan;
            if (span instanceof URLSpan) {
                oldSpan = (URLSpan) span;
            } else {
                continue;
            }

            URLSpan newSpan;
            if (!oldSpan.getURL().startsWith("http")) {
                if (oldSpan.getURL().startsWith("/")) {
                    newSpan = new URLSpan(getString(R.string.site).substring(0, getString(R.string.site).length() - 1) + oldSpan.getURL());
                } else {
                    newSpan = new URLSpan(getString(R.string.site) + oldSpan.getURL());
                }
            } else {
                newSpan = oldSpan;
            }

            ((Spannable) texte).removeSpan(span);
            ((Spannable) texte).setSpan(newSpan, spanStart, spanEnd, spanFlags);
        }
        return texte;
    }

    /**
     * Returns the action bar height plus the status bar height in pixels, each counted as 0 if it
     * can't be resolved. Example: a 56 dp action bar and a 24 dp status bar at density 3 give 168
     * + 72 = 240 px, which is then used as the top padding of the coloured title banner.
     */
    final int getStatusBarHeight() { // height of action bar plus status bar
        int result = 0;
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // actionBarSize is resolved from the current theme and converted from a complex dimension
        // to pixels for this display.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        // getIdentifier returns 0 when the framework has no such dimension, which leaves result at
        // 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        return (actionBarHeight) + (result);
    }

    /**
     * Builds the drawer's data model, one group titled with the app name whose children are the
     * stored MENU_TITLE entries, and styles the fixed home, favourites, subscriptions and settings
     * rows. It must run after setContentView and before the adapter is created in onCreate.
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        listDataHeader.add(getString(R.string.app_name));

        List<String> HW = new ArrayList<String>();
        Collections.addAll(HW, custom.ReadStringArray("MENU_TITLE"));

        // The children are keyed by the group title string, so the adapter finds them from the
        // header list.
        listDataChild.put(listDataHeader.get(0), HW);

        // The home row's label and icon are configurable; the icon is looked up by its drawable
        // name from the "pageashomeicon" preference.
        TextView textview = (TextView) findViewById(R.id.hometext);
        textview.setText(custom.GetPref("pageashometitle"));
        // getIdentifier yields 0 if no drawable of that name exists in this package.
        int id = json_activity.getResources().getIdentifier(custom.GetPref("pageashomeicon"), "drawable", json_activity.getPackageName());
        ImageView imageview = (ImageView) findViewById(R.id.homeicon);
        imageview.setImageResource(id);
        imageview.setColorFilter(Color.parseColor(colorStatus));

        // The favourites icon keeps a fixed yellow tint; the subscription and settings icons
        // follow day (dark) or night (white) mode.
        ImageView favicon = (ImageView) findViewById(R.id.favicon);
        favicon.setColorFilter(Color.parseColor("#fec615"));
        ImageView subicon = (ImageView) findViewById(R.id.subicon);
        if (custom.Read("NIGHTMODE") == 0) {
            subicon.setColorFilter(Color.parseColor("#222222"));
        } else {
            subicon.setColorFilter(Color.parseColor("#FFFFFF"));
        }
        ImageView settingicon = (ImageView) findViewById(R.id.settingicon);
        if (custom.Read("NIGHTMODE") == 0) {
            settingicon.setColorFilter(Color.parseColor("#222222"));
        } else {
            settingicon.setColorFilter(Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * Drawer handler for subscriptions: marks code -2 as current, repaints, and opens
     * StartActivity with PAGE_ID -2.
     */
    public void abonnements(View v) {
        custom.Write("currentitem", -2);
        clearMenuItem();

        Intent intent = new Intent(this, StartActivity.class);
        intent.putExtra("PAGE_ID", -2);
        startActivity(intent);
    }

    /**
     * Toggles this post in FAVORIS, a string of "!id!" tokens. The token is always removed first
     * so it is never stored twice, then appended again if the post was not a favourite. Example:
     * FAVORIS "!12!!40!", postID "40", isFaved true, gives a saved "!12!". The final check
     * re-reads the preference, so the icon and isFaved follow what was actually stored rather than
     * the toggle.
     */
    public void ajouterFavori(View v) {
        String FAVORINEW = "!" + postID + "!";
        String FAVORI = custom.GetPref("FAVORIS");
        FAVORI = FAVORI.replace(FAVORINEW, "");

        if (!isFaved) {
            isFaved = true;
            custom.SavePref("FAVORIS", FAVORI + FAVORINEW);
            Toast.makeText(json_activity, json_activity.getString(R.string.nowfavori), Toast.LENGTH_SHORT).show();
        } else {
            isFaved = false;
            custom.SavePref("FAVORIS", FAVORI);
            Toast.makeText(json_activity, json_activity.getString(R.string.nownotfavori), Toast.LENGTH_SHORT).show();
        }
        if (custom.GetPref("FAVORIS").contains("!" + postID + "!")) {
            ((ImageButton) v).setImageResource(R.drawable.fav_on);
            isFaved = true;
        } else {
            ((ImageButton) v).setImageResource(R.drawable.starr);
            isFaved = false;
        }
    }

    /**
     * Drawer handler for favourites: code -1, then StartActivity with PAGE_ID -1.
     */
    public void favoris(View v) {
        custom.Write("currentitem", -1);
        clearMenuItem();

        Intent intent = new Intent(this, StartActivity.class);
        intent.putExtra("PAGE_ID", -1);
        startActivity(intent);
    }

    /**
     * Drawer handler for home: code -99, then StartActivity with PAGE_ID 0.
     */
    public void homepage(View v) {
        custom.Write("currentitem", -99);
        clearMenuItem();

        Intent intent = new Intent(this, StartActivity.class);
        intent.putExtra("PAGE_ID", 0);
        startActivity(intent);
    }

    /**
     * Toggles this post's category in EXCLUDE_CAT, using the same "!id!" token scheme as
     * favourites and keyed by mainCatId from LoadData; isMuted records the new state and the icon
     * is set from the re-read preference.
     */
    public void modeSilence(View v) {
        String CATNEW = "!" + mainCatId + "!";
        String CAT = custom.GetPref("EXCLUDE_CAT");
        CAT = CAT.replace(CATNEW, "");

        if (!isMuted) {
            isMuted = true;
            custom.SavePref("EXCLUDE_CAT", CAT + CATNEW);
            Toast.makeText(json_activity, json_activity.getString(R.string.nowdiscrete) + " " + mainCat, Toast.LENGTH_SHORT).show();
        } else {
            isMuted = false;
            custom.SavePref("EXCLUDE_CAT", CAT);
            Toast.makeText(json_activity, json_activity.getString(R.string.nowvisible) + " " + mainCat, Toast.LENGTH_SHORT).show();
        }
        if (custom.GetPref("EXCLUDE_CAT").contains("!" + mainCatId + "!")) {
            ((ImageButton) v).setImageResource(R.drawable.stream_offg);
        } else {
            ((ImageButton) v).setImageResource(R.drawable.stream_ong);
        }
    }

    /**
     * Sets up the whole screen in a fixed order: theme before setContentView, views and intent
     * extras, drawer, then the LoadData request, analytics, the floating ad and the text size.
     * Several later steps read the colour strings chosen by the theme switch.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        custom = new Custom(this);
        json_activity = this;

        // Each named theme picks the status, primary and accent colours plus a day or night style;
        // an unknown or empty name falls to the default branch, so the three colours are always
        // set. setTheme has to come before setContentView to apply to the layout.
        String theme = custom.GetPref("theme");
        int NIGHTMODE = custom.Read("NIGHTMODE");
        switch (theme) {
            case "vert":
                colorStatus = "#ff408540";
                colorPrimaire = "#4CAF50";
                colorAccent = "#A62A54";
                if (NIGHTMODE == 0) {
                    setTheme(R.style.AppTheme_dayy_Vert);
                } else {
                    setTheme(R.style.AppTheme_night_Vert);
                }
                break;
            case "rouge":
                colorAccent = "#8BC34A";
                colorStatus = "#ffb83b30";
                colorPrimaire = "#F44336";
                if (NIGHTMODE == 0) {
                    setTheme(R.style.AppTheme_dayy_Rouge);
                } else {
                    setTheme(R.style.AppTheme_night_Rouge);
                }
                break;
            case "violet":
                colorAccent = "#D8C600";
                colorPrimaire = "#9C27B0";
                colorStatus = "#ff752489";
                if (NIGHTMODE == 0) {
                    setTheme(R.style.AppTheme_dayy_Violet);
                } else {
                    setTheme(R.style.AppTheme_night_Violet);
                }
                break;
            case "orange":
                colorAccent = "#8BC34A";
                colorPrimaire = "#FF5722";
                colorStatus = "#ffc25123";
                if (NIGHTMODE == 0) {
                    setTheme(R.style.AppTheme_dayy_Orange);
                } else {
                    setTheme(R.style.AppTheme_night_Orange);
                }
                break;
            case "gris":
                colorAccent = "#A66300";
                colorPrimaire = "#607D8B";
                colorStatus = "#ff485f6d";
                if (NIGHTMODE == 0) {
                    setTheme(R.style.AppTheme_dayy_Gris);
                } else {
                    setTheme(R.style.AppTheme_night_Gris);
                }
                break;
            case "grisrouge":
                colorAccent = "#ea5758";
                colorPrimaire = "#607D8B";
                colorStatus = "#ff485f6d";
                if (NIGHTMODE == 0) {
                    setTheme(R.style.AppTheme_dayy_GrisRouge);
                } else {
                    setTheme(R.style.AppTheme_night_GrisRouge);
                }
                break;
            case "grisblue":
                colorAccent = "#33bcf2";
                colorPrimaire = "#607D8B";
                colorStatus = "#ff17daff";
                if (NIGHTMODE == 0) {
                    setTheme(R.style.AppTheme_dayy_GrisBlue);
                } else {
                    setTheme(R.style.AppTheme_night_GrisBlue);
                }
                break;
            case "grisvert":
                colorAccent = "#98CC13";
                colorPrimaire = "#607D8B";
                colorStatus = "#ff485f6d";
                if (NIGHTMODE == 0) {
                    setTheme(R.style.AppTheme_dayy_GrisVert);
                } else {
                    setTheme(R.style.AppTheme_night_GrisVert);
                }
                break;
            case "jaune":
                colorAccent = "#FF4081";
                colorPrimaire = "#D8C600";
                colorStatus = "#ffbcaa00";
                if (NIGHTMODE == 0) {
                    setTheme(R.style.AppTheme_dayy_Jaune);
                } else {
                    setTheme(R.style.AppTheme_night_Jaune);
                }
                break;
            case "blue":
                colorAccent = "#FF5252";
                colorPrimaire = "#03A9F4";
                colorStatus = "#ff038fd9";
                if (NIGHTMODE == 0) {
                    setTheme(R.style.AppTheme_dayy_Blue);
                } else {
                    setTheme(R.style.AppTheme_night_Blue);
                }
                break;

            case "blueorange":
                colorAccent = "#fd9b02";
                colorPrimaire = "#0f53a6";
                colorStatus = "#044696";
                if (NIGHTMODE == 0) {
                    setTheme(R.style.AppTheme_dayy_BlueOrange);
                } else {
                    setTheme(R.style.AppTheme_night_BlueOrange);
                }
                break;
            default:
                colorAccent = "#0099ff";
                colorPrimaire = "#03A9F4";
                colorStatus = "#333333";
                if (NIGHTMODE == 0) {
                    setTheme(R.style.AppTheme_dayy);
                } else {
                    setTheme(R.style.AppTheme_night);
                }
                break;
        }
        // On Lollipop and later the status bar takes the theme colour; if a toolbar is found it is
        // made transparent a few steps below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor(colorStatus));
        }

        setContentView(R.layout.read);

        // paddingDPI is read from the layout before any code changes the title padding, and keeps
        // the original side padding for later restyling.
        TextView aprestitre = (TextView) findViewById(R.id.titre);
        paddingDPI = aprestitre.getPaddingLeft();
        // In night mode the similar-posts logo is tinted white.
        if (NIGHTMODE != 0) {
            ImageView LOGOASS = (ImageView) findViewById(R.id.logo_similar);
            LOGOASS.setColorFilter(Color.parseColor("#ffffff"));
        }

        // Rating prompt, turned off when "seuilrate" is "0"; otherwise it must hold an integer.
        // "ratestatus" is incremented on every open, and the dialog shows when the stored count
        // equals the threshold. "Later" resets the count to 0 so the prompt comes back after the
        // same number of further opens; "Rate" and "Never" leave the count to keep rising past the
        // threshold.
        if (!custom.GetPref("seuilrate").equals("0")) {
            if (custom.Read("ratestatus") == Integer.parseInt(custom.GetPref("seuilrate"))) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setPositiveButton(getString(R.string.rate), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Tries the store URI first and, if no activity can handle it, falls back
                        // to the web URI built from the same app id.
                        Uri uri = Uri.parse(getString(R.string.market_uri) + getString(R.string.app_uri));
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.http_uri) + getString(R.string.app_uri))));
                        }
                    }
                });
                builder.setNeutralButton(getString(R.string.plustard), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        custom.Write("ratestatus", 0);
                    }
                });
                builder.setNegativeButton(getString(R.string.never), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.setMessage(custom.GetPref("texterate")).setTitle(custom.GetPref("titrerate"));
                builder.show();
            }
            int viewed = custom.Read("ratestatus");
            viewed++;
            custom.Write("ratestatus", viewed);
        }


        // Installs the platform HTTP response cache by reflection, 30 MiB in an "http" subfolder
        // of the cache dir; any exception, including the class not being present, is ignored so
        // startup carries on.
        try {
            File httpCacheDir = new File(getCacheDir(), "http");
            long httpCacheSize = 30 * 1024 * 1024; // 30 MiB
            Class.forName("android.net.http.HttpResponseCache").getMethod("install", File.class, long.class).invoke(null, httpCacheDir, httpCacheSize);
        } catch (Exception httpResponseCacheNotAvailable) {
        }

        box_bouton = (RelativeLayout) findViewById(R.id.box_bouton);
        commentaireCount = (TextView) findViewById(R.id.commentaireCount);
        ButtonSendFeedback = (ImageButton) findViewById(R.id.ButtonSendFeedback);
        buttonAddFavori = (ImageButton) findViewById(R.id.buttonAddFavori);
        buttonSilent = (ImageButton) findViewById(R.id.buttonSilent);
        buttonShare = (ImageButton) findViewById(R.id.buttonShare);

        // App Indexing client; it is only connected later, once LoadData has a permalink to index.
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
            // The toolbar becomes the action bar so the drawer toggle and the options menu attach
            // to it.
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.app_name));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // The toolbar starts fully transparent over the header image; onScrollChanged raises
            // its alpha as the image scrolls away.
            toolbar.getBackground().setAlpha(0);
            // On API 21+ the status bar becomes transparent and the toolbar gets top padding equal
            // to the status bar height, so its content sits below the status bar drawn over it.
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(0);
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                int height = 0;
                if (resourceId > 0) {
                    height = getResources().getDimensionPixelSize(resourceId);
                }
                toolbar.setPadding(0, height, 0, 0);
            }
            staticOpacity = 0;
        }

        imageButton = (ImageButton) findViewById(R.id.imageButton);

        // Scroll events from this view drive onScrollChanged.
        mScrollView = (ObservableScrollView) findViewById(R.id.supercontent);
        mScrollView.setOnScrollChangedListener(this);
        imgContainer = findViewById(R.id.img_container);
        ilya = (TextView) findViewById(R.id.ilya);
        Intent intentthis = getIntent();
        // "ID" is the post or page id appended to the API URL; LoadData replaces it with the id
        // the server returns.
        postID = intentthis.getStringExtra("ID");
        if (intentthis.getStringExtra("isPage") != null) {
            isPage = intentthis.getStringExtra("isPage");
        }
        if (intentthis.getStringExtra("isIntent") != null) {
            isIntent = true;
        }
        if (intentthis.getStringExtra("thisisthetitle") != null) {
            thisisthetitle = intentthis.getStringExtra("thisisthetitle");
        }
        // completePerma is only read when the isSEO extra is present.
        if (intentthis.getStringExtra("isSEO") != null) {
            isSEO = true;

            if (intentthis.getStringExtra("completePerma") != null) {
                completePerma = intentthis.getStringExtra("completePerma");
            }
        }

        // The loader is hidden and the content shown at once, so a preloaded title and image are
        // visible while LoadData runs.
        ProgressBar prog = (ProgressBar) findViewById(R.id.superload);
        prog.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);

        ImageView I = (ImageView) findViewById(R.id.image);
        // A non-empty preloaded title is shown now, and titreLoaded keeps LoadData from
        // overwriting it.
        if (intentthis.getStringExtra("preloadTitre") != null) {
            if (!intentthis.getStringExtra("preloadTitre").equals("")) {
                titreLoaded = true;
                aprestitre.setText(intentthis.getStringExtra("preloadTitre"));
            }
        }

        // Pages show no action buttons.
        if (isPage.equals("1")) {
            buttonAddFavori.setVisibility(View.GONE);
            buttonShare.setVisibility(View.GONE);
            buttonSilent.setVisibility(View.GONE);
            box_bouton.setVisibility(View.GONE);
            findViewById(R.id.hide_me_1).setVisibility(View.GONE);
            findViewById(R.id.hide_me_2).setVisibility(View.GONE);
        }

        // A preload image that is neither empty nor a single space is shown now, and imageLoaded
        // keeps LoadData from loading it again. Otherwise the title becomes a primary-coloured
        // banner with white text and top padding equal to both bars plus 64 px.
        if (intentthis.getStringExtra("preloadImage") != null) {
            if (!intentthis.getStringExtra("preloadImage").equals("") && !intentthis.getStringExtra("preloadImage").equals(" ")) {
                imageLoaded = true;
                new ImageLoader(json_activity.getApplicationContext()).DisplayImage(intentthis.getStringExtra("preloadImage"), I);
                imgContainer.setVisibility(View.VISIBLE);
            } else {
                aprestitre.setPadding(paddingDPI, getStatusBarHeight() + 64, paddingDPI, 64);
                aprestitre.setBackgroundColor(Color.parseColor(colorPrimaire));
                aprestitre.setTextColor(Color.parseColor("#ffffff"));
                findViewById(R.id.shadow_tool).setVisibility(View.GONE);
                if (!isPage.equals("1")) {
                    findViewById(R.id.spacerauthor).setVisibility(View.VISIBLE);
                }
            }
        } else {
            aprestitre.setPadding(paddingDPI, getStatusBarHeight() + 64, paddingDPI, 64);
            aprestitre.setBackgroundColor(Color.parseColor(colorPrimaire));
            aprestitre.setTextColor(Color.parseColor("#ffffff"));
            findViewById(R.id.shadow_tool).setVisibility(View.GONE);
            if (!isPage.equals("1")) {
                findViewById(R.id.spacerauthor).setVisibility(View.VISIBLE);
            }
        }

        // Both hidden views stay hidden until LoadData confirms the item is a post.
        findViewById(R.id.hide_me_1).setVisibility(View.GONE);
        findViewById(R.id.hide_me_2).setVisibility(View.GONE);

        // Final copies of the stored menu arrays for the child-click listener; the three arrays
        // are indexed by the same child position.
        final String[] MENU_TITLE = custom.ReadStringArray("MENU_TITLE");
        final String[] MENU_TYPE = custom.ReadStringArray("MENU_TYPE");
        final int[] MENU_ID = custom.ReadIntArray("MENU_ID");

        // Although the id is RecyclerView, this is the drawer's ExpandableListView.
        ExpandableListView expandable = (ExpandableListView) findViewById(R.id.RecyclerView);
        // add header/footer
        LayoutInflater inflater = getLayoutInflater();
        // Header and footer are inflated without a parent and added before setAdapter.
        View header = (View) inflater.inflate(R.layout.header_expandable, null);
        View footer = (View) inflater.inflate(R.layout.footer_expandable, null);
        expandable.addHeaderView(header);
        expandable.addFooterView(footer);
        prepareListData();
        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild, custom);
        expandable.setAdapter(listAdapter);
        expandable.setIndicatorBounds(50, 50);
        // A child click stores its position as "currentitem", repaints, and opens a category list,
        // a page (another ReadActivity with isPage "1" and the title preloaded) or a form,
        // depending on MENU_TYPE. Any other type only closes the drawer.
        expandable.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                custom.Write("currentitem", childPosition);
                clearMenuItem();

                switch (MENU_TYPE[childPosition]) {
                    case "cat":
                        Intent intent = new Intent(ReadActivity.this, StartActivity.class);
                        intent.putExtra("PAGE_ID", MENU_ID[childPosition]);
                        startActivity(intent);
                        break;
                    case "page":
                        Intent intent2 = new Intent(ReadActivity.this, ReadActivity.class);
                        intent2.putExtra("ID", String.valueOf(MENU_ID[childPosition]));
                        intent2.putExtra("isPage", "1");
                        intent2.putExtra("preloadTitre", MENU_TITLE[childPosition]);
                        startActivity(intent2);
                        break;
                    case "form":
                        Intent intent3 = new Intent(ReadActivity.this, FormActivity.class);
                        intent3.putExtra("ID", String.valueOf(MENU_ID[childPosition]));
                        intent3.putExtra("preloadTitre", MENU_TITLE[childPosition]);
                        startActivity(intent3);
                        break;
                }
                Drawer.closeDrawers();
                return false;
            }
        });

        // Listview Group expanded listener
        expandable.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        // Returning true consumes group clicks, so the single group, which is expanded just below,
        // can't be collapsed.
        expandable.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                return true;
            }
        });

        // Se appelle une fois au démarrage
        expandable.expandGroup(0);

        // The toggle links the drawer to the toolbar's navigation button, and each time the drawer
        // opens it repaints the fixed rows.
        Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
        ActionBarDrawerToggle aBDT = new ActionBarDrawerToggle(this, Drawer, toolbar, R.string.ouvrir, R.string.fermer) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                clearMenuItem();
            }
        };

        Drawer.setDrawerListener(aBDT);
        // syncState makes the toggle icon match the drawer's current open or closed state.
        aBDT.syncState();

        // If this post is the page configured as home, the home row (-99) is highlighted.
        if (custom.GetPref("pageAsHome").equals(postID)) {
            custom.Write("currentitem", -99);
        }
        clearMenuItem();

        // The request URL is the site string, then the read API path, then postID.
        new LoadData(this).execute(getString(R.string.site) + getString(R.string.api_url_read) + postID);

        // Analytics only starts when a tracking id is configured; hits are batched and dispatched
        // every 1800 seconds.
        String ua = custom.GetPref("ua");
        if (!ua.equals("")) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.setLocalDispatchPeriod(1800);

            tracker = analytics.newTracker(ua);
            tracker.enableExceptionReporting(true);
        }

        // A floating smart-banner ad is added when "admob_float" is set. The button box gets a 120
        // px bottom margin and the three fan buttons 140 px, so they sit above the banner.
        if (!custom.GetPref("admob_float").equals("")) {
            AdView mAdView;
            // Floating Ad
            mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(custom.GetPref("admob_float"));
            mAdView.loadAd(new AdRequest.Builder().build());
            findViewById(R.id.floatingbar).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.floatingbar)).addView(mAdView);
            // Modifie les marges
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) box_bouton.getLayoutParams();
            marginParams.setMargins(marginParams.leftMargin, marginParams.topMargin, marginParams.rightMargin, 120);
            box_bouton.setLayoutParams(marginParams);
            // Favoris
            marginParams = (ViewGroup.MarginLayoutParams) buttonAddFavori.getLayoutParams();
            marginParams.setMargins(marginParams.leftMargin, marginParams.topMargin, marginParams.rightMargin, 140);
            buttonAddFavori.setLayoutParams(marginParams);
            // Mute
            marginParams = (ViewGroup.MarginLayoutParams) buttonSilent.getLayoutParams();
            marginParams.setMargins(marginParams.leftMargin, marginParams.topMargin, marginParams.rightMargin, 140);
            buttonSilent.setLayoutParams(marginParams);
            // Partager
            marginParams = (ViewGroup.MarginLayoutParams) buttonShare.getLayoutParams();
            marginParams.setMargins(marginParams.leftMargin, marginParams.topMargin, marginParams.rightMargin, 140);
            buttonShare.setLayoutParams(marginParams);
            findViewById(R.id.admobmargin).setVisibility(View.VISIBLE);
        }

        // SetTextSize
        TextView texte = (TextView) findViewById(R.id.texte);
        // Maps the "readsize" preference to 10, 14, 18, 22 or 26 sp; any other value keeps the
        // size from the layout.
        switch (custom.GetPref("readsize")) {
            case "verysmall": // Très petit
                texte.setTextSize(10);
                break;
            case "small": // Petit
                texte.setTextSize(14);
                break;
            case "normal": // Normal
                texte.setTextSize(18);
                break;
            case "big": // Grand
                texte.setTextSize(22);
                break;
            case "verybig": // Très grand
                texte.setTextSize(26);
                break;
        }
    }

    /**
     * Loads the post JSON off the main thread and fills the activity's views with it on the main
     * thread. It is static but holds a reference to the activity until it finishes.
     */
    static class LoadData extends AsyncTask<String, String, JSONObject> {
        final ReadActivity activity;

        public LoadData(ReadActivity activity) {
            this.activity = activity;
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser(activity.json_activity);
            // args[0] is the full read URL built in onCreate.
            JSONObject json = jParser.getJSONFromUrl(args[0]);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // A null result leaves the screen with whatever was preloaded; a JSONException stops
            // filling at the first missing or bad field.
            if (json != null) {
                try {
                    JSONArray contacts = json.getJSONArray("data");
                    // The whole fill runs once per element of "data"; with several elements each
                    // one overwrites the same views and adds more similar items.
                    for (int i = 0; i < contacts.length(); i++) {
                        final JSONObject j = contacts.getJSONObject(i);

                        // With an SEO launch, id "0" means the server found nothing: the activity
                        // closes without animation and opens completePerma in a browser (through a
                        // chooser when an app can resolve it), or StartActivity with "white" if
                        // that URL isn't valid.
                        if (activity.isSEO && j.getString("id").equals("0")) {
                            Intent intent;
                            activity.finish();
                            activity.overridePendingTransition(0, 0);

                            if (URLUtil.isValidUrl(activity.completePerma)) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                browserIntent.setData(Uri.parse(activity.completePerma));
                                Intent chooserIntent = Intent.createChooser(browserIntent, activity.getResources().getString(R.string.chooser_title));
                                // Verify the original intent will resolve to at least one activity
                                if (browserIntent.resolveActivity(activity.getPackageManager()) != null) {
                                    activity.startActivity(chooserIntent);
                                } else {
                                    activity.startActivity(browserIntent);
                                }
                            } else {
                                intent = new Intent(activity, StartActivity.class);
                                intent.putExtra("white", "1");
                                activity.startActivity(intent);
                            }
                        }

                        // postID is replaced by the server's id; favourites, comments and the
                        // "read" marker all use this value afterwards.
                        activity.postID = j.getString("id");

                        // isPage can only be raised to "1" here, never cleared.
                        if (j.getString("isPage").equals("1")) {
                            activity.isPage = "1";
                        }
                        // Content, loader and toolbar visibility are set again in case they were
                        // changed while loading.
                        ScrollView content = (ScrollView) activity.findViewById(R.id.supercontent);
                        ProgressBar prog = (ProgressBar) activity.findViewById(R.id.superload);
                        content.setVisibility(View.VISIBLE);
                        prog.setVisibility(View.GONE);
                        activity.toolbar.setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.chargement).setVisibility(View.GONE);
                        TextView texte = (TextView) activity.findViewById(R.id.texte);

                        LinearLayout biobox = (LinearLayout) activity.findViewById(R.id.biobox);
                        TextView bio_name = (TextView) activity.findViewById(R.id.bioname);
                        TextView bio_content = (TextView) activity.findViewById(R.id.biocontent);
                        final TextView bio_url = (TextView) activity.findViewById(R.id.biourl);
                        // A bio is shown only when the JSON has one, the "bio" preference is "1"
                        // and the item is a post. The "bio" field is itself a JSON string with its
                        // own "data" array, and only its first entry is used, and only if both
                        // name and description are non-empty.
                        if (!j.getString("bio").equals("") && activity.custom.GetPref("bio").equals("1") && !activity.isPage.equals("1")) {
                            JSONObject obj = new JSONObject(j.getString("bio"));
                            JSONArray contacts3 = obj.getJSONArray("data");
                            if (contacts3.length() > 0) {
                                for (int ij = 0; ij < contacts3.length(); ij++) {
                                    JSONObject c3 = contacts3.getJSONObject(ij);
                                    if (ij == 0) {
                                        if (!c3.getString("name").equals("") && !c3.getString("description").equals("")) {
                                            biobox.setVisibility(View.VISIBLE);

                                            bio_name.setText(c3.getString("name"));

                                            if (!c3.getString("url").equals("")) {
                                                bio_url.setText(c3.getString("url"));
                                                // The URL is read back from the view on click and
                                                // opened only if URLUtil calls it valid.
                                                bio_url.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        String url = bio_url.getText().toString();
                                                        if (URLUtil.isValidUrl(url)) {
                                                            Intent broswerIntent = new Intent(Intent.ACTION_VIEW);
                                                            broswerIntent.setData(Uri.parse(url));
                                                            activity.startActivity(broswerIntent);
                                                        }
                                                    }
                                                });
                                            }

                                            // The description is rendered as HTML with list-tag
                                            // support, and its links become clickable in the
                                            // accent colour.
                                            bio_content.setText(Html.fromHtml(c3.getString("description"), null, new ListTagHandler()));
                                            bio_content.setMovementMethod(LinkMovementMethod.getInstance());
                                            bio_content.setLinkTextColor(Color.parseColor(activity.colorAccent));
                                        }
                                    }
                                }
                            }
                        }

                        // The share text is the title, a space, then the permalink, read from the
                        // captured JSON object j at click time.
                        activity.buttonShare.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);

                                try {
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, j.getString("titre") + " " + j.getString("permalink"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.to_read));

                                sendIntent.setType("text/plain");
                                activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.partager)));
                            }
                        });

                        // Comments take part only when the post has comments open and the app's
                        // "commentaire" preference is "1"; otherwise the count and the comment
                        // button are hidden.
                        if (j.getString("commentopen").equals("1") && activity.custom.GetPref("commentaire").equals("1")) {
                            // Commentaires
                            activity.bulleCommentaires = true;
                            activity.commentaireCount.setText(j.getString("commentaire_count"));
                            if (activity.commentaireCount.getText().equals("0")) {
                                activity.commentaireCount.setVisibility(View.GONE);
                            }
                        } else {
                            activity.commentaireCount.setVisibility(View.GONE);
                            activity.ButtonSendFeedback.setVisibility(View.GONE);
                        }
                        TextView aprestitre = (TextView) activity.findViewById(R.id.titre);
                        ImageView I = (ImageView) activity.findViewById(R.id.image);
                        // The image getter loads images referenced in the HTML into this TextView.
                        URLImageParser p = new URLImageParser(texte, activity.json_activity.getApplicationContext());
                        // Renders the body with inline images and list support before the quote
                        // spans are restyled below.
                        texte.setText(Html.fromHtml(j.getString("texte"), p, new ListTagHandler()));

                        // Replace quote spans with the custom quote style
                        SpannableString spannableString = new SpannableString(texte.getText());
                        // Each QuoteSpan is replaced by a CustomQuoteSpan (white or black
                        // background for day or night mode, accent-coloured bar) plus a monospace
                        // typeface over the same range and flags.
                        QuoteSpan[] spans = spannableString.getSpans(0, spannableString.length(), QuoteSpan.class);
                        for (QuoteSpan span : spans) {
                            int start = spannableString.getSpanStart(span);
                            int end = spannableString.getSpanEnd(span);
                            int flags = spannableString.getSpanFlags(span);
                            String COLOR = "#FFFFFF";
                            if (activity.custom.Read("NIGHTMODE") == 1) {
                                COLOR = "#000000";
                            }
                            spannableString.removeSpan(span);
                            spannableString.setSpan(new CustomQuoteSpan(Color.parseColor(COLOR), Color.parseColor(activity.colorAccent)), start, end, flags);
                            spannableString.setSpan(new TypefaceSpan("monospace"), start, end, flags);
                        }

                        // Relative links are made absolute and the text gets LinkMovementMethod so
                        // links can be tapped.
                        texte.setText(activity.correctLinkPaths((Spanned) spannableString));
                        texte.setMovementMethod(LinkMovementMethod.getInstance());
                        texte.setLinkTextColor(Color.parseColor(activity.colorAccent));

                        // The title from JSON is used only when no title was preloaded from the
                        // intent.
                        if (!activity.titreLoaded) {
                            aprestitre.setText(j.getString("titre"));
                        }

                        activity.ilya.setText(j.getString("info"));

                        TextView info_name = (TextView) activity.findViewById(R.id.authorname);
                        info_name.setText(j.getString("info_name"));
                        ImageView info_avatar = (ImageView) activity.findViewById(R.id.trombine);
                        // Without an avatar the image is hidden and the info and name lines get 34
                        // px left padding instead.
                        if (j.getString("info_avatar").equals("")) {
                            info_avatar.setVisibility(View.GONE);
                            activity.ilya.setPadding(34, 5, 20, 7);
                            info_name.setPadding(34, 5, 20, 4);
                        } else {
                            info_avatar.setVisibility(View.VISIBLE);
                            new ImageLoader(activity.json_activity.getApplicationContext()).DisplayImageRound(j.getString("info_avatar"), info_avatar);
                        }

                        // For pages every action control and both hide_me views are hidden.
                        View hide1 = activity.findViewById(R.id.hide_me_1);
                        if (activity.isPage.equals("1")) {
                            activity.box_bouton.setVisibility(View.GONE);
                            activity.commentaireCount.setVisibility(View.GONE);
                            activity.ButtonSendFeedback.setVisibility(View.GONE);
                            activity.buttonAddFavori.setVisibility(View.GONE);
                            activity.buttonShare.setVisibility(View.GONE);
                            activity.buttonSilent.setVisibility(View.GONE);
                            hide1.setVisibility(View.GONE);
                            activity.findViewById(R.id.hide_me_2).setVisibility(View.GONE);
                        }
                        // No header image: the container is hidden and the title becomes the
                        // coloured banner, as in onCreate. With an image that was not preloaded,
                        // it is loaded now and the title gets the plain white (black at night)
                        // style with the toolbar shadow; a preloaded image keeps the layout
                        // onCreate chose.
                        if (j.getString("image").equals("")) {
                            activity.imgContainer.setVisibility(View.GONE);
                            aprestitre.setPadding(activity.paddingDPI, activity.getStatusBarHeight() + 64, activity.paddingDPI, 64);
                            aprestitre.setBackgroundColor(Color.parseColor(activity.colorPrimaire));
                            aprestitre.setTextColor(Color.parseColor("#ffffff"));
                            activity.findViewById(R.id.shadow_tool).setVisibility(View.GONE);
                            if (!activity.isPage.equals("1")) {
                                activity.findViewById(R.id.spacerauthor).setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (!activity.imageLoaded) {
                                new ImageLoader(activity.json_activity.getApplicationContext()).DisplayImage(j.getString("image"), I);
                                activity.imgContainer.setVisibility(View.VISIBLE);
                                aprestitre.setPadding(activity.paddingDPI, 48, activity.paddingDPI, 36);
                                aprestitre.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                aprestitre.setTextColor(Color.parseColor("#000000"));
                                if (activity.custom.Read("NIGHTMODE") == 1) {
                                    aprestitre.setBackgroundColor(Color.parseColor("#000000"));
                                    aprestitre.setTextColor(Color.parseColor("#FFFFFF"));
                                }
                                activity.findViewById(R.id.shadow_tool).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.spacerauthor).setVisibility(View.GONE);
                            }
                        }
                        // For posts the two hide_me views are shown once loading is done.
                        if (!activity.isPage.equals("1")) {
                            hide1.setVisibility(View.VISIBLE);
                            activity.findViewById(R.id.hide_me_2).setVisibility(View.VISIBLE);
                        }

                        // Whichever branch runs, titleToolbar ends up as the app name, and that is
                        // the title onScrollChanged sets when the toolbar comes back; savedCat
                        // keeps the category for home-up.
                        if (activity.toolbar != null) {
                            if (activity.isPage.equals("1")) {
                                activity.titleToolbar = j.getString("titre");
                            } else {
                                activity.titleToolbar = j.getString("cat");
                            }
                            activity.titleToolbar = activity.getString(R.string.app_name);
                            activity.savedCat = j.getString("cat");
                            // tracker is non-null here because onCreate created it under the same
                            // "ua" condition.
                            if (!activity.custom.GetPref("ua").equals("")) {
                                tracker.setScreenName(j.getString("titre"));
                                tracker.send(new HitBuilders.ScreenViewBuilder().build());
                            }

                        }

                        // Like "bio", "similaire" is a JSON string with its own "data" array; each
                        // entry becomes one card appended to the similar list.
                        if (!j.getString("similaire").equals("")) {
                            JSONObject obj = new JSONObject(j.getString("similaire"));
                            JSONArray contacts2 = obj.getJSONArray("data");
                            LinearLayout similairebibox_less = (LinearLayout) activity.findViewById(R.id.similairebibox_list);
                            int iSim = 0;
                            for (iSim = 0; iSim < contacts2.length(); iSim++) {
                                JSONObject c2 = contacts2.getJSONObject(iSim);

                                int margin = 0;
                                View viewItem;
                                // TYPE_DE_VUE 1 uses the compact card with no gap; otherwise the
                                // full card with a 20 px bottom margin.
                                if (activity.custom.Read("TYPE_DE_VUE") == 1) {
                                    viewItem = activity.getLayoutInflater().inflate(R.layout.item_compact, null);
                                } else {
                                    viewItem = activity.getLayoutInflater().inflate(R.layout.item, null);
                                    margin = 20;
                                }

                                // The card is added before its layout params are read, because an
                                // inflated view with no parent has none, and adding it to the
                                // LinearLayout gives it LinearLayout params.
                                similairebibox_less.addView(viewItem);
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewItem.getLayoutParams();
                                params.setMargins(0, 0, 0, margin);
                                viewItem.setLayoutParams(params);

                                TextView title_article = (TextView) viewItem.findViewById(R.id.titre);
                                TextView excerpt_article = (TextView) viewItem.findViewById(R.id.texte);
                                ImageView image_article = (ImageView) viewItem.findViewById(R.id.image);

                                title_article.setText(c2.getString("titre"));
                                // The image URL is kept in the title's tag so the card's click
                                // handler can pass it on as preloadImage.
                                title_article.setTag(c2.getString("image"));
                                excerpt_article.setText(c2.getString("excerpt"));

                                // An empty or single-space image URL hides the card's no_image
                                // container.
                                if (!c2.getString("image").equals("") && !c2.getString("image").equals(" ")) {
                                    new ImageLoader(activity.json_activity.getApplicationContext()).DisplayImage(c2.getString("image"), image_article);
                                } else {
                                    View PICTO = (RelativeLayout) viewItem.findViewById(R.id.no_image);
                                    PICTO.setVisibility(View.GONE);
                                }

                                ImageView ImageFAV = (ImageView) viewItem.findViewById(R.id.favorited);

                                // The card's star shows whether that post's "!id!" token is in
                                // FAVORIS.
                                if (activity.custom.GetPref("FAVORIS").contains("!" + c2.getString("postID") + "!")) {
                                    ImageFAV.setImageResource(R.drawable.fav_on);
                                } else {
                                    ImageFAV.setImageResource(R.drawable.starr);
                                }
                                ImageFAV.setTag(c2.getString("postID"));
                                ImageFAV.setClickable(true);
                                // Same token toggle as ajouterFavori, keyed by the post id stored
                                // in the star's tag, with the icon set from the re-read
                                // preference.
                                ImageFAV.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        String POST_ID = "!" + v.getTag() + "!";
                                        String FAVORI = activity.custom.GetPref("FAVORIS");
                                        FAVORI = FAVORI.replace(POST_ID, "");

                                        if (!activity.custom.GetPref("FAVORIS").contains(POST_ID)) {
                                            activity.custom.SavePref("FAVORIS", FAVORI + POST_ID);
                                        } else {
                                            activity.custom.SavePref("FAVORIS", FAVORI);
                                        }
                                        if (activity.custom.GetPref("FAVORIS").contains(POST_ID)) {
                                            ((ImageView) v).setImageResource(R.drawable.fav_on);
                                        } else {
                                            ((ImageView) v).setImageResource(R.drawable.starr);
                                        }
                                    }
                                });

                                String postID = c2.getString("postID");
                                viewItem.setTag(postID);
                                // Opening a similar post starts a new ReadActivity with CLEAR_TOP
                                // and passes the card's title and image URL as preloads, so they
                                // appear before the request returns.
                                viewItem.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String postID = (String) v.getTag();
                                        TextView title = (TextView) v.findViewById(R.id.titre);

                                        Intent intent = new Intent(activity, ReadActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("ID", postID);
                                        intent.putExtra("preloadTitre", title.getText().toString());
                                        intent.putExtra("preloadImage", title.getTag().toString());
                                        activity.startActivity(intent);
                                    }
                                });

                                // In night mode the card's icon and star are tinted white.
                                if (activity.custom.Read("NIGHTMODE") == 1) {
                                    ((ImageView) viewItem.findViewById(R.id.imageView)).setColorFilter(Color.WHITE);
                                    ImageFAV.setColorFilter(Color.WHITE);
                                }
                            }
                            // After the loop iSim equals the number of cards, so the block is
                            // shown, and its height counted in onScrollChanged, only when at least
                            // one was added.
                            if (iSim > 0) {
                                similairebibox_less.setVisibility(View.VISIBLE);
                                activity.similaireLayout = similairebibox_less;
                            }
                        }

                        // The category id doubles as the EXCLUDE_CAT token and as the key for the
                        // drawer match below.
                        activity.mainCatId = j.getString("catID");
                        /* Si une categorie existe selectione sa dans le menu */

                        if (!activity.custom.GetPref("pageAsHome").equals(activity.postID)) {
                            // Unless this post is the home page, the highlight is recomputed: -100
                            // matches no fixed row, then each "cat" entry equal to catID or "page"
                            // entry equal to postID overwrites it, so the last match wins.
                            // Example: types ["cat","page"], ids [7, 40], catID "7", postID "40"
                            // gives currentitem 1.
                            activity.custom.Write("currentitem", -100);
                            int[] MENU_ID = activity.custom.ReadIntArray("MENU_ID");
                            String[] MENU_TYPE = activity.custom.ReadStringArray("MENU_TYPE");
                            for (int i2 = 0; i2 < MENU_ID.length; i2++) {
                                // The numeric comparison uses Integer.parseInt, so mainCatId and
                                // postID must be integer strings here.
                                if (MENU_TYPE[i2].equals("cat") && !activity.mainCatId.equals("")) {
                                    if (MENU_ID[i2] == Integer.parseInt(activity.mainCatId)) {
                                        activity.custom.Write("currentitem", i2);
                                    }
                                } else if (MENU_TYPE[i2].equals("page")) {
                                    if (MENU_ID[i2] == Integer.parseInt(activity.postID)) {
                                        activity.custom.Write("currentitem", i2);
                                    }
                                }
                            }
                            activity.clearMenuItem();
                        }

                        // mainCat names the category in the mute Toasts.
                        activity.mainCat = j.getString("cat");

                        // The mute icon and isMuted are set from whether the category's token is
                        // in EXCLUDE_CAT, which is what modeSilence toggles afterwards.
                        if (activity.custom.GetPref("EXCLUDE_CAT").contains("!" + activity.mainCatId + "!")) {
                            activity.buttonSilent.setImageResource(R.drawable.stream_offg);
                            activity.isMuted = true;
                        } else {
                            activity.buttonSilent.setImageResource(R.drawable.stream_ong);
                            activity.isMuted = false;
                        }

                        // Likewise the favourite icon and isFaved follow FAVORIS for the server's
                        // postID.
                        if (activity.custom.GetPref("FAVORIS").contains("!" + activity.postID + "!")) {
                            activity.buttonAddFavori.setImageResource(R.drawable.fav_on);
                            activity.isFaved = true;
                        } else {
                            activity.buttonAddFavori.setImageResource(R.drawable.starr);
                            activity.isFaved = false;
                        }

                        if (activity.toolbar != null) {
                            activity.toolbar.setSubtitle(j.getString("cat"));
                        }

                        // SEOTitle being non-null is what tells onStop that an indexing view was
                        // started.
                        activity.SEOTitle = j.getString("titre");
                        activity.permalink = j.getString("permalink");
                        activity.WEB_URL = Uri.parse(j.getString("permalink"));
                        activity.APP_URI = Uri.parse("android-app://" + activity.getPackageName() + "/http/" + j.getString("permalink").replace("http://", "").replace("https://", ""));
                        // The client is connected just before the view action starts; onStop ends
                        // the action and disconnects.
                        activity.mClient.connect();
                        Action viewAction = Action.newAction(Action.TYPE_VIEW, activity.SEOTitle, activity.WEB_URL, activity.APP_URI);
                        AppIndex.AppIndexApi.start(activity.mClient, viewAction);

                        // Pub
                        AdView mAdView_top;
                        // Both views are built on every load, but each is only configured and
                        // added when its ad unit id is set.
                        AdView mAdView_bottom;

                        // Instanciation des pubs
                        mAdView_top = new AdView(activity.json_activity);
                        mAdView_bottom = new AdView(activity.json_activity);

                        String admob_t = activity.custom.GetPref("admob_t");
                        String admob_b = activity.custom.GetPref("admob_b");

                        // Top and bottom ads are medium rectangles placed in their own containers,
                        // which stay hidden when their id is empty.
                        if (!admob_t.equals("") || !admob_b.equals("")) {
                            // Top Ad
                            if (!admob_t.equals("")) {
                                mAdView_top.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
                                mAdView_top.setAdUnitId(admob_t);
                                mAdView_top.loadAd(new AdRequest.Builder().build());
                                activity.findViewById(R.id.adView_top).setVisibility(View.VISIBLE);
                                ((LinearLayout) activity.findViewById(R.id.adView_top)).addView(mAdView_top);
                            }
                            // Bottom Ad
                            if (!admob_b.equals("")) {
                                mAdView_bottom.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
                                mAdView_bottom.setAdUnitId(admob_b);
                                mAdView_bottom.loadAd(new AdRequest.Builder().build());
                                activity.findViewById(R.id.adView_bottom).setVisibility(View.VISIBLE);
                                ((LinearLayout) activity.findViewById(R.id.adView_bottom)).addView(mAdView_bottom);
                            }
                        }

                        // For posts the button box is shown, the comment controls only when
                        // comments are allowed, and the count bubble is hidden when it reads "0".
                        // Afterwards the final "currentitem" is copied into resetMenu for
                        // onResume, and "read" plus postID is written as 0.
                        if (!activity.isPage.equals("1")) {
                            activity.box_bouton.setVisibility(View.VISIBLE);
                            if (activity.bulleCommentaires) {
                                activity.commentaireCount.setVisibility(View.VISIBLE);
                                if (activity.commentaireCount.getText().equals("0")) {
                                    activity.commentaireCount.setVisibility(View.GONE);
                                }
                                activity.ButtonSendFeedback.setVisibility(View.VISIBLE);
                            }
                            activity.buttonAddFavori.setVisibility(View.VISIBLE);
                            activity.buttonShare.setVisibility(View.VISIBLE);
                            activity.buttonSilent.setVisibility(View.VISIBLE);
                        }

                        /* UPDATE MENU */
                        activity.resetMenu = activity.custom.Read("currentitem");
                        /* UPDATE READ ARRAY */
                        activity.custom.Write("read" + activity.postID, 0);
                    }
                } catch (JSONException e) {
                    // A parse error only prints its stack trace, so views filled before it stay as
                    // they are.
                    e.printStackTrace();
                }
            }
        }
    }

    /*
     * Menu bas avec notifications.
     * */
    public void sendFeedback(View button) {
        // Opens the comment screen for postID, which is the server's id once LoadData has run.
        Intent intent3 = new Intent(ReadActivity.this, CommentReadActivity.class);
        intent3.putExtra("ID", postID);
        startActivity(intent3);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Binds the search action to SearchableActivity and makes the toolbar fully opaque (with a
        // coloured status bar) as soon as search is opened, since it may be transparent over the
        // image. A configured featured item is added as menu id 200 with an icon looked up by
        // drawable name.
        getMenuInflater().inflate(R.menu.menu_read, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, SearchableActivity.class)));
        searchView.setQueryHint(getString(R.string.hint));
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                if (toolbar != null) {
                    toolbar.setVisibility(View.VISIBLE);
                    toolbar.getBackground().setAlpha(255);
                    if (Build.VERSION.SDK_INT >= 21) {
                        getWindow().setStatusBarColor(Color.parseColor(colorStatus));
                    }
                }
            }
        });

        String feat_form = custom.GetPref("feat_form");
        String feat_form_icon = custom.GetPref("feat_form_icon");

        if (!feat_form.equals("")) {
            int stars_id = json_activity.getResources().getIdentifier(feat_form_icon, "drawable", json_activity.getPackageName());
            menu.add(0, 200, 0, "").setIcon(stars_id).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            // The added item's icon is tinted white with SRC_ATOP so it matches the toolbar.
            menu.getItem(3).getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled id falls through to return true; unknown ids go to the superclass.
        boolean b = true;
        int itemThatWasClickedId = item.getItemId();
        if (itemThatWasClickedId == R.id.menu_open_browser) {
            // The permalink opens in a browser only if it is a valid URL; the chooser is used when
            // some app can resolve it, and otherwise a Toast reports that it can't be opened.
            if (URLUtil.isValidUrl(permalink)) {
                Intent openInBrowserIntent = new Intent(Intent.ACTION_VIEW);
                openInBrowserIntent.setData(Uri.parse(permalink));
                Intent chooserIntent = Intent.createChooser(openInBrowserIntent, getResources().getString(R.string.chooser_title));
                // Verify the original intent will resolve to at least one activity
                if (openInBrowserIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(chooserIntent);
                } else {
                    startActivity(openInBrowserIntent);
                }
            } else {
                Toast.makeText(this, getString(R.string.open_impossible), Toast.LENGTH_SHORT).show();
            }
        } else if (itemThatWasClickedId == R.id.about) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        } else if (itemThatWasClickedId == android.R.id.home) {
            // Home-up closes without animation. When the screen came from an SEO or external
            // launch and the category differs from thisisthetitle, StartActivity is reopened with
            // "white" and "catselect" set to that category.
            finish();
            overridePendingTransition(0, 0);
            if (!thisisthetitle.equals(savedCat) && (isSEO || isIntent)) {
                Intent intent = new Intent(this, StartActivity.class);
                intent.putExtra("white", "1");
                intent.putExtra("catselect", savedCat);
                startActivity(intent);
            }
        } else if (itemThatWasClickedId == 200) {
            // The featured item (id 200) is opened as a page, a form or a category by its
            // "feat_form_type"; for "cat" the "feat_form" value must be an integer string, and
            // other types do nothing.
            switch (custom.GetPref("feat_form_type")) {
                case "page":
                    Intent intent2 = new Intent(ReadActivity.this, ReadActivity.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent2.putExtra("ID", custom.GetPref("feat_form"));
                    intent2.putExtra("isPage", "1");
                    intent2.putExtra("preloadTitre", custom.GetPref("feat_form_title"));
                    startActivity(intent2);
                    break;
                case "form":
                    Intent intent3 = new Intent(ReadActivity.this, FormActivity.class);
                    intent3.putExtra("preloadTitre", custom.GetPref("feat_form_title"));
                    intent3.putExtra("ID", custom.GetPref("feat_form"));
                    startActivity(intent3);
                    break;
                case "cat":
                    Intent intent4 = new Intent(ReadActivity.this, StartActivity.class);
                    intent4.putExtra("PAGE_ID", Integer.parseInt(custom.GetPref("feat_form")));
                    startActivity(intent4);
                    break;
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return b;
    }


    @Override
    public void onPause() {
        // Saves the toolbar's translation and visibility left by onScrollChanged so onResume can
        // restore them.
        super.onPause();

        staticY = toolbar.getTranslationY();
        staticVisibility = (toolbar.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the saved background alpha and makes the status bar transparent (alpha 0) or
        // the theme colour (alpha 255), matching where the scroll left the toolbar.
        toolbar.getBackground().setAlpha(staticOpacity);
        if (Build.VERSION.SDK_INT >= 21) {
            if (staticOpacity == 0) {
                getWindow().setStatusBarColor(0);
            } else {
                getWindow().setStatusBarColor(Color.parseColor(colorStatus));
            }
        }
        toolbar.setTranslationY(staticY);
        if (staticVisibility) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }

        // After a comment or feed screen, the activity is restarted from its own intent, with
        // NEW_TASK | CLEAR_TASK clearing the old task so the content is reloaded.
        if (needReload) {
            needReload = false;
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
            startActivity(intent);
        }

        // Puts back the drawer row LoadData matched, since other screens may have changed
        // "currentitem" meanwhile, then repaints.
        if (resetMenu != -1000) {
            custom.Write("currentitem", resetMenu);
        }
        clearMenuItem();
    }

    @Override
    public void onScrollChanged(int dx, int dy) {
        // Drives the collapsing header: a parallax image, a toolbar whose alpha fades in once the
        // image is passed, then a toolbar that follows the content off screen and reappears on
        // upward scroll, with everything pinned visible near the end of the text.
        int scrollY = mScrollView.getScrollY();
        int similaireBloc = 0;
        if (similaireLayout != null) {
            similaireBloc = similaireLayout.getHeight();
        }
        // texteFin is the content height minus two viewport heights minus the similar block; past
        // it the reader is close to the end of the article text.
        int texteFin = mScrollView.getChildAt(0).getHeight() - (mScrollView.getHeight() * 2) - similaireBloc;
        /**Initialisation des variables**/
        int diff_translucent = 0;
        // diff is the scroll distance before the toolbar covers the bottom of the image, i.e.
        // image height minus toolbar height, and on API 21+ also minus the status bar height when
        // the image container has a height.
        int tmp = toolbar.getHeight(); // get bar height in pixels
        int diff = imgContainer.getHeight() - tmp;

        if (Build.VERSION.SDK_INT >= 21) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0 && imgContainer.getHeight() > 0) {
                diff_translucent = getResources().getDimensionPixelSize(resourceId);
            }
            diff -= diff_translucent;
        }
        // The pinning point lies one sixth of the viewport before texteFin.
        int decalZoneLimit = texteFin - (mScrollView.getHeight() / 2 / 3);

        int rangeMin = 0;
        int rangeMax = diff;
        // rangeMax is kept at least 1, so the alpha rate below never divides by zero when the
        // image is shorter than the toolbar or hidden.
        if (rangeMax < 1) {
            rangeMax = 1;
        }

        int y = scrollY;
        int floatY = (int) y;
        float parralax = floatY;
        // The image moves down at 30% of the scroll, so it scrolls away more slowly than the text.
        imgContainer.setTranslationY(parralax * 0.3f);

        double yScroll = y - (rangeMax - rangeMin);
        double rate = (255 / (double) rangeMax);
        // Alpha climbs ten times faster than the image range, then is clamped to 0..255. Example:
        // rangeMax 500 gives a rate of 0.51; y 510 gives 10 × 0.51 × 10 = 51, y 525 gives 127.5,
        // and from y 550 the toolbar is fully opaque.
        double alpha = yScroll * rate * 10; // MAIN ALPHA

        if (alpha > 255) {
            alpha = 255;
        } else if (alpha < 0) {
            alpha = 0;
        }

        float ALPHA = (float) alpha;
        // The toolbar shadow fades out as the toolbar background fades in.
        findViewById(R.id.shadow_tool).setAlpha(255 - ALPHA);
        toolbar.getBackground().setAlpha((int) alpha);

        // While still above the end of the image, the status bar stays transparent and
        // staticOpacity is 0 for onResume.
        if (y < rangeMax) {
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(0);
            }
            int a = 0;
            staticOpacity = a; //ALPHA 0
        }

        // Scrolled past the text and viewport: decalZoneLimit becomes very large and the pin is
        // released, so the toolbar follows the scroll again.
        if (y > (texteFin + mScrollView.getHeight())) {
            decalZoneLimit = (decalZoneLimit + similaireBloc) * 99;
            toujoursvisible = false;
        }

        // Before the pinning zone, an opaque toolbar is moved up by the scroll beyond rangeMax
        // (and the status bar on API 21+), so it appears pushed off by the content. Once it is
        // fully off (-toolbar height) it is snapped there and startAnimate turns on auto-hide.
        if (y < decalZoneLimit && !toujoursvisible) {
            if (Build.VERSION.SDK_INT >= 21) {
                if (toolbar.getTranslationY() > -tmp && ALPHA == 255 && !startAnimate) {
                    if (y - rangeMax - diff_translucent > 0) {
                        toolbar.setTranslationY(-(y - rangeMax - diff_translucent));
                    }
                }
            } else {
                if (toolbar.getTranslationY() > -tmp && ALPHA == 255 && !startAnimate) {
                    toolbar.setTranslationY(-(y - rangeMax));
                }
            }
            if (toolbar.getTranslationY() <= -tmp && !startAnimate && ALPHA == 255) {
                startAnimate = true;
                toolbar.setTranslationY(-tmp);
            }
        }

        // Scrolling back into the fade zone turns auto-hide off and resets the visible state.
        if (ALPHA < 255 && startAnimate) {
            startAnimate = false;
            controlsVisible = true;
            scrolledDistance = 0;
        }

        // Above the end of the image the toolbar always sits at its normal position.
        if (y < rangeMax) {
            toolbar.setTranslationY(0f);
            toujoursvisible = false;
        }

        // Inside the pinning zone, auto-hide is turned off and toujoursvisible set; if the
        // controls were hidden, the toolbar (opaque, titled, coloured status bar) and the button
        // box slide back in.
        if (y > decalZoneLimit) {
            toujoursvisible = true;
            startAnimate = false;

            isFABOpen = false;
            if (!controlsVisible) {
                toolbar.setTitle(titleToolbar); // Title
                toolbar.getBackground().setAlpha(255);
                if (Build.VERSION.SDK_INT >= 21) {
                    getWindow().setStatusBarColor(Color.parseColor(colorStatus));
                }
                staticOpacity = 255;

                toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));

                isFABOpen = false;
                box_bouton.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();

                controlsVisible = true;
                scrolledDistance = 0;
            }
        }

        // Auto-hide mode: scrolling down more than 20 px while visible slides the toolbar and
        // button box away and collapses the fan; scrolling up more than 20 px while hidden brings
        // both back.
        if (startAnimate) {
            if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
                // The button box moves down by its bottom margin plus its height, which takes it
                // fully off the bottom edge.
                toolbar.animate().translationY(-tmp).setInterpolator(new AccelerateInterpolator(2));

                /**
                 * MASQUE
                 **/
                // Toolbar hide
                int bottomMarginToolbar = ((RelativeLayout.LayoutParams) box_bouton.getLayoutParams()).bottomMargin;

                // The fan buttons are hidden and returned to translation 0, which is the closed
                // state showBubbles checks.
                isFABOpen = true;

                imageButton.setImageResource(R.drawable.open_menu);
                buttonAddFavori.setVisibility(View.GONE);
                buttonAddFavori.animate().translationY(0).setInterpolator(new AccelerateInterpolator(1)).start();
                buttonShare.setVisibility(View.GONE);
                buttonShare.animate().translationY(0).setInterpolator(new AccelerateInterpolator(1)).start();
                buttonSilent.setVisibility(View.GONE);
                buttonSilent.animate().translationY(0).setInterpolator(new AccelerateInterpolator(1)).start();
                box_bouton.animate().translationY(bottomMarginToolbar + (box_bouton.getHeight())).setInterpolator(new AccelerateInterpolator(2)).start();
                controlsVisible = false;
                scrolledDistance = 0;
                toujoursvisible = false;
            } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) { // Menu Up

                // Toolbar show
                toolbar.setTitle(titleToolbar);
                toolbar.getBackground().setAlpha(255);
                if (Build.VERSION.SDK_INT >= 21) {
                    getWindow().setStatusBarColor(Color.parseColor(colorStatus));
                }
                staticOpacity = 255;
                toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));

                isFABOpen = false;
                box_bouton.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();

                controlsVisible = true;
                scrolledDistance = 0;
            }

            // Only scroll in the direction that would change the state is summed, so a reversal
            // must cover the full threshold on its own.
            if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
                scrolledDistance += dy;
            }
        }
    }

    @Override
    public void onStop() {
        // The indexing action ends, and the client disconnects, only if LoadData started them.
        if (SEOTitle != null) {
            Action viewAction = Action.newAction(Action.TYPE_VIEW, SEOTitle, WEB_URL, APP_URI);
            AppIndex.AppIndexApi.end(mClient, viewAction);
            mClient.disconnect();
        }
        super.onStop();
    }

    public void openCommentForm(View button) {
        // needReload makes onResume rebuild this screen after HideActivity returns; the settings
        // row is flashed as highlighted.
        needReload = true;
        Intent intent3 = new Intent(ReadActivity.this, HideActivity.class);
        startActivity(intent3);
        clearMenuSetting();
    }

    public void ouvrirFlux(View button) {
        // Same as openCommentForm, but repaints the drawer first.
        clearMenuItem();

        needReload = true;
        Intent intent3 = new Intent(ReadActivity.this, HideActivity.class);
        startActivity(intent3);
        clearMenuSetting();
    }

    public void showBubbles(View mainButton) {
        // Toggles the fan of favourite, share and silent buttons (plus the comment button when
        // allowed). A favourite button at translation 0 means the fan is closed, so this click
        // opens it.
        if (ButtonSendFeedback != null && buttonAddFavori != null && buttonSilent != null && buttonShare != null && box_bouton != null) {
            isFABOpen = buttonAddFavori.getTranslationY() == 0;
            if (isFABOpen) {
                if (bulleCommentaires) {
                    if (!commentaireCount.getText().equals("0")) {
                        commentaireCount.setVisibility(View.VISIBLE);
                    }
                    ButtonSendFeedback.setVisibility(View.VISIBLE);
                }
                buttonAddFavori.setVisibility(View.VISIBLE);
                buttonShare.setVisibility(View.VISIBLE);
                buttonSilent.setVisibility(View.VISIBLE);
            }

            // Picto menu
            int ressid = (!isFABOpen) ? R.drawable.open_menu : R.drawable.closemenu;
            ((ImageButton) mainButton).setImageResource(ressid);

            // partage
            int offset = 0;
            // Each button rises above the previous one: share goes to half the box height minus
            // 10, plus its own height plus 15; each next button adds its height plus 15. Example:
            // a 120 px box and 100 px buttons give share -165, favourite -280 and silent -395 px.
            offset += (box_bouton.getHeight() / 2) - 10;
            offset += buttonShare.getHeight() + 15;
            if (isFABOpen) {
                buttonShare.animate().translationY(-offset).setInterpolator(new AccelerateInterpolator(3)).start();
            } else {
                buttonShare.animate().translationY(0).setInterpolator(new AccelerateInterpolator(3)).start();
            }
            // favoris
            offset += buttonAddFavori.getHeight() + 15;
            if (isFABOpen) {
                buttonAddFavori.animate().translationY(-offset).setInterpolator(new AccelerateInterpolator(4)).start();
            } else {
                buttonAddFavori.animate().translationY(0).setInterpolator(new AccelerateInterpolator(4)).start();
            }
            // silent
            offset += buttonSilent.getHeight() + 15;
            if (isFABOpen) {
                buttonSilent.animate().translationY(-offset).setInterpolator(new AccelerateInterpolator(5)).start();
            } else {
                buttonSilent.animate().translationY(0).setInterpolator(new AccelerateInterpolator(5)).start();
            }
            // On closing, the buttons are hidden at once rather than after their slide back to 0
            // ends.
            if (!isFABOpen) {
                buttonAddFavori.setVisibility(View.GONE);
                buttonShare.setVisibility(View.GONE);
                buttonSilent.setVisibility(View.GONE);
            }
        }
    }
}

/*
 * Shows a scrolling list of posts loaded as JSON from the site, with a side drawer that switches
 * the list between menu categories or opens pages, forms and other screens. onCreate applies the
 * stored theme before inflating the layout, builds the drawer from the MENU_TITLE, MENU_TYPE and
 * MENU_ID arrays, and starts a LoadData task for the current url. LoadData fetches off the main
 * thread and, in onPostExecute, fills the shared categoryList that LazyAdapter and
 * EndlessScrollListener also use. The stored "currentitem" value records which drawer row is
 * selected; clearMenuItem repaints the rows from it, and onResume writes back the value recorded
 * at the end of onCreate.
 */
package ninja.wpapp.wordpress;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ninja.wpapp.actusoins.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deprecation warnings are silenced for the whole class, which calls Drawer.setDrawerListener and
 * other older APIs.
 */
@SuppressWarnings("deprecation")
public class ListActivity extends AppCompatActivity {

	/**
	 * Post list view; it is hidden while a category loads and shown again by LoadData once rows
	 * arrive.
	 */
	ListView list;

	/**
	 * Pull-to-refresh wrapper; its spinner is stopped by every path through
	 * LoadData.onPostExecute.
	 */
	SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Adapter over categoryList; its animate and lastPosition fields are reset before a load and
	 * animate is turned back on by resetAnimate.
	 */
	LazyAdapter lazyAdapter;
	DrawerLayout Drawer;

	/**
	 * Full-screen loading indicator shown while a category loads and hidden when LoadData
	 * finishes, whatever the result.
	 */
	ProgressBar superload;

	/**
	 * Rows shared by the list adapter, the scroll listener and LoadData; each map holds the keys
	 * id, titre, texte, image, cat, sticky and maxID.
	 */
	final ArrayList<HashMap<String, String>> categoryList = new ArrayList<>();
	// Analytics
	String ua = "";

	/**
	 * Static, so one tracker is shared by every instance; it is only created when ua is not empty,
	 * and every use is guarded by that same check.
	 */
	static Tracker tracker;
	/**
	 * Set by openCommentForm and ouvrirFlux so that the next onResume restarts the activity.
	 */
	private boolean needReload = false;

	/**
	 * -1000 marks "not yet recorded"; onCreate replaces it with the stored currentitem value.
	 */
	private int resetMenu = -1000;

	/**
	 * Toolbar background colour chosen by the theme switch in onCreate and applied in onResume.
	 */
	private String colorPrimaire;

	/**
	 * Accent colour chosen by the theme switch; it tints the home icon and the selected fixed
	 * drawer row.
	 */
	private String colorStatus;

	Custom custom;


	/**
	 * Drawer data: one group (the app name) whose children are the menu titles, both filled by
	 * prepareListData.
	 */
	private List listDataHeader;
	private HashMap listDataChild;
	private ExpandableListAdapter listAdapter;

	/**
	 * Always this activity; it is kept for resource lookups and for the background task's JSON
	 * parser.
	 */
	Activity json_activity;

	/**
	 * Passed to each LoadData when it is built; a pull-to-refresh sets it true, and later category
	 * loads also pass true.
	 */
	Boolean reset = false;

	/**
	 * Endpoint of the list now shown; it is replaced on a category click and reused by
	 * pull-to-refresh.
	 */
	public String url;

	/**
	 * Child position of the last category chosen; it stays 0 during onCreate.
	 */
	int itemmenugris = 0;

	/**
	 * Toolbar subtitle and analytics screen name, taken from the intent, from the url, or from the
	 * first menu title.
	 */
	private String thisisthetitle;

	/**
	 * Repaints the four fixed drawer rows (home, settings, favorites, subscriptions) in normal or
	 * night colours, then highlights the row whose code matches the stored currentitem: -99 home,
	 * -1 favorites, -2 subscriptions, -200 settings. Child positions (0 and up) match none of
	 * these, so after a category click all four rows stay plain.
	 */
	void clearMenuItem() {

		RelativeLayout homepageitem ;
		TextView hometext;
		ImageView homeicon;

		RelativeLayout favoriitem;
		TextView favtext;
		ImageView favicon;

		RelativeLayout abonitem;
		TextView abontext;
		ImageView abonicon;

		RelativeLayout settingitem;
		TextView settingtext;
		ImageView settingicon;
		settingitem = (RelativeLayout) findViewById(R.id.settingitem);
		settingicon = (ImageView) findViewById(R.id.settingicon);
		settingtext = (TextView) findViewById(R.id.settingtext);

		int getcurrentitem = custom.Read("currentitem");

		hometext = (TextView) findViewById(R.id.hometext);
		homeicon = (ImageView) findViewById(R.id.homeicon);
		homepageitem = (RelativeLayout) findViewById(R.id.homepageitem);

		favoriitem = (RelativeLayout) findViewById(R.id.favoriitem);
		favicon = (ImageView) findViewById(R.id.favicon);
		favtext = (TextView) findViewById(R.id.favtext);

		abonitem = (RelativeLayout) findViewById(R.id.aboitem);
		abonicon = (ImageView) findViewById(R.id.subicon);
		abontext = (TextView) findViewById(R.id.subtext);

		final String textcolor;
		final String backgroundcolor;
		final String selectcolor;

		backgroundcolor = "#FFFFFF";
		selectcolor = "#EEEEEE";
		textcolor = "#555555";

		// The expandable adapter is refreshed on each repaint, so the child rows are redrawn
		// together with the fixed rows.
		listAdapter.notifyDataSetChanged();


		String background = backgroundcolor;// normal
		String selected = selectcolor;// selected
		String text = textcolor; // text

		// Get NightMode
		int NightMode = custom.Read("NIGHTMODE");
		// Night mode replaces the three day colours: black background, dark grey selection, white
		// text.
		if (NightMode==1) { // If NightMode
			background = "#000000";// normal
			selected = "#191919";// selected
			text = "#FFFFFF";
		}

		homepageitem.setBackgroundColor(Color.parseColor(background));
		homeicon.setColorFilter(Color.parseColor(text));
		hometext.setTextColor(Color.parseColor(text));

		settingitem.setBackgroundColor(Color.parseColor(background));
		settingicon.setColorFilter(Color.parseColor(text));
		settingtext.setTextColor(Color.parseColor(text));

		favoriitem.setBackgroundColor(Color.parseColor(background));
		favicon.setColorFilter(Color.parseColor(text));
		favtext.setTextColor(Color.parseColor(text));

		abonitem.setBackgroundColor(Color.parseColor(background));
		abonicon.setColorFilter(Color.parseColor(text));
		abontext.setTextColor(Color.parseColor(text));

		// Only one fixed row can be selected; its background becomes the selection colour and its
		// icon and text take the theme accent.
		if (getcurrentitem == -99) {
			homepageitem.setBackgroundColor(Color.parseColor(selected));
			homeicon.setColorFilter(Color.parseColor(colorStatus));
			hometext.setTextColor(Color.parseColor(colorStatus));
		} else if (getcurrentitem == -1) {
			favoriitem.setBackgroundColor(Color.parseColor(selected));
			favicon.setColorFilter(Color.parseColor(colorStatus));
			favtext.setTextColor(Color.parseColor(colorStatus));
		} else if (getcurrentitem == -2) {
			abonitem.setBackgroundColor(Color.parseColor(selected));
			abonicon.setColorFilter(Color.parseColor(colorStatus));
			abontext.setTextColor(Color.parseColor(colorStatus));
		} else if (getcurrentitem == -200) {
			settingitem.setBackgroundColor(Color.parseColor(selected));
			settingicon.setColorFilter(Color.parseColor(colorStatus));
			settingtext.setTextColor(Color.parseColor(colorStatus));
		}

	}

	/**
	 * Briefly marks the settings row as selected: the current code is saved, -200 is written and
	 * the rows are repainted, then the saved code is written back after 400 ms. The rows are not
	 * repainted at that point, so the settings highlight stays until the next clearMenuItem call.
	 */
	private void clearMenuSetting(){
		// Get current
		final int currentMenuItem = custom.Read("currentitem");
		// Erase it
		custom.Write("currentitem", -200);
		// Update
		clearMenuItem();
		// Restore the current item after a short delay
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Rewrite
				custom.Write("currentitem", currentMenuItem);
			}
		}, 400);
	}


	/**
	 * Builds the single drawer group from the app name and the MENU_TITLE array, then sets the
	 * home row's text and icon from stored preferences and tints the fixed icons. It must run
	 * after setContentView, because it looks up views in the layout.
	 */
	private void prepareListData() {
		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, List<String>>();

		// Adding header data
		listDataHeader.add(getString(R.string.app_name));

		// Adding child data
		List<String> top250 = new ArrayList<>();


		// Child order follows MENU_TITLE, so a child position also indexes MENU_TYPE and MENU_ID
		// in the click listener.
		Collections.addAll(top250, custom.ReadStringArray("MENU_TITLE"));

		listDataChild.put(listDataHeader.get(0), top250); // Header, Child data

		TextView hometext = (TextView) findViewById(R.id.hometext);
		hometext.setText(custom.GetPref("pageashometitle"));

		String homeicon = custom.GetPref("pageashomeicon");
		// The preference holds a drawable name that is resolved at run time; getIdentifier returns
		// 0 when no drawable has that name.
		int resID = json_activity.getResources().getIdentifier(homeicon, "drawable", json_activity.getPackageName());
		ImageView homeimage = (ImageView) findViewById(R.id.homeicon);
		homeimage.setImageResource(resID);
		homeimage.setColorFilter(Color.parseColor(colorStatus));

		ImageView faviimage = (ImageView) findViewById(R.id.favicon);
		faviimage.setColorFilter(Color.parseColor("#fec615"));

		ImageView subiimage = (ImageView) findViewById(R.id.subicon);
		if(custom.Read("NIGHTMODE")==0) {
			subiimage.setColorFilter(Color.parseColor("#222222"));
		}else{
			subiimage.setColorFilter(Color.parseColor("#FFFFFF"));
		}

		ImageView settingsimage = (ImageView) findViewById(R.id.settingicon);
		if(custom.Read("NIGHTMODE")==0) {
			settingsimage.setColorFilter(Color.parseColor("#222222"));
		}else{
			settingsimage.setColorFilter(Color.parseColor("#FFFFFF"));
		}
	}

	/**
	 * Turns list animation back on 400 ms after a load finishes, so rows added during the load are
	 * not animated.
	 */
	void resetAnimate() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				lazyAdapter.animate = true;
			}
		}, 400);
	}

	/**
	 * Drawer click handler: marks subscriptions (-2) as selected and opens StartActivity with
	 * PAGE_ID -2; favoris and homepage below follow the same steps with -1 and with -99 and
	 * PAGE_ID 0.
	 */
	public void abonnements(final View v) {
		custom.Write("currentitem", -2);
		clearMenuItem();
		Intent i = new Intent(this, StartActivity.class);
		i.putExtra("PAGE_ID", -2);
		startActivity(i);
	}

	public void favoris(final View v) {
		custom.Write("currentitem", -1);
		clearMenuItem();
		Intent i = new Intent(this, StartActivity.class);
		i.putExtra("PAGE_ID", -1);
		startActivity(i);
	}

	public void homepage(View v) {
		custom.Write("currentitem", -99);
		clearMenuItem();
		Intent i = new Intent(this, StartActivity.class);
		i.putExtra("PAGE_ID", 0);
		startActivity(i);
	}

	/**
	 * Order matters: setTheme must run before setContentView, views are looked up only after it,
	 * and the adapter must exist before the first LoadData runs, because onPostExecute uses both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		json_activity = this;
		custom = new Custom((json_activity));
		Custom custom_ = new Custom(this);

		// Get current theme
		String theme = custom_.GetPref("theme");
		// Each theme name picks the two colours and a day or night style; any unknown name falls
		// through to the default blue theme.
		int NightMode = custom.Read("NIGHTMODE");

		// Return current theme
		switch(theme){
			case "vert":
					colorStatus = "#ff408540";
					colorPrimaire = "#4CAF50";
					if(NightMode==0)
						setTheme(R.style.AppTheme_dayy_Vert);
					else
						setTheme(R.style.AppTheme_night_Vert);
				break;
			case "rouge" :
					colorStatus = "#ffb83b30";
					colorPrimaire = "#F44336";
					if(NightMode==0)
						setTheme(R.style.AppTheme_dayy_Rouge);
					else
						setTheme(R.style.AppTheme_night_Rouge);
				break;
			case "violet" :
					colorPrimaire = "#9C27B0";
					colorStatus = "#ff752489";
					if(NightMode==0)
						setTheme(R.style.AppTheme_dayy_Violet);
					else
						setTheme(R.style.AppTheme_night_Violet);
				break;
			case "orange" :
					colorPrimaire = "#FF5722";
					colorStatus = "#ffc25123";
					if(NightMode==0)
						setTheme(R.style.AppTheme_dayy_Orange);
					else
						setTheme(R.style.AppTheme_night_Orange);
				break;
			case "gris" :
					colorPrimaire = "#607D8B";
					colorStatus = "#ff485f6d";
					if(NightMode==0)
						setTheme(R.style.AppTheme_dayy_Gris);
					else
						setTheme(R.style.AppTheme_night_Gris);
				break;
			case "grisrouge" :
					colorPrimaire = "#607D8B";
					colorStatus = "#ff485f6d";
					if(NightMode==0)
						setTheme(R.style.AppTheme_dayy_GrisRouge);
					else
						setTheme(R.style.AppTheme_night_GrisRouge);
				break;
			case "grisblue" :
					colorPrimaire = "#607D8B";
					colorStatus = "#ff17daff";
					if(NightMode==0)
						setTheme(R.style.AppTheme_dayy_GrisBlue);
					else
						setTheme(R.style.AppTheme_night_GrisBlue);
				break;
			case "grisvert" :
					colorPrimaire = "#607D8B";
					colorStatus = "#ff485f6d";
					if(NightMode==0)
						setTheme(R.style.AppTheme_dayy_GrisVert);
					else
						setTheme(R.style.AppTheme_night_GrisVert);
				break;
			case "jaune":
					colorPrimaire = "#D8C600";
					colorStatus = "#ffbcaa00";
					if(NightMode==0)
						setTheme(R.style.AppTheme_dayy_Jaune);
					else
						setTheme(R.style.AppTheme_night_Jaune);
				break;
			case "blue":
					colorPrimaire = "#03A9F4";
					colorStatus = "#ff038fd9";
					if(NightMode==0)
						setTheme(R.style.AppTheme_dayy_Blue);
					else
						setTheme(R.style.AppTheme_night_Blue);
				break;
			case "blueorange":
					colorPrimaire = "#0f53a6";
					colorStatus = "#044696";
					if(NightMode==0)
						setTheme(R.style.AppTheme_dayy_BlueOrange);
					else
						setTheme(R.style.AppTheme_night_BlueOrange);
				break;
			default:
					colorPrimaire = "#03A9F4";
					colorStatus = "#333333";
					if(NightMode==0)
						setTheme(R.style.AppTheme_dayy);
					else
						setTheme(R.style.AppTheme_night);
				break;
		}



		// Inflated only after setTheme so that the chosen style applies to the whole layout.
		setContentView(R.layout.list);


		// The three menu arrays are read once and captured by the child click listener; they are
		// expected to have the same length and order.
		final String[] title = custom.ReadStringArray("MENU_TITLE");
	    final String[] type = custom.ReadStringArray("MENU_TYPE");
		final int[] id = custom.ReadIntArray("MENU_ID");

		// Find Toolbar and change background
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setVisibility(View.VISIBLE);
			toolbar.getBackground().setAlpha(255);
			setSupportActionBar(toolbar);
			if(getSupportActionBar()!=null) {
				getSupportActionBar().setTitle(getString(R.string.app_name));
			}
			// From API 21 the status bar is made transparent and the toolbar is padded down by the
			// system status_bar_height dimension, so its content is not drawn under the bar; if
			// that resource is not found the padding stays 0.
			if (Build.VERSION.SDK_INT >= 21) {
				Window window = getWindow();
				window.setStatusBarColor(Color.TRANSPARENT);
				int resourceId = getResources()
						.getIdentifier("status_bar_height", "dimen", "android");
				int statusBarHeight = 0;
				if (resourceId > 0) {
					statusBarHeight = getResources().getDimensionPixelSize(resourceId);
				}
				toolbar.setPadding(0, statusBarHeight, 0, 0);
			}
		}

		ExpandableListView expListView = (ExpandableListView) findViewById(R.id.RecyclerView);

		final View header1 = getLayoutInflater().inflate(R.layout.header_expandable, null);

		final View footer1 = getLayoutInflater().inflate(R.layout.footer_expandable, null);


		// Header and footer views must be added before setAdapter is called.
		expListView.addHeaderView(header1);
		expListView.addFooterView(footer1);

		prepareListData();

		listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild, custom);

		// setting list adapter
		expListView.setAdapter(listAdapter);
		expListView.setIndicatorBounds(50, 50);

		expListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent, View v,
												int groupPosition, int childPosition, long rowId) {
						// The tapped child position becomes currentitem, so clearMenuItem leaves
						// all four fixed rows plain.
						custom.Write("currentitem", childPosition);
						clearMenuItem();
					// "cat" reloads this list in place, while "page" and "form" open a separate
					// activity; any other type only closes the drawer.
					switch (type[childPosition]) {
						case "cat":
							// The category URL is the site, the by-category path, the menu id and
							// a trailing slash.
							url = getString(R.string.site)
									+ getString(R.string.api_url_bycat) + id[childPosition] + "/";
							itemmenugris = childPosition;

							if (toolbar != null) {
							toolbar.setTitle(getString(R.string.app_name));
							toolbar.setSubtitle(title[childPosition]);
							// Google Analytics
							if (!ua.equals("")) {
								tracker.setScreenName(title[childPosition]);
								tracker.send(new HitBuilders.ScreenViewBuilder().build());
							}
						}

						// Remove list and go back to top
						list.setVisibility(View.GONE);
						// Before the reload the list is hidden and scrolled back to its top, the
						// rows are cleared, and the animation state is reset so the new rows
						// appear without animation until resetAnimate runs.
						list.setSelectionAfterHeaderView();
						// Display a loading
						superload.setVisibility(View.VISIBLE);
						// Clear Cate List
						categoryList.clear();
						// Reset Animate
						lazyAdapter.lastPosition = -1;
						lazyAdapter.animate = false;
						lazyAdapter.notifyDataSetChanged();
						// Load the category
						new LoadData(ListActivity.this, reset).execute(url);

						break;

					case "page":
						Intent i3 = new Intent(ListActivity.this,ReadActivity.class);
						i3.putExtra("ID", String.valueOf(id[childPosition]));
						i3.putExtra("isPage", "1");
						i3.putExtra("preloadTitre", title[childPosition]);
						startActivity(i3);
						break;

					case "form":
						Intent i2 = new Intent(ListActivity.this,FormActivity.class);
						i2.putExtra("ID", String.valueOf(id[childPosition]));
						i2.putExtra("preloadTitre", title[childPosition]);
						startActivity(i2);
						break;

					default:
					break;
					}

					// Close Drawer
					Drawer.closeDrawers();

						// Returning false leaves the click unhandled, so ExpandableListView still
						// applies its default handling.
						return false;
					}
				});

		// Listview Group expanded listener
		expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
			}
		});

		// Returning true marks a group click as handled, so the list does not collapse the only
		// group, which expandGroup(0) keeps open.
		expListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent, View v,
												int groupPosition, long id) {
						return true;
					}
				});
		expListView.expandGroup(0);

		// Google Analytics
        ua = custom.GetPref("ua");

		// Default endpoint is the recent posts list; a non-empty "url" extra replaces it.
		url = getString(R.string.site) + getString(R.string.api_url_recent) + "/";

		// Get URL
		Intent myIntent = getIntent();
		if (myIntent.getStringExtra("url") != null
				&& !myIntent.getStringExtra("url").equals("")) {
			url = myIntent.getStringExtra("url");
		}

		// Get TITLE
		boolean is_given_title = false;
		// A non-empty "thisisthetitle" extra fixes the subtitle and stops the fallback to a menu
		// title further down.
		if (myIntent.getStringExtra("thisisthetitle") != null && !myIntent.getStringExtra("thisisthetitle").equals("")) {
			thisisthetitle = myIntent.getStringExtra("thisisthetitle");
			is_given_title = true;
		}

		// SwipeRefreshLayout
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
		mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark,
					android.R.color.holo_green_dark,
					android.R.color.holo_orange_dark,
					android.R.color.holo_red_dark);

		// Drawer
		Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);

		// With "clean_menu" set, the screen gets an up arrow instead of the drawer toggle, no
		// options menu, and home finishes the activity.
		if (!getIntent().getBooleanExtra("clean_menu", false)) {
			ActionBarDrawerToggle mDrawerToggle;
			mDrawerToggle = new ActionBarDrawerToggle(this, Drawer, toolbar,
					R.string.ouvrir, R.string.fermer) {

				@Override
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
					// The rows are repainted on each opening, so the highlight matches any
					// currentitem change made elsewhere.
					clearMenuItem();
				}
			};
			// Set the drawer toggle as the DrawerListener
			Drawer.setDrawerListener(mDrawerToggle);
			mDrawerToggle.syncState();
		} else {
			if (toolbar != null) {
				toolbar.setVisibility(View.VISIBLE);
				toolbar.getBackground().setAlpha(255);
				setSupportActionBar(toolbar);
				if (getSupportActionBar() != null) {
					getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				}
			}
		}

		list = (ListView) findViewById(R.id.main_content);

		// Type Vue
		if (custom.Read("TYPE_DE_VUE")==0) {
			// View type 0 spaces the rows with 20-pixel dividers; any other value joins them.
			list.setDividerHeight(20);
		} else {
			list.setDividerHeight(0);
		}

		lazyAdapter = new LazyAdapter(this, categoryList);
		lazyAdapter.animate = false;
		list.setAdapter(lazyAdapter);

		mSwipeRefreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
					public void onRefresh() {
				reset = true;
				lazyAdapter.animate = false;
				// The cache key is the url with separators turned into underscores; for example
				// "/bycat/0/" becomes "_bycat_0_" and then "_recent_", because the "/" replacement
				// runs before the "_bycat_0" one.
				custom.ResetCache(url.replace("://", "_").replace(".", "_").replace("/", "_")
						.replace("_bycat_0", "_recent").replace("!","_"));
				// The refresh always passes true, so onPostExecute clears the old rows before
				// adding the new ones.
				new LoadData(ListActivity.this, true).execute(url);
			}
		});

		// Open the post !
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The list has no header views, so the position indexes categoryList directly; the
				// id, title and image go to ReadActivity so it can show them before its own load.
				Intent i = new Intent(ListActivity.this, ReadActivity.class);
				// Send post ID
				i.putExtra("ID", categoryList.get(position).get("id"));
				i.putExtra("preloadTitre", categoryList.get(position).get("titre"));
				i.putExtra("preloadImage", categoryList.get(position).get("image"));
				startActivity(i);
			}
		});

		// The scroll listener gets the same list and adapter, so pages it loads go into the rows
		// shown here.
		list.setOnScrollListener(new EndlessScrollListener(categoryList,
				lazyAdapter, this));

		superload = (ProgressBar) findViewById(R.id.superload);
		// superload must be assigned before this task starts, since onPostExecute hides it.
		new LoadData(this, reset).execute(url);

		// Known URL paths pick a fixed subtitle; otherwise a title given in the intent is kept,
		// and failing that the first menu title is used, because itemmenugris is still 0 here.
		if(url.contains("/android_json/custom/")){
			thisisthetitle = getString(R.string.recents);
		} else if(url.contains("/android_json/favoris/")){
			thisisthetitle = getString(R.string.favorites);
		} else if(url.contains("/android_json/recent/")){
			thisisthetitle = getString(R.string.arecent);
		} else if(!is_given_title){
			thisisthetitle = title[itemmenugris];
		}

		if (toolbar != null) {
			toolbar.setTitle(getString(R.string.app_name));
			toolbar.setSubtitle(thisisthetitle);
		}

		if (!ua.equals("")) {
			// Get tracker.

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

			// The local dispatch period is given in seconds, so hits are batched for up to 30
			// minutes.
			analytics.setLocalDispatchPeriod(1800);

			// Start tracking
			tracker = analytics.newTracker(ua);
			// Exceptions
			tracker.enableExceptionReporting(true);

			tracker.setScreenName(thisisthetitle);
			tracker.send(new HitBuilders.ScreenViewBuilder().build());

		}

		// Publicité

		String admob = custom.GetPref("admob_float");
		// An empty admob_float preference means no banner; otherwise a smart banner is added to
		// the floating bar.
		if(!admob.equals("")) {
			AdView mAdView = new AdView(this);
			mAdView.setAdSize(AdSize.SMART_BANNER);
			mAdView.setAdUnitId(admob);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
			findViewById(R.id.floatingbar).setVisibility(View.VISIBLE);
			final LinearLayout tb = (LinearLayout) findViewById(R.id.floatingbar);
			tb.addView(mAdView);

			// Leave room for the banner below the loading view
			ProgressBar rl = (ProgressBar) findViewById(R.id.loading);
			// The loading view's bottom margin is set to 90 pixels so the banner does not cover
			// it.
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) rl.getLayoutParams();
			mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, 90);
			rl.setLayoutParams(mlp);
		}

		clearMenuItem();

		// Records the selection shown at creation so that onResume can restore it after another
		// screen has changed it.
		resetMenu = custom.Read("currentitem");

	}


	/**
	 * Inflates the search and about items, points search at SearchableActivity, and adds a
	 * white-tinted featured form item with id 200 when the feat_form preference is not empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu when clean_menu is set
		if(!getIntent().getBooleanExtra("clean_menu", false)) {

			getMenuInflater().inflate(R.menu.menu, menu);

			// Search
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

			searchView.setSearchableInfo(searchManager
					.getSearchableInfo(new ComponentName(this,
							SearchableActivity.class)));
			searchView.setQueryHint(getString(R.string.hint));

			// Add Form if exist
			String feat_form = custom.GetPref("feat_form");
			String feat_form_icon = custom.GetPref("feat_form_icon");
			if (!feat_form.equals("")) {
				int resID = json_activity.getResources().getIdentifier(feat_form_icon, "drawable", json_activity.getPackageName());
				menu.add(0, 200, 0, "").setIcon(resID).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				menu.getItem(2).getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
			}
		}

		return true;
	}

	/**
	 * id 200 matches the item added in onCreateOptionsMenu; its feat_form_type preference picks
	 * the target: "form" opens FormActivity, "page" opens ReadActivity as a page, "cat" opens
	 * StartActivity with feat_form as an integer PAGE_ID, and any other type opens nothing.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnvalue=true;

		switch (item.getItemId()) {

            // Respond to the action bar items
            case android.R.id.home:
                // Finishing with a zero transition returns without animation; this item only shows
                // when the up arrow is enabled.
                finish();
                overridePendingTransition(0, 0);
				break;

			case R.id.about:
				startActivity(new Intent(this, AboutActivity.class));
				break;

			case 200: // Featured form

				// Find the form type you want to display
				String typeF = custom.GetPref("feat_form_type");
				int mode_form = 0;
				switch (typeF) {
					case "form":
						break;
					case "page":
						mode_form = 2; // Form in a ReadActivity page
						break;
					case "cat":
						mode_form = 1; // Form in a StartActivity Class (native listview)
						break;
					default:
						mode_form = -1; // Unknown type: nothing to open
						break;
				}
				// Send the Right form
				switch (mode_form) {
					case 0:
						Intent i2 = new Intent(this, FormActivity.class);
						i2.putExtra("preloadTitre", custom.GetPref("feat_form_title"));
						i2.putExtra("ID", custom.GetPref("feat_form"));
						startActivity(i2);
						break;
					case 2:
						Intent i3 = new Intent(this, ReadActivity.class);
						i3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i3.putExtra("ID", custom.GetPref("feat_form"));
						i3.putExtra("isPage", "1");
						i3.putExtra("preloadTitre", custom.GetPref("feat_form_title"));
						startActivity(i3);
						break;
					case 1: // Form in a StartActivity Class (native listview)
						Intent i = new Intent(this, StartActivity.class);
						i.putExtra("PAGE_ID", Integer.parseInt(custom.GetPref("feat_form")));
						startActivity(i);
						break;
				}
				break;

			default:
				returnvalue = super.onOptionsItemSelected(item);
		}

		return returnvalue;

	}

	/**
	 * With clean_menu set, it returns true without calling super, so the menu is still shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (getIntent().getBooleanExtra("clean_menu", false)) {
			return true;
		}
		return super.onPrepareOptionsMenu(menu);
	}



	/**
	 * Fetches one JSON page off the main thread and fills the activity's categoryList on the main
	 * thread. It is static and holds an explicit reference to the activity it updates.
	 */
	static class LoadData extends AsyncTask<String, Void, JSONObject> {

		final ListActivity activity;
		/**
		 * Copied when the task is built, so a later change to the activity's reset field does not
		 * affect a task that is already running.
		 */
		final Boolean reset;

		public LoadData(ListActivity activity, Boolean reset) {
			super();
			this.activity = activity;
			this.reset = reset;
		}

		@Override
		protected JSONObject doInBackground(String... Url) {
			// Only the first URL passed to execute is used.
			String url = Url[0];

			JSONParser jParser = new JSONParser(this.activity.json_activity);
			return jParser.getJSONFromUrl(url);
		}

		/**
		 * On success the rows are read from the "data" array and appended, with the list cleared
		 * first when reset is true. A null result only hides the loading views and keeps the old
		 * rows.
		 */
		@Override
		protected void onPostExecute(JSONObject j) {
			JSONArray category;
			// i outlives the loop and counts the rows read: if item 3 fails to parse, i is 3 and
			// the three earlier rows are shown; a missing "data" array or a failure on the first
			// item leaves i at 0 and shows the no-result text.
			int i = 0;
			// A null result keeps the rows and only stops the loading views.
			if (j != null) {
				// A reply that breaks off part way shows the rows read before the break.
				try {
					// Clear the list on refresh
					if (reset) {
						// lastPosition -1 resets the adapter's animation position for the fresh
						// list.
						this.activity.categoryList.clear();
						this.activity.lazyAdapter.lastPosition = -1;
						this.activity.lazyAdapter.notifyDataSetChanged();
					}
					// Get the array in the json object
					category = j.getJSONArray("data");
					// Create a loop to get each item

					for (i = 0; i < category.length(); i++) {

						// Get each item from the main array
						JSONObject c = category.getJSONObject(i);

						// Get the main elements
						String id = c.getString("id");
						String titre = c.getString("titre");
						String texte = c.getString("texte");
						String image = c.getString("image");
						String cat = c.getString("cat");
						String sticky = c.getString("sticky");
						String maxID = c.getString("maxID");

						// Create a new HashMap
						HashMap<String, String> map = new HashMap<>();

						// Add each child elements
						// The Once displayed in the ListView
						map.put("id", id);
						map.put("titre", titre);
						map.put("texte", texte);
						map.put("image", image);
						map.put("cat", cat);
						map.put("sticky", sticky);
						map.put("maxID", maxID);

						// Add the list to the row
						this.activity.categoryList.add(map);
					}
				} catch (JSONException e) {
					// The parse error is only printed; the code below still runs with the rows
					// already added.
					e.printStackTrace();
				}

				TextView noResult = (TextView) this.activity.findViewById(R.id.noresult);

				// When this page adds no rows, the list is hidden and the no-result text is shown,
				// even if rows from earlier pages are still in categoryList.
				if (i > 0) {
					noResult.setVisibility(View.GONE);
					this.activity.list.setVisibility(View.VISIBLE);
					this.activity.superload.setVisibility(View.GONE);
					this.activity.mSwipeRefreshLayout.setRefreshing(false);
					this.activity.lazyAdapter.notifyDataSetChanged();

				} else {
					noResult.setVisibility(View.VISIBLE);
					this.activity.list.setVisibility(View.GONE);
					this.activity.superload.setVisibility(View.GONE);
					this.activity.mSwipeRefreshLayout.setRefreshing(false);

				}

				// Runs on every non-null result, so animation comes back on 400 ms after each
				// load.
				this.activity.resetAnimate();
			} else {
				this.activity.superload.setVisibility(View.GONE);
				this.activity.mSwipeRefreshLayout.setRefreshing(false);
			}
		}

	}

	/**
	 * Reapplies the toolbar colour, restarts the activity if a settings screen was opened, then
	 * restores the recorded drawer selection and refreshes the list.
	 */
	@Override
	public void onResume() {
		super.onResume();


		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setVisibility(View.VISIBLE);
			toolbar.getBackground().setAlpha(255);
			toolbar.setBackgroundColor(Color.parseColor(colorPrimaire));


		}

		if (needReload) {
			needReload = false;
			Intent b = getIntent();
				// The activity is restarted from its own intent with NEW_TASK and CLEAR_TASK, so
				// it is recreated with the current theme and preferences.
				b.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				finish();
				startActivity(b);

		}



		// Writes back the selection recorded in onCreate, undoing changes made by drawer handlers
		// before the user returned.
		if (resetMenu != -1000) {
			custom.Write("currentitem", resetMenu);
		}

		// This is done after currentitem is restored, so the highlight matches the restored value.
		clearMenuItem();
		lazyAdapter.notifyDataSetChanged();
	}

	/**
	 * Opens HideActivity, briefly highlights the settings row, and sets needReload so the list is
	 * rebuilt when the user comes back; ouvrirFlux does the same but repaints the rows first.
	 */
	public void openCommentForm(View v) {
		needReload = true;
		startActivity(new Intent(this, HideActivity.class));
		clearMenuSetting();
	}

	public void ouvrirFlux(final View v) {
		clearMenuItem();
		needReload = true;
		startActivity(new Intent(this, HideActivity.class));
		clearMenuSetting();
	}

}

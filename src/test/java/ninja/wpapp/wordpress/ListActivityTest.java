/*
 * Robolectric tests of the post list. Each case reaches a ListActivity the way the app does,
 * through StartActivity or a drawer or menu tap. It then hands the load or paging task the site's
 * answer for the list url by calling onPostExecute directly. Finally it checks the rows, spinners,
 * drawer highlight and the '!'-wrapped favourite and exclusion strings. The static helpers are
 * also used by the other tests.
 */
package ninja.wpapp.wordpress;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ninja.wpapp.actusoins.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    /** The list that the first start opens, with the site's answer for its URL. */
    static ListActivity recentList() throws Exception {
        StartActivity start = StartActivityTest.configured();
        // The list is opened from the intent that StartActivity fired on its first start.
        return openList(shadowOf(start).getNextStartedActivity());
    }

    static ListActivity openList(Intent intent) throws Exception {
        ListActivity list = Site.start(ListActivity.class, intent);
        // onPostExecute is called directly with the answer for the list's own url, in place of the
        // task's background fetch.
        new ListActivity.LoadData(list, false).onPostExecute(Site.answer(list.url));
        // Runs the main-thread work that the load queued before the list is returned.
        Site.idle();
        return list;
    }

    /** The list StartActivity opens for a drawer row that starts it with this PAGE_ID. */
    static ListActivity openThroughStart(ListActivity from) throws Exception {
        // The drawer row starts StartActivity rather than the list. That activity is run in turn,
        // and the list it starts is loaded.
        Intent startIntent = shadowOf(from).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), startIntent.getComponent().getClassName());
        return openList(shadowOf(Site.start(StartActivity.class, startIntent)).getNextStartedActivity());
    }

    static View row(ListActivity list, int position) {
        // No convertView is passed, so each call builds a new row from the current settings.
        return list.lazyAdapter.getView(position, null, list.list);
    }

    @Test
    public void recentListShowsRowsByTypeAndOpensAPost() throws Exception {
        ListActivity list = recentList();

        // The first page holds ten posts, the list is shown, and the full-screen loader is hidden.
        assertEquals(10, list.categoryList.size());
        assertEquals(View.VISIBLE, list.list.getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.superload).getVisibility());
        assertEquals("25", list.categoryList.get(0).get("id"));
        // The sticky post is a featured card, the others the big card; posts newer than maxID are bold.
        assertNotNull(row(list, 0).findViewById(R.id.jaime));
        View post = row(list, 1);
        assertNull(post.findViewById(R.id.jaime));
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) post).getOrientation());
        assertEquals(Typeface.BOLD, ((TextView) post.findViewById(R.id.titre)).getTypeface().getStyle());
        assertEquals(Typeface.NORMAL, ((TextView) row(list, 5).findViewById(R.id.titre)).getTypeface().getStyle());
        ImageView image = post.findViewById(R.id.image);
        // Waits up to 50 rounds of 100 ms, idling the main thread each round, until the image
        // loader has replaced the defaut drawable.
        for (int wait = 0; wait < 50 && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.defaut; wait++) {
            Thread.sleep(100);
            Site.idle();
        }
        assertEquals(64, image.getDrawable().getIntrinsicWidth());
        // Because row() builds a new view, writing TYPE_DE_VUE changes the next row's layout
        // without restarting the screen.
        new Custom(list).Write("TYPE_DE_VUE", 1);
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) row(list, 1)).getOrientation());

        // Clicking row 1 opens post 24 and passes its title and image along as preload extras.
        list.list.performItemClick(post, 1, 1);
        Intent read = shadowOf(list).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("24", read.getStringExtra("ID"));
        assertEquals(list.categoryList.get(1).get("titre"), read.getStringExtra("preloadTitre"));
        assertEquals(list.categoryList.get(1).get("image"), read.getStringExtra("preloadImage"));
    }

    @Test
    public void refreshReplacesTheRowsAndScrollingToTheEndAddsTheNextTen() throws Exception {
        ListActivity list = recentList();
        // A refresh (true) replaces the rows instead of appending, so the count stays at 10.
        new ListActivity.LoadData(list, true).onPostExecute(Site.answer(list.url));
        assertEquals(10, list.categoryList.size());

        AbsListView.OnScrollListener paging = shadowOf(list.list).getOnScrollListener();
        // First visible 0 plus 4 visible rows is short of the 10 loaded, so no page is asked for.
        paging.onScroll(list.list, 0, 4, 10);
        assertEquals(View.GONE, list.findViewById(R.id.loading).getVisibility());
        // 4 + 6 reaches the end of the 10 rows, which shows the spinner and asks for the next
        // page.
        paging.onScroll(list.list, 4, 6, 10);
        assertEquals(View.VISIBLE, list.findViewById(R.id.loading).getVisibility());
        // The next page is the list url with the current count appended (url + 10). Its rows come
        // after the first ten, so row 10 is post 15.
        new EndlessScrollListenerLoadData((EndlessScrollListener) paging).onPostExecute(Site.answer(list.url + 10));

        assertEquals(20, list.categoryList.size());
        assertEquals("15", list.categoryList.get(10).get("id"));
        assertEquals(View.GONE, list.findViewById(R.id.loading).getVisibility());
        // No reply hides the spinner, and the next scroll to the end asks for the page again.
        paging.onScroll(list.list, 16, 4, 20);
        // A failed fetch arrives as onPostExecute(null).
        new EndlessScrollListenerLoadData((EndlessScrollListener) paging).onPostExecute(null);
        assertEquals(View.GONE, list.findViewById(R.id.loading).getVisibility());
        paging.onScroll(list.list, 16, 4, 20);
        assertEquals(View.VISIBLE, list.findViewById(R.id.loading).getVisibility());
        // A page that breaks off shows the rows read before the break.
        JSONObject page = Site.answer(list.url + 20);
        // With maxID removed from item 3, reading stops there and items 0 to 2 are kept, so 20 + 3
        // = 23 rows.
        page.getJSONArray("data").getJSONObject(3).remove("maxID");
        new EndlessScrollListenerLoadData((EndlessScrollListener) paging).onPostExecute(page);
        assertEquals(23, list.list.getCount());
        assertEquals(View.GONE, list.findViewById(R.id.loading).getVisibility());
        // A page short of ten ends the paging.
        paging.onScroll(list.list, 20, 5, 25);
        // The spinner is hidden by hand so that only the second scroll decides the assertion, and
        // after the short page that scroll must not show it.
        list.findViewById(R.id.loading).setVisibility(View.GONE);
        paging.onScroll(list.list, 20, 5, 25);
        assertEquals(View.GONE, list.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void drawerCategoryReloadsTheListWithThatCategoryHighlighted() throws Exception {
        ListActivity list = recentList();
        ExpandableListView drawer = list.findViewById(R.id.RecyclerView);

        // Drawer row 2 + 1 is category 3. Choosing it reloads this same screen with a bycat url
        // instead of starting another one.
        drawer.performItemClick(null, 2 + 1, 0);
        assertTrue(list.url.endsWith("android_json/bycat/3/"));
        new ListActivity.LoadData(list, false).onPostExecute(Site.answer(list.url));

        // Six posts come back, each in Formation, and the toolbar subtitle names the category.
        assertEquals(6, list.categoryList.size());
        for (int i = 0; i < list.categoryList.size(); i++) {
            assertEquals("Formation", list.categoryList.get(i).get("cat"));
        }
        assertEquals("Formation", ((Toolbar) list.findViewById(R.id.toolbar)).getSubtitle());
        // Child 1 of group 0 is the chosen category and gets a 0xFFEEEEEE background, while the
        // others stay white.
        View selected = drawer.getExpandableListAdapter().getChildView(0, 1, false, null, drawer);
        View other = drawer.getExpandableListAdapter().getChildView(0, 0, false, null, drawer);
        assertEquals(0xFFEEEEEE, ((ColorDrawable) selected.getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) other.getBackground()).getColor());
    }

    @Test
    public void drawerFormAndPageRowsAndTheFeaturedItemOpenTheirScreens() throws Exception {
        ListActivity list = recentList();
        ExpandableListView drawer = list.findViewById(R.id.RecyclerView);

        // Row 2 + 5 is a form, so it starts FormActivity with page id 31 and the row's title.
        drawer.performItemClick(null, 2 + 5, 0);
        Intent form = shadowOf(list).getNextStartedActivity();
        assertEquals(FormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("31", form.getStringExtra("ID"));
        assertEquals("Contact", form.getStringExtra("preloadTitre"));
        FormActivity formScreen = Site.start(FormActivity.class, form);
        assertEquals("Contact", formScreen.getSupportActionBar().getTitle());
        String url = shadowOf((WebView) formScreen.findViewById(R.id.webview)).getLastLoadedUrl();
        // The form screen loads the site root with ?p=31, and the page the site returns for that
        // contains a form.
        assertEquals(list.getString(R.string.site) + "?p=31", url);
        assertTrue(Site.get(url).contains("<form"));

        // Row 2 + 4 is a page, so it opens ReadActivity with isPage set to "1".
        drawer.performItemClick(null, 2 + 4, 0);
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("30", page.getStringExtra("ID"));
        assertEquals("1", page.getStringExtra("isPage"));

        Toolbar toolbar = list.findViewById(R.id.toolbar);
        // Menu item 200 is the featured entry. With no feat_form settings it opens FormActivity.
        assertNotNull(toolbar.getMenu().findItem(200));
        shadowOf(list).clickMenuItem(200);
        assertEquals(FormActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // With feat_form_type set to "cat", feat_form is taken as a category, and the item starts
        // an activity with PAGE_ID 3 as an int extra.
        new Custom(list).SavePref("feat_form_type", "cat");
        new Custom(list).SavePref("feat_form", "3");
        shadowOf(list).clickMenuItem(200);
        assertEquals(3, shadowOf(list).getNextStartedActivity().getIntExtra("PAGE_ID", 0));
    }

    @Test
    public void starTogglesTheFavouriteAndTheFavouritesRowListsThem() throws Exception {
        ListActivity list = recentList();
        Custom custom = new Custom(list);
        // Favourites form one string with each post id wrapped in '!', so "!125!" means post 125
        // alone.
        custom.SavePref("FAVORIS", "!125!");
        ImageView star = row(list, 0).findViewById(R.id.favorited);
        assertEquals(R.drawable.starr, shadowOf(star.getDrawable()).getCreatedFromResId());

        star.performClick();
        // Starring post 25 appends "!25!", and the '!' marks keep it apart from the 25 inside
        // "!125!".
        assertEquals("!125!!25!", custom.GetPref("FAVORIS"));
        assertEquals(R.drawable.fav_on, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        // Unstarring removes only "!25!" and leaves "!125!" whole.
        assertEquals("!125!", custom.GetPref("FAVORIS"));
        // Post 25 is starred again so that the favourites list below has it.
        star.performClick();

        list.favoris(null);
        ListActivity favourites = openThroughStart(list);
        // The favourites url carries the stored string as it is.
        assertTrue(favourites.url.endsWith("android_json/favoris/!125!!25!/"));
        assertEquals(list.getString(R.string.favorites), ((Toolbar) favourites.findViewById(R.id.toolbar)).getSubtitle());
        assertEquals(1, favourites.categoryList.size());
        assertEquals("25", favourites.categoryList.get(0).get("id"));
    }

    @Test
    public void emptyFavouritesShowNoResult() throws Exception {
        ListActivity list = recentList();
        list.favoris(null);
        ListActivity favourites = openThroughStart(list);

        // With nothing starred, the list is hidden and the no-result view is shown.
        assertEquals(0, favourites.categoryList.size());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.noresult).getVisibility());
        assertEquals(View.GONE, favourites.list.getVisibility());
        // A pull to refresh that finds none, or gets no reply, stops its spinner.
        favourites.mSwipeRefreshLayout.setRefreshing(true);
        // A refresh has to stop the pull spinner both when the answer is empty and when there is
        // no answer.
        new ListActivity.LoadData(favourites, true).onPostExecute(Site.answer(favourites.url));
        assertFalse(favourites.mSwipeRefreshLayout.isRefreshing());
        favourites.mSwipeRefreshLayout.setRefreshing(true);
        new ListActivity.LoadData(favourites, true).onPostExecute(null);
        assertFalse(favourites.mSwipeRefreshLayout.isRefreshing());
    }

    @Test
    public void subscriptionsLeaveOutTheExcludedCategories() throws Exception {
        ListActivity list = recentList();
        // Categories 3 and 5 are muted, written in the same '!'-wrapped form.
        new Custom(list).SavePref("EXCLUDE_CAT", "!3!!5!");

        list.abonnements(null);
        ListActivity subscriptions = openThroughStart(list);

        // The subscriptions url puts a fixed leading token in front of the stored exclusion
        // string.
        assertTrue(subscriptions.url.endsWith("android_json/custom/!00000!!3!!5!/"));
        assertEquals(10, subscriptions.categoryList.size());
        for (int i = 0; i < subscriptions.categoryList.size(); i++) {
            String cat = subscriptions.categoryList.get(i).get("cat");
            // Neither Formation nor Métier, the names of categories 3 and 5, appears in any of the
            // ten rows.
            assertFalse(cat, cat.equals("Formation") || cat.equals("Métier"));
        }
    }
}

package ninja.wpapp.wordpress;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;

import ninja.wpapp.actusoins.R;

/**
 * Requests the next page of ten items when the list nears its end. Exactly one of the three owner
 * fields is set, depending on which constructor was used.
 */
class EndlessScrollListener implements AbsListView.OnScrollListener {
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private final int visibleThreshold = 5;
    // The current offset index of data you have loaded
    private int currentPage = 0;
    // The total number of items in the dataset after the last load
    private int previousTotal = 0;
    // True if we are still waiting for the last set of data to load.
    boolean loading = true;
    ListActivity listActivity = null;
    SearchableActivity searchableActivity = null;
    CommentReadActivity readCommentActivity = null;
    Activity json_activity = null;
    Activity ctx = null;
    /**
     * The same list instance that the owning activity and its adapter hold.
     */
    final ArrayList<HashMap<String, String>> categorylist;
    final LazyAdapter lazyAdapter;

    public EndlessScrollListener(ArrayList<HashMap<String, String>> categorylist, LazyAdapter lazyAdapter, CommentReadActivity ctx) {
        this.categorylist = categorylist;
        this.lazyAdapter = lazyAdapter;
        this.readCommentActivity = ctx;
    }

    public EndlessScrollListener(ArrayList<HashMap<String, String>> categorylist, LazyAdapter lazyAdapter, ListActivity listActivity) {
        this.categorylist = categorylist;
        this.lazyAdapter = lazyAdapter;
        this.listActivity = listActivity;
    }

    public EndlessScrollListener(ArrayList<HashMap<String, String>> categorylist, LazyAdapter lazyAdapter, SearchableActivity ctx) {
        this.categorylist = categorylist;
        this.lazyAdapter = lazyAdapter;
        this.searchableActivity = ctx;
    }

    /**
     * Scroll state is not used; paging depends only on the positions passed to onScroll.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // If the total item count has dropped below the previous total, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < previousTotal) {
            this.currentPage = 0;
            this.previousTotal = 0;
            this.loading = true;
        }

        // If it's still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the current page
        // number and total item count.
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
            // currentPage counts loaded pages. After the first ten rows it is 1, so the next
            // request asks for offset 10.
            currentPage++;
        }

        // If it isn't currently loading, we check to see if we have reached the
        // visibleThreshold and need to load the next page of 10 items.
        if (totalItemCount > 9 && totalItemCount % 10 == 0 && !loading
                && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {


            // Reached only when the total is a nonzero multiple of ten, so a short page such as 17
            // rows ends paging. If several owners were set, the last non-null one would supply the
            // URL and context.
            String urlnext = null;
            if (listActivity != null) {
                urlnext = listActivity.url;
                ctx = listActivity;
            }
            if (searchableActivity != null) {
                urlnext = searchableActivity.url;
                ctx = searchableActivity;
            }
            if (readCommentActivity != null) {
                urlnext = readCommentActivity.url;
                ctx = readCommentActivity;
            }

            // The offset is appended straight to the owner's URL, e.g. ".../42/" + 20 on the third
            // page.
            new EndlessScrollListenerLoadData(EndlessScrollListener.this).execute(urlnext + currentPage * 10);
            // Set before the reply arrives so further scroll events do not request the same
            // offset. It clears when the row count grows, or when no reply comes.
            loading = true;
            // This local shadows the loading flag. ctx was set above and is read again by the load
            // task to hide this spinner.
            ProgressBar loading = ctx.findViewById(R.id.loading);
            loading.setVisibility(View.VISIBLE);

        }
    }

}

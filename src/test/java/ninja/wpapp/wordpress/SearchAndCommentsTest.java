/*
 * Robolectric tests for searching posts, listing a post's comments and sending a comment. The
 * helpers start a screen through Site.start. They then call the screen's own
 * LoadData.onPostExecute with the JSON that Site.answer fetches for the screen's url, and run the
 * main looper, so the assertions see the list as a finished load leaves it. Tests that need stored
 * site settings first call StartActivityTest.configured. The send tests fetch the site's comment
 * list for the post afterwards to check what it kept.
 */
package ninja.wpapp.wordpress;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ninja.wpapp.actusoins.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchAndCommentsTest {

    /**
     * The query travels under SearchManager.QUERY, and SearchableActivity builds its url from it,
     * as the url assertions below show.
     */
    static Intent search(String query) {
        return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
    }

    /**
     * onPostExecute is called directly rather than through execute, so no network task runs here.
     * The idle lets whatever the result posted to the main looper finish, and the same screen is
     * returned so a new search can reuse it.
     */
    static SearchableActivity searched(SearchableActivity screen) throws Exception {
        new SearchableActivity.LoadData(screen, true).onPostExecute(Site.answer(screen.url));
        Site.idle();
        return screen;
    }

    /**
     * Same load-and-idle sequence as searched, but it also starts the screen from the given
     * intent, which must carry the post's "ID".
     */
    static CommentReadActivity comments(Intent intent) throws Exception {
        CommentReadActivity screen = Site.start(CommentReadActivity.class, intent);
        new CommentReadActivityLoadData(screen, true).onPostExecute(Site.answer(screen.url));
        Site.idle();
        return screen;
    }

    /**
     * The URL field is left as the screen starts it, so a test can check prefilling or set it
     * itself.
     */
    static CommentPostActivity form(String postId, String name, String email, String text) {
        CommentPostActivity form = Site.start(CommentPostActivity.class, new Intent().putExtra("ID", postId));
        ((EditText) form.findViewById(R.id.EditTextName)).setText(name);
        ((EditText) form.findViewById(R.id.EditTextEmail)).setText(email);
        ((EditText) form.findViewById(R.id.EditTextComment)).setText(text);
        return form;
    }

    @Test
    public void theToolbarSearchShowsMatchingPostsAndANewSearchReplacesThem() throws Exception {
        ListActivity list = ListActivityTest.recentList();
        // The SearchView is the action view of the toolbar's search menu item, and its hint comes
        // from R.string.hint.
        SearchView searchView = (SearchView) ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        assertEquals(list.getString(R.string.hint), searchView.getQueryHint().toString());

        // What the SearchView sends (Robolectric's SearchManager gives it no searchable info to send it).
        SearchableActivity screen = searched(Site.start(SearchableActivity.class, search("soins")));
        // The query becomes a path segment followed by a slash.
        assertTrue(screen.url.endsWith("android_json/search/soins/"));
        assertEquals(2, screen.categoryList.size());
        assertEquals(View.VISIBLE, screen.list.getVisibility());
        // A click on position 0 opens that result, and the started intent carries its post id, 22
        // for the first "soins" match.
        screen.list.performItemClick(null, 0, 0);
        assertEquals("22", shadowOf(screen).getNextStartedActivity().getStringExtra("ID"));

        // onNewIntent rebuilds the url from the new query, form-encoded: the space becomes "+",
        // and "â" becomes its two UTF-8 bytes %C3%A2.
        screen.onNewIntent(search("patients âgés"));
        assertTrue(screen.url.endsWith("android_json/search/patients+%C3%A2g%C3%A9s/"));
        searched(screen);
        // The second search replaces the two earlier results instead of appending to them.
        assertEquals(1, screen.categoryList.size());
        assertEquals("5", ((java.util.HashMap) screen.categoryList.get(0)).get("id"));

        screen.onNewIntent(search("zzz"));
        searched(screen);
        assertEquals(0, screen.categoryList.size());
        // An empty answer leaves the list empty and shows the noresult view.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noresult).getVisibility());
    }

    @Test
    public void searchResultsPageByTen() throws Exception {
        StartActivityTest.configured();
        SearchableActivity screen = searched(Site.start(SearchableActivity.class, search("article")));
        // More posts match "article" than one page holds, and the first page stops at ten.
        assertEquals(10, screen.categoryList.size());

        AbsListView.OnScrollListener paging = shadowOf(screen.list).getOnScrollListener();
        // First visible item 5 plus 5 visible reaches the 10 items loaded, so the listener asks
        // for the next page and shows the loading view.
        paging.onScroll(screen.list, 5, 5, 10);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loading).getVisibility());
        // The next page's url is screen.url with the offset 10 appended, and its answer goes to
        // the listener's own LoadData.
        new EndlessScrollListenerLoadData((EndlessScrollListener) paging).onPostExecute(Site.answer(screen.url + 10));
        assertEquals(20, screen.categoryList.size());
        // Index 10 is the first row of the second page, so the new rows come after the first ten.
        assertEquals("15", ((java.util.HashMap) screen.categoryList.get(10)).get("id"));
    }

    @Test
    public void theCommentButtonListsThePostsCommentsAndOpensTheForm() throws Exception {
        ReadActivity read = ReadActivityTest.post24();
        read.sendFeedback(null);
        // sendFeedback(null) starts the comment list for the open post, and that same intent
        // builds the screen.
        CommentReadActivity screen = comments(shadowOf(read).getNextStartedActivity());

        assertEquals(2, screen.categoryList.size());
        // In a comment row, titre holds the author, cat the date and texte the body, rendered with
        // one CustomQuoteSpan.
        View row = screen.lazyAdapter.getView(0, null, screen.list);
        assertEquals("Julie", ((TextView) row.findViewById(R.id.titre)).getText().toString());
        assertEquals("2026-11-25", ((TextView) row.findViewById(R.id.cat)).getText().toString());
        CharSequence text = ((TextView) row.findViewById(R.id.texte)).getText();
        assertEquals(1, ((android.text.Spanned) text).getSpans(0, text.length(), CustomQuoteSpan.class).length);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ButtonSendFeedback).getVisibility());

        screen.findViewById(R.id.ButtonSendFeedback).performClick();
        Intent write = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommentPostActivity.class.getName(), write.getComponent().getClassName());
        // The form opens for the same post the comments were listed for.
        assertEquals("24", write.getStringExtra("ID"));
    }

    @Test
    public void aPostWithoutCommentsShowsNoResult() throws Exception {
        StartActivityTest.configured();
        // Post 2 has no comments on the site, so the list stays empty and noresult shows.
        CommentReadActivity screen = comments(new Intent().putExtra("ID", "2"));

        assertEquals(0, screen.categoryList.size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noresult).getVisibility());
    }

    @Test
    public void aSentCommentIsKeptByTheSiteAndTheAuthorIsFilledInNextTime() throws Exception {
        StartActivityTest.configured();
        CommentPostActivity form = form("23", "Léa", "lea@example.org", "Merci !");
        ((EditText) form.findViewById(R.id.EditTextUrl)).setText("https://lea.example.org");

        shadowOf(form).clickMenuItem(R.id.send);
        // The send runs its task in line, and the idle lets its result finish the form and show
        // the toast.
        Site.idle();
        assertTrue(form.isFinishing());
        assertEquals(form.getString(R.string.comment_sent), ShadowToast.getTextOfLatestToast());
        JSONArray shown = Site.answer(form.getString(R.string.site) + "android_json/comment/23/").getJSONArray("data");
        // The site now lists two comments for post 23, newest first, so index 0 is the one just
        // sent.
        assertEquals(2, shown.length());
        assertEquals("Léa", shown.getJSONObject(0).getString("titre"));
        assertEquals("Merci !", shown.getJSONObject(0).getString("texte"));

        // A new form for the same post is prefilled with the name, email and URL saved after the
        // last successful send.
        CommentPostActivity next = Site.start(CommentPostActivity.class, new Intent().putExtra("ID", "23"));
        assertEquals("Léa", ((EditText) next.findViewById(R.id.EditTextName)).getText().toString());
        assertEquals("lea@example.org", ((EditText) next.findViewById(R.id.EditTextEmail)).getText().toString());
        assertEquals("https://lea.example.org", ((EditText) next.findViewById(R.id.EditTextUrl)).getText().toString());
    }

    @Test
    public void aMissingNameOrAnInvalidEmailSendsNothing() throws Exception {
        StartActivityTest.configured();
        // Each form lacks exactly one thing: a name, a well-formed email, or comment text.
        for (CommentPostActivity form : new CommentPostActivity[]{form("22", "", "a@example.org", "Bien"), form("22", "Max", "not-an-email", "Bien"), form("22", "Max", "a@example.org", "")}) {
            shadowOf(form).clickMenuItem(R.id.send);
            Site.idle();
            assertEquals(form.getString(R.string.check_input), ShadowToast.getTextOfLatestToast());
            // The form stays visible, so the user can correct it.
            assertEquals(View.VISIBLE, form.findViewById(R.id.main_content).getVisibility());
        }
        // None of the three sends reached the site.
        assertEquals(0, Site.answer(standin.Site.BASE + "android_json/comment/22/").getJSONArray("data").length());
    }

    @Test
    public void aSendTheSiteRefusesShowsTheFormAgain() throws Exception {
        StartActivityTest.configured();
        // Without the spam prefix the text goes in "comment", which the site takes for spam.
        new Custom(Site.start(AboutActivity.class, new Intent())).SavePref("bee", "");
        CommentPostActivity form = form("21", "Max", "max@example.org", "Bien");

        shadowOf(form).clickMenuItem(R.id.send);
        Site.idle();
        // A refused send restores the form: main_content is shown again and the superload progress
        // view is hidden.
        assertEquals(form.getString(R.string.oups_send_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, form.findViewById(R.id.main_content).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.superload).getVisibility());
        assertEquals(0, Site.answer(standin.Site.BASE + "android_json/comment/21/").getJSONArray("data").length());
        // The author is saved only after a successful send.
        assertNull(form.getSharedPreferences("StartActivity", 0).getString("comment_author", null));
    }
}

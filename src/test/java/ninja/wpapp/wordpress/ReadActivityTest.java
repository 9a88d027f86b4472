/*
 * Robolectric tests of the post screen. read() starts a ReadActivity from an intent and hands its
 * LoadData the site's answer for that post's read API url. The cases check the rendered HTML
 * spans, the author and similar-post blocks, the favourite and mute toggles, link rewriting, the
 * rating prompt, pages, and permalinks arriving through SEOActivity both online and offline.
 */
package ninja.wpapp.wordpress;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ninja.wpapp.actusoins.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {

    /** Opens the screen for the intent, then hands its LoadData the site's answer for its URL. */
    static ReadActivity read(Intent intent) throws Exception {
        ReadActivity read = Site.start(ReadActivity.class, intent);
        // The url is the site root, then the read API path, then the screen's postID.
        new ReadActivity.LoadData(read).onPostExecute(Site.answer(read.getString(R.string.site) + read.getString(R.string.api_url_read) + read.postID));
        // Runs the main-thread work that the load queued before the screen is returned.
        Site.idle();
        return read;
    }

    /** Post 24, opened from its row of the recent list. */
    static ReadActivity post24() throws Exception {
        ListActivity list = ListActivityTest.recentList();
        // Row 1 of the recent list is post 24.
        list.list.performItemClick(null, 1, 1);
        return read(shadowOf(list).getNextStartedActivity());
    }

    static int visibility(ReadActivity read, int id) {
        return read.findViewById(id).getVisibility();
    }

    @Test
    public void aPostFromTheListShowsItsTextAuthorBioSimilarPostsAndControls() throws Exception {
        ReadActivity read = post24();
        TextView texte = read.findViewById(R.id.texte);
        Spanned text = (Spanned) texte.getText();

        assertEquals("Bien lire une ordonnance", ((TextView) read.findViewById(R.id.titre)).getText().toString());
        assertTrue(text.toString().contains("Ce dossier fait le tour de la question."));
        // The post has one quote span, with a 0xFFFF5252 stripe on a white background.
        CustomQuoteSpan[] quotes = text.getSpans(0, text.length(), CustomQuoteSpan.class);
        assertEquals(1, quotes.length);
        assertEquals(0xFFFF5252, quotes[0].stripeColor);
        assertEquals(0xFFFFFFFF, quotes[0].backgroundColor);
        // Two items keep their BulletSpans, while the ordered list's items read "1. " and "2. " on
        // lines of their own.
        assertEquals(2, text.getSpans(0, text.length(), BulletSpan.class).length);
        assertTrue(text.toString().contains("\n1. écouter\n\n2. agir\n"));
        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, images.length);
        // The single image span holds a URLDrawable, whose inner drawable is 64 px wide once the
        // fetch returns.
        assertEquals(64, ((URLImageParser.URLDrawable) images[0].getDrawable()).drawable.getBounds().width());
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        // Links come out absolute, with the site-relative one now resolved against the site root.
        assertEquals("http://localhost:8089/article-23/", links[0].getURL());
        assertEquals("https://example.org/", links[1].getURL());

        assertEquals("Claire Martin", ((TextView) read.findViewById(R.id.authorname)).getText().toString());
        assertEquals(View.VISIBLE, visibility(read, R.id.trombine));
        assertEquals(View.VISIBLE, visibility(read, R.id.biobox));
        assertEquals("https://example.org/claire", ((TextView) read.findViewById(R.id.biourl)).getText().toString());
        // The comment count is shown as text, here 2.
        assertEquals("2", ((TextView) read.findViewById(R.id.commentaireCount)).getText().toString());
        // Every post control is visible, while the page test checks that these same ids are
        // hidden.
        for (int id : new int[]{R.id.ButtonSendFeedback, R.id.buttonAddFavori, R.id.buttonShare, R.id.buttonSilent, R.id.box_bouton, R.id.hide_me_1}) {
            assertEquals(View.VISIBLE, visibility(read, id));
        }
        assertEquals("Métier", ((Toolbar) read.findViewById(R.id.toolbar)).getSubtitle());
        // The drawer highlights the post's category, and the post counts as read.
        assertEquals(3, (int) read.custom.Read("currentitem"));
        // Opening the post writes read24 as 0, not the 1 that Custom returns by default for
        // integer keys.
        assertEquals(0, (int) read.custom.Read("read24"));

        LinearLayout similar = read.findViewById(R.id.similairebibox_list);
        assertEquals(View.VISIBLE, similar.getVisibility());
        // Three similar posts are listed. Starring the first saves "!20!", and tapping it opens
        // post 20.
        assertEquals(3, similar.getChildCount());
        similar.getChildAt(0).findViewById(R.id.favorited).performClick();
        assertEquals("!20!", read.custom.GetPref("FAVORIS"));
        similar.getChildAt(0).performClick();
        assertEquals("20", shadowOf(read).getNextStartedActivity().getStringExtra("ID"));
    }

    @Test
    public void buttonsAndMenuShareFanOpenTheBrowserAndAbout() throws Exception {
        ReadActivity read = post24();
        ImageButton fan = read.findViewById(R.id.imageButton);

        // showBubbles fans out the buttons, so the toggle switches to the close icon and share
        // becomes visible.
        read.showBubbles(fan);
        assertEquals(R.drawable.closemenu, shadowOf(fan.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, visibility(read, R.id.buttonShare));

        read.findViewById(R.id.buttonShare).performClick();
        // Sharing goes through a chooser whose wrapped intent carries the title, a space and the
        // permalink.
        Intent share = shadowOf(read).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Bien lire une ordonnance http://localhost:8089/article-24/", share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(read).clickMenuItem(R.id.menu_open_browser);
        Intent chooser = shadowOf(read).getNextStartedActivity();
        // Opening in the browser also uses a chooser, wrapping a view intent for the permalink.
        assertEquals(Uri.parse("http://localhost:8089/article-24/"), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
        shadowOf(read).clickMenuItem(R.id.about);
        assertEquals(AboutActivity.class.getName(), shadowOf(read).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favouriteAndMuteButtonsToggleTheirOwnTokenOnly() throws Exception {
        ReadActivity read = post24();
        // Post 124 and category 15 are stored first, so each toggle has to leave a look-alike
        // token alone.
        read.custom.SavePref("FAVORIS", "!124!");
        read.custom.SavePref("EXCLUDE_CAT", "!15!");
        ImageButton fav = read.findViewById(R.id.buttonAddFavori);
        ImageButton mute = read.findViewById(R.id.buttonSilent);

        read.ajouterFavori(fav);
        // Adding post 24 appends "!24!", which "!124!" does not contain, so the second press
        // removes only the new token and the star icon returns.
        assertEquals("!124!!24!", read.custom.GetPref("FAVORIS"));
        assertEquals(R.drawable.fav_on, shadowOf(fav.getDrawable()).getCreatedFromResId());
        read.ajouterFavori(fav);
        assertEquals("!124!", read.custom.GetPref("FAVORIS"));
        assertEquals(R.drawable.starr, shadowOf(fav.getDrawable()).getCreatedFromResId());

        read.modeSilence(mute);
        // Muting adds the post's category as "!5!" and switches the icon to stream_offg. Pressing
        // again restores "!15!" and stream_ong.
        assertEquals("!15!!5!", read.custom.GetPref("EXCLUDE_CAT"));
        assertEquals(R.drawable.stream_offg, shadowOf(mute.getDrawable()).getCreatedFromResId());
        read.modeSilence(mute);
        assertEquals("!15!", read.custom.GetPref("EXCLUDE_CAT"));
        assertEquals(R.drawable.stream_ong, shadowOf(mute.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void relativeLinksAreMadeAbsoluteOnTheSite() throws Exception {
        ReadActivity read = post24();
        // The three spans are site-relative, bare relative and absolute.
        SpannableString text = new SpannableString("a b c");
        text.setSpan(new URLSpan("/page/"), 0, 1, 0);
        text.setSpan(new URLSpan("page/"), 2, 3, 0);
        text.setSpan(new URLSpan("https://example.org/x"), 4, 5, 0);

        URLSpan[] links = read.correctLinkPaths(text).getSpans(0, 5, URLSpan.class);
        // Both relative forms end up as the site root plus /page/, and the absolute link is left
        // unchanged.
        assertEquals("http://localhost:8089/page/", links[0].getURL());
        assertEquals("http://localhost:8089/page/", links[1].getURL());
        assertEquals("https://example.org/x", links[2].getURL());
    }

    @Test
    public void theRatingPromptComesAtTheThresholdAndLaterStartsTheCountAgain() throws Exception {
        ReadActivity first = post24();
        assertNull(ShadowDialog.getLatestDialog());
        // ratestatus is set to 5 and the large text size is chosen before the next post opens.
        first.custom.Write("ratestatus", 5);
        first.custom.SavePref("readsize", "big");

        ReadActivity read = read(new Intent(first, ReadActivity.class).putExtra("ID", "23"));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // With readsize set to "big", the post text is 22 px.
        assertEquals(22f, ((TextView) read.findViewById(R.id.texte)).getTextSize(), 0.1f);
        // Opening post 23 raises ratestatus from 5 to 6 and shows the prompt. The neutral button
        // then resets it to 0, so the count starts again.
        assertEquals(6, (int) read.custom.Read("ratestatus"));
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Site.idle();
        assertEquals(0, (int) read.custom.Read("ratestatus"));
    }

    @Test
    public void aPageHidesThePostOnlyControls() throws Exception {
        // Drawer row 2 + 4 opens post 30 as a page.
        ListActivity list = ListActivityTest.recentList();
        ((android.widget.ExpandableListView) list.findViewById(R.id.RecyclerView)).performItemClick(null, 2 + 4, 0);
        ReadActivity page = read(shadowOf(list).getNextStartedActivity());

        assertEquals("Qui sommes-nous", ((TextView) page.findViewById(R.id.titre)).getText().toString());
        // A page hides every post-only control, along with the author box and the comment count.
        for (int id : new int[]{R.id.ButtonSendFeedback, R.id.buttonAddFavori, R.id.buttonShare, R.id.buttonSilent,
                R.id.box_bouton, R.id.hide_me_1, R.id.hide_me_2, R.id.biobox, R.id.commentaireCount}) {
            assertEquals(View.GONE, visibility(page, id));
        }
    }

    @Test
    public void aPermalinkOpensItsPostOrElseTheBrowser() throws Exception {
        StartActivityTest.configured();
        // SEOActivity takes a permalink as a VIEW intent, finishes, and starts ReadActivity with
        // isSEO set to "1".
        SEOActivity seo = Site.start(SEOActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:8089/article-3/")));
        assertTrue(seo.isFinishing());
        Intent open = shadowOf(seo).getNextStartedActivity();
        assertEquals("1", open.getStringExtra("isSEO"));
        ReadActivity read = read(open);
        // The post id comes from the permalink, here 3.
        assertEquals("3", read.postID);
        assertEquals("Vaccination : la campagne démarre", ((TextView) read.findViewById(R.id.titre)).getText().toString());
        // Reading post 3 also starts an activity whose data has the mailto scheme.
        assertEquals("mailto", shadowOf(read).getNextStartedActivity().getData().getScheme());

        // A path that names no post still reaches ReadActivity, which finishes and hands the url
        // to a browser chooser.
        seo = Site.start(SEOActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:8089/nowhere/")));
        read = read(shadowOf(seo).getNextStartedActivity());
        assertTrue(read.isFinishing());
        Intent chooser = shadowOf(read).getNextStartedActivity();
        assertEquals(Uri.parse("http://localhost:8089/nowhere/"), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
    }

    @Test
    public void offlineAPermalinkToastsAndCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, the device counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        SEOActivity seo = Site.start(SEOActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:8089/article-3/")));

        // Offline, SEOActivity finishes after showing the no_internet toast and starts nothing.
        assertTrue(seo.isFinishing());
        assertEquals(seo.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(seo).getNextStartedActivity());
    }
}

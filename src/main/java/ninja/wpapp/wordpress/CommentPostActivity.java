/*
 * Lets the user write a comment on one post and submits it to the site's comment form in the
 * background. The post ID comes from the launching intent's "ID" extra. The name, email and
 * website fields are prefilled from preferences that SendCommentTask saves after a successful
 * send. The send menu item runs sendFeedback, which checks the input, swaps the form for a
 * progress bar and starts SendCommentTask. That task reads this activity's fields postID,
 * superContext, superToast and feedbackField directly, so sendFeedback sets them before the task
 * starts.
 */
package ninja.wpapp.wordpress;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ninja.wpapp.actusoins.R;

public class CommentPostActivity extends AppCompatActivity {
    /**
     * Holds the "sending" message. SendCommentTask cancels it when the result arrives, so the
     * result message replaces it.
     */
    Toast superToast = null;
    /**
     * The comment field, kept here so SendCommentTask can clear it after a successful send.
     */
    EditText feedbackField = null;
    /**
     * The application context, set by sendFeedback. SendCommentTask skips saving preferences and
     * skips all result handling while this is null.
     */
    Context superContext = null;
    /**
     * onCreate replaces this with the intent's "ID" extra. sendFeedback refuses to send while it
     * is empty, and SendCommentTask puts it in both the form and the redirect URL.
     */
    String postID = "";

    /**
     * Reads the four inputs and posts them to the site string followed by wp-comments-post.php. An
     * email that fails Patterns.EMAIL_ADDRESS becomes empty and so blocks sending at the
     * required-field check. A website that fails Patterns.WEB_URL is only dropped. For example,
     * email "ann" gives a check_input toast, while a valid email with website "hello" still sends,
     * with an empty URL.
     */
    private void sendFeedback() {
        // superContext is set here, before the task can start, because SendCommentTask ignores its
        // result while this is null.
        this.superContext = getApplicationContext();
        String feedbackUrl = this.getString(R.string.site) + "wp-comments-post.php";
        String name = ((EditText) findViewById(R.id.EditTextName)).getText().toString();
        String email = ((EditText) findViewById(R.id.EditTextEmail)).getText().toString();
        String site = ((EditText) findViewById(R.id.EditTextUrl)).getText().toString();

        this.feedbackField = (EditText) findViewById(R.id.EditTextComment);
        String feedback = this.feedbackField.getText().toString();

        if (!Patterns.WEB_URL.matcher(site).matches()) {
            site = "";
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            email = "";
        }

        // Name, email, comment and postID must all be non-empty; the website is optional.
        if (!name.equals("") && !email.equals("") && !feedback.equals("") && !postID.equals("")) {
            final ScrollView mainScrollView = (ScrollView) this.findViewById(R.id.main_content);
            final ProgressBar superload = (ProgressBar) this.findViewById(R.id.superload);
            // Hiding the form and showing the spinner stops editing during the send.
            // SendCommentTask brings the form back on failure and closes the activity on success.
            mainScrollView.setVisibility(View.GONE);
            superload.setVisibility(View.VISIBLE);

            this.superToast = Toast.makeText(this.superContext, this.getString(R.string.send_comment), Toast.LENGTH_SHORT);
            this.superToast.show();
            // SendCommentTask reads these arguments by position: URL, name, email, comment,
            // website, then the "bee" preference as the comment field prefix.
            new SendCommentTask(this).execute(feedbackUrl, name, email, feedback, site, new Custom(CommentPostActivity.this).GetPref("bee"));
        } else {
            Toast.makeText(this.superContext, this.getString(R.string.check_input), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is chosen the same way as on the About screen: the stored name picks a style
        // pair, NIGHTVAL 0 picks the day style, and unknown names get the default pair. It has to
        // run before setContentView.
        String theme = new Custom(CommentPostActivity.this).GetPref("theme");
        Integer NIGHTVAL = new Custom(CommentPostActivity.this).Read("NIGHTMODE");
        switch (theme) {
            case "blue":
                if (NIGHTVAL == 0) {
                    CommentPostActivity.this.setTheme(R.style.AppTheme_dayy_Blue);
                } else {
                    CommentPostActivity.this.setTheme(R.style.AppTheme_night_Blue);
                }
                break;
            case "rouge":
                if (NIGHTVAL == 0) {
                    CommentPostActivity.this.setTheme(R.style.AppTheme_dayy_Rouge);
                } else {
                    CommentPostActivity.this.setTheme(R.style.AppTheme_night_Rouge);
                }
                break;
            case "vert":
                if (NIGHTVAL == 0) {
                    CommentPostActivity.this.setTheme(R.style.AppTheme_dayy_Vert);
                } else {
                    CommentPostActivity.this.setTheme(R.style.AppTheme_night_Vert);
                }
                break;
            case "violet":
                if (NIGHTVAL == 0) {
                    CommentPostActivity.this.setTheme(R.style.AppTheme_dayy_Violet);
                } else {
                    CommentPostActivity.this.setTheme(R.style.AppTheme_night_Violet);
                }
                break;
            case "orange":
                if (NIGHTVAL == 0) {
                    CommentPostActivity.this.setTheme(R.style.AppTheme_dayy_Orange);
                } else {
                    CommentPostActivity.this.setTheme(R.style.AppTheme_night_Orange);
                }
                break;
            case "gris":
                if (NIGHTVAL == 0) {
                    CommentPostActivity.this.setTheme(R.style.AppTheme_dayy_Gris);
                } else {
                    CommentPostActivity.this.setTheme(R.style.AppTheme_night_Gris);
                }
                break;
            case "jaune":
                if (NIGHTVAL == 0) {
                    CommentPostActivity.this.setTheme(R.style.AppTheme_dayy_Jaune);
                } else {
                    CommentPostActivity.this.setTheme(R.style.AppTheme_night_Jaune);
                }
                break;
            case "blueorange":
                if (NIGHTVAL == 0) {
                    CommentPostActivity.this.setTheme(R.style.AppTheme_dayy_BlueOrange);
                } else {
                    CommentPostActivity.this.setTheme(R.style.AppTheme_night_BlueOrange);
                }
                break;
            case "grisblue":
                if (NIGHTVAL == 0) {
                    CommentPostActivity.this.setTheme(R.style.AppTheme_dayy_GrisBlue);
                } else {
                    CommentPostActivity.this.setTheme(R.style.AppTheme_night_GrisBlue);
                }
                break;
            case "grisvert":
                if (NIGHTVAL == 0) {
                    CommentPostActivity.this.setTheme(R.style.AppTheme_dayy_GrisVert);
                } else {
                    CommentPostActivity.this.setTheme(R.style.AppTheme_night_GrisVert);
                }
                break;
            case "grisrouge":
                if (NIGHTVAL == 0) {
                    CommentPostActivity.this.setTheme(R.style.AppTheme_dayy_GrisRouge);
                } else {
                    CommentPostActivity.this.setTheme(R.style.AppTheme_night_GrisRouge);
                }
                break;
            default:
                if (NIGHTVAL == 0) {
                    CommentPostActivity.this.setTheme(R.style.AppTheme_dayy);
                } else {
                    CommentPostActivity.this.setTheme(R.style.AppTheme_night);
                }
                break;
        }

        setContentView(R.layout.comment_post);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.getBackground().setAlpha(255);
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(this.getString(R.string.commenter_article));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            // On API 21 and later the status bar becomes transparent and the toolbar is padded
            // down by the status bar height, or by 0 if that dimension is not found.
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(0);
                Resources resources = getResources();
                int statusBar_id = resources.getIdentifier("status_bar_height", "dimen", "android");
                toolbar.setPadding(0, statusBar_id > 0 ? resources.getDimensionPixelSize(statusBar_id) : 0, 0, 0);
            }
        }

        // The post ID passed by the launching screen; it is required for sending.
        this.postID = getIntent().getStringExtra("ID");
        // The preferences file is named after StartActivity's simple class name. SendCommentTask
        // writes the author, email and website to this same file after a successful send. Missing
        // keys yield empty strings.
        SharedPreferences preferences = getSharedPreferences(StartActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        String name = preferences.getString("comment_author", "");
        String email = preferences.getString("comment_email", "");
        String site = preferences.getString("comment_url", "");
        ((EditText) findViewById(R.id.EditTextName)).setText(name, TextView.BufferType.EDITABLE);
        ((EditText) findViewById(R.id.EditTextEmail)).setText(email, TextView.BufferType.EDITABLE);
        ((EditText) findViewById(R.id.EditTextUrl)).setText(site, TextView.BufferType.EDITABLE);

        // When both name and email were saved earlier, focus moves straight to the comment field.
        if (!name.equals("") && !email.equals("")) {
            findViewById(R.id.EditTextComment).requestFocus();
        }

        // A screen-view hit is sent only when a tracking ID is stored under "ua".
        String analytics = new Custom(CommentPostActivity.this).GetPref("ua");
        if (!analytics.equals("")) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
            ga.setLocalDispatchPeriod(1800);

            Tracker tracker = ga.newTracker(analytics);
            tracker.enableExceptionReporting(true);
            tracker.setScreenName(this.getString(R.string.commenter_article));
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Inflates menu_post and tints its first item's icon white with SRC_ATOP, which keeps the
     * icon's shape but replaces its colors.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_post, menu);
        menu.getItem(0).getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Up closes the screen with no exit animation, and send runs sendFeedback; both return true as
     * handled. Other items defer to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean r = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.send:
                sendFeedback();
                break;
            default:
                r = super.onOptionsItemSelected(item);
                break;
        }

        return r;
    }

    /**
     * Reapplies the toolbar's visibility and full opacity each time the screen resumes.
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
}

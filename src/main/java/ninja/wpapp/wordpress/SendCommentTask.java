/*
 * Posts one comment to the site as a form submission on a background thread and reports the
 * outcome to the CommentPostActivity that started it. doInBackground builds the URL-encoded form
 * from its positional arguments and the activity's postID, sends it, and on success saves the
 * author details for prefilling next time. onPostExecute then either clears the comment and closes
 * the activity, or restores the form and shows an error toast.
 */
package ninja.wpapp.wordpress;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import ninja.wpapp.actusoins.R;

class SendCommentTask extends AsyncTask<String, String, Boolean> {
    /**
     * The activity whose fields and views this task reads and updates, held for the whole run.
     */
    final CommentPostActivity activity;

    SendCommentTask(CommentPostActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns true only if sending the form and opening the response finish without any Throwable.
     * d holds URL, name, email, comment, website and field prefix at indices 0 to 5.
     */
    protected Boolean doInBackground(String... d) {
        try {
            URL url = new URL(d[0]);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setInstanceFollowRedirects(true);
            // This static call turns on redirect following for every HttpURLConnection in the
            // process, not only this one.
            HttpURLConnection.setFollowRedirects(true);
            // Reads time out after 10 seconds and connecting after 15 seconds. Either timeout
            // throws, and the task then returns false.
            conn.setReadTimeout(10000);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 5.1.1; Android Lolipop Build/XXXXX) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19");
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // For postID "42", redirect_to is the site string followed by
            // android_json/comment/42/, and comment_parent is always 0.
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("redirect_to", this.activity.getString(R.string.site) + "android_json/comment/" + this.activity.postID + "/")
                    .appendQueryParameter("author", d[1])
                    .appendQueryParameter("email", d[2])
                    .appendQueryParameter("comment_post_ID", this.activity.postID)
                    .appendQueryParameter("comment_parent", "0")
                    .appendQueryParameter("url", d[4]);

            // With a field prefix set, the text goes in the prefixed field and "comment" stays empty
            if (!d[5].equals("")) {
                builder.appendQueryParameter("comment", "");
                // With prefix "abc", the text is sent in a field named abc-comment.
                builder.appendQueryParameter(d[5] + "-comment", d[3]);
            } else {
                builder.appendQueryParameter("comment", d[3]);
            }

            // getEncodedQuery gives the percent-encoded name=value pairs joined by &, which is
            // written below as the UTF-8 request body.
            String query = builder.build().getEncodedQuery();

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            conn.connect();
            // Opening the input stream completes the request. An HTTP status of 400 or higher
            // throws here and ends in the catch, and the response body itself is never read.
            conn.getInputStream().close();

            // The details are saved only after the response is accepted, so a failed send leaves
            // the previously saved values unchanged.
            if (this.activity.superContext != null) {
                SharedPreferences.Editor editor = this.activity.superContext.getSharedPreferences(StartActivity.class.getSimpleName(), Context.MODE_PRIVATE).edit();
                editor.putString("comment_author", d[1]);
                editor.putString("comment_email", d[2]);
                editor.putString("comment_url", d[4]);
                editor.apply();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Runs on the UI thread and does nothing while superContext is null. Both branches cancel the
     * "sending" toast so the result toast shows at once.
     */
    protected void onPostExecute(Boolean result) {
        if (this.activity.superContext != null) {
            if (result) {
                this.activity.feedbackField.setText("", TextView.BufferType.EDITABLE);
                Toast subToast = Toast.makeText(this.activity.superContext, this.activity.getString(R.string.comment_sent), Toast.LENGTH_SHORT);

                if (this.activity.superToast != null) {
                    this.activity.superToast.cancel();
                }

                subToast.show();
                // On success the activity closes with no exit animation.
                this.activity.finish();
                this.activity.overridePendingTransition(0, 0);
            } else {
                Toast subToast = Toast.makeText(this.activity.superContext, this.activity.getString(R.string.oups_send_fail), Toast.LENGTH_SHORT);

                if (this.activity.superToast != null) {
                    this.activity.superToast.cancel();
                }

                // On failure the form comes back and the spinner hides, so the user can edit and
                // retry.
                final ScrollView mainScrollView = (ScrollView) this.activity.findViewById(R.id.main_content);
                final ProgressBar superload = (ProgressBar) this.activity.findViewById(R.id.superload);
                mainScrollView.setVisibility(View.VISIBLE);
                superload.setVisibility(View.GONE);

                subToast.show();
            }
        }
    }
}

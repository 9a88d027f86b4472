package ninja.wpapp.wordpress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

/**
 * The images of HTML text: each is fetched off the UI thread through an ImageLoader, then shown
 * at the width of the TextView at most, and the TextView is laid out again to make room for it.
 */
class URLImageParser implements Html.ImageGetter {

    private final TextView container;
    private final Context context;
    /** Made here, on the UI thread, since it holds a Handler. */
    private final ImageLoader imageLoader;

    URLImageParser(TextView container, Context context) {
        this.container = container;
        this.context = context;
        this.imageLoader = new ImageLoader(context);
    }

    @Override
    public Drawable getDrawable(String source) {
        final URLDrawable urlDrawable = new URLDrawable();
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... url) {
                return imageLoader.getBitmap(url[0]);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int max = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
                if (max > 0 && width > max) {
                    height = height * max / width;
                    width = max;
                }
                urlDrawable.drawable = new BitmapDrawable(context.getResources(), bitmap);
                urlDrawable.drawable.setBounds(0, 0, width, height);
                urlDrawable.setBounds(0, 0, width, height);
                container.setText(container.getText());
            }
        }.execute(source);
        return urlDrawable;
    }

    /**
     * Empty until its image has come.
     */
    static class URLDrawable extends BitmapDrawable {
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}

/*
 * Loads a bitmap through ImageLoader on a worker thread. On the UI thread it then takes the
 * vibrant swatch from the image, sets it as the background of the given layout and uses its title
 * text colour for the image tint and both text views. Both colours are also stored through Custom
 * under keys built from the image URL.
 */
package ninja.wpapp.wordpress;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.graphics.Palette;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ninja.wpapp.actusoins.R;

class CustomPalette extends AsyncTask<String, Void, Bitmap> {

    private final Custom custom;
    private final ImageLoader imageLoader;
    private final LinearLayout v;
    private String url;

    public CustomPalette(Custom custom, ImageLoader imageLoader, LinearLayout v) {
        this.custom = custom;
        this.imageLoader = imageLoader;
        this.v = v;
    }

    @Override
    protected Bitmap doInBackground(String... url) {
        // Saved here on the worker thread; onPostExecute reads it later to build the preference
        // keys.
        this.url = url[0];
        return imageLoader.getBitmap(url[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bp) {

        // If there is no bitmap or no vibrant swatch, the view is left unchanged and nothing is
        // stored.
        if (bp != null) {
            Palette myPalette = Palette.from(bp).generate();
            Palette.Swatch swatch = myPalette.getVibrantSwatch();

            if (swatch != null) {
                v.setBackgroundColor(swatch.getRgb());
                ImageView imgView = v.findViewById(R.id.imageView);
                imgView.setColorFilter(swatch.getTitleTextColor());

                TextView titre = v.findViewById(R.id.titre);
                titre.setTextColor(swatch.getTitleTextColor());
                TextView texte = v.findViewById(R.id.texte);
                texte.setTextColor(swatch.getTitleTextColor());

                // Ecrire la couleur dans les prefs
                custom.Write(url.replace("://", "_").replace(".", "_").replace("/", "_") + "back", swatch.getRgb());
                custom.Write(url.replace("://", "_").replace(".", "_").replace("/", "_") + "text", swatch.getTitleTextColor());
            }
        }
    }
}

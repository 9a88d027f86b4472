/*
 * Runs the display step for a loaded image after it is posted through the loader's handler. It
 * puts the bitmap into the view, rounded when the loader's isRound flag is set, or shows the
 * default drawable when the bitmap is null.
 */
package ninja.wpapp.wordpress;

import android.graphics.Bitmap;

import ninja.wpapp.actusoins.R;

// Used to display bitmap in the UI thread
class BitmapDisplayer implements Runnable {
	final Bitmap bitmap;
	final PhotoToLoad photoToLoad;
	final ImageLoader imageloader;

	public BitmapDisplayer(final ImageLoader imgload, final Bitmap b, final PhotoToLoad p) {
		imageloader = imgload;
		bitmap = b;
		photoToLoad = p;
	}

	@Override
	public void run() {
		// Skip if the view has since been given another URL, so a stale image never overwrites a
		// newer request.
		if (imageloader.imageViewReused(photoToLoad)) {
			return;
		}
		if (bitmap != null) {
			if(!imageloader.isRound) {
			photoToLoad.imageView.setImageBitmap(bitmap);}
			else {
			photoToLoad.imageView.setImageBitmap(ImageHelper.getRoundedCornerBitmap(bitmap));}
		} else {
			photoToLoad.imageView.setImageResource(R.drawable.defaut);
		}
	}
}

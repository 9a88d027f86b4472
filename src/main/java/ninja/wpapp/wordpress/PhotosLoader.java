/*
 * Runs on a loader pool thread: it fetches the bitmap for one request, stores it in the memory
 * cache, and posts a BitmapDisplayer. It checks before and after the fetch whether the view now
 * wants another URL.
 */
package ninja.wpapp.wordpress;

import android.graphics.Bitmap;

class PhotosLoader implements Runnable {
	final PhotoToLoad photoToLoad;
	final ImageLoader imageloader;

	PhotosLoader(final ImageLoader imgload, final PhotoToLoad photoToLoad) {
		imageloader = imgload;
		this.photoToLoad = photoToLoad;
	}

	@Override
	public void run() {			
		try {
			if (imageloader.imageViewReused(photoToLoad)) {
				return;
			}
			final Bitmap bmp = imageloader.getBitmap(photoToLoad.url);
			imageloader.memoryCache.put(photoToLoad.url, bmp);
			if (imageloader.imageViewReused(photoToLoad)) {
				return;
			}
			final BitmapDisplayer bd = new BitmapDisplayer(imageloader, bmp, photoToLoad);
			imageloader.handler.post(bd);
		} catch (final Throwable th) {
			th.printStackTrace();
		}
	}
}

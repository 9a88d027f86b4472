/*
 * Pairs an image URL with the view that should show it and the loader handling the request.
 */
package ninja.wpapp.wordpress;

import android.widget.ImageView;

// Task for the queue
class PhotoToLoad {
	final ImageLoader imageloader;
	public final String url;
	public final ImageView imageView;

	public PhotoToLoad(final ImageLoader imgload, final String u, final ImageView i) {
		imageloader = imgload;
		url = u;
		imageView = i;
	}
}

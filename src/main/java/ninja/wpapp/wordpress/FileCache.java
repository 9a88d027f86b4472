package ninja.wpapp.wordpress;

import android.content.Context;

import java.io.File;

/**
 * Downloaded images, one file per URL in the app's cache folder.
 */
class FileCache {

	private final File cacheDir;

	public FileCache(final Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	public File getFile(final String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}
}

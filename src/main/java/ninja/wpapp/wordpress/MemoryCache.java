package ninja.wpapp.wordpress;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Bitmaps by URL, held softly so that the system can take them back when memory runs low.
 */
class MemoryCache {

	private final Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	public Bitmap get(final String url) {
		final SoftReference<Bitmap> ref = cache.get(url);
		return ref == null ? null : ref.get();
	}

	public void put(final String url, final Bitmap bitmap) {
		cache.put(url, new SoftReference<Bitmap>(bitmap));
	}

	public void clear() {
		cache.clear();
	}
}

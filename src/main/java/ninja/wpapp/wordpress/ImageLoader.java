/*
 * Loads remote images into views. A request is served from the memory cache at once when possible;
 * otherwise the default drawable is shown and the URL is queued on a pool of three threads. Worker
 * tasks fetch through getBitmap, which tries the file cache and then downloads into it, and post
 * the result back through the handler. The imageViews map records the latest URL asked for each
 * view, and imageViewReused compares against it so a view reused for another URL is never given a
 * stale image.
 */
package ninja.wpapp.wordpress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ninja.wpapp.actusoins.R;

class ImageLoader {

	final MemoryCache memoryCache = new MemoryCache();
	private final FileCache fileCache;
	/**
	 * Weak keys let views be collected, and the map is synchronized because pool threads read it
	 * while DisplayImage writes it.
	 */
	private final Map imageViews = Collections.synchronizedMap(new WeakHashMap());
	private final ExecutorService executorService;
	/**
	 * Bound to the thread that builds the loader, so BitmapDisplayer tasks run there.
	 */
	final Handler handler = new Handler();
	private final int stub_id;
	/**
	 * Set by DisplayImageRound and never cleared, so after one rounded call every later display
	 * finished by BitmapDisplayer is rounded.
	 */
	boolean isRound;

	public ImageLoader(final Context context) {
		stub_id = R.drawable.defaut;	
		isRound = false;
		fileCache = new FileCache(context);
		executorService = Executors.newFixedThreadPool(3);		
	}


	/**
	 * Decodes in two passes: bounds only, then with a power-of-two sample size. Halving stops once
	 * either side would fall below 256; for example, 1200x900 gives scale 2 (600x450), since 450/2
	 * = 225 < 256. A missing file returns null silently.
	 */
	private Bitmap decodeFile(final File f) {
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream stream1 = new FileInputStream(f);
			BitmapFactory.decodeStream(stream1, null, o);
			stream1.close();

			// Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = 256;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			FileInputStream stream2 = new FileInputStream(f);
			Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
			stream2.close();
			return bitmap;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * True when the view's recorded URL is missing or differs from the request's, meaning the
	 * result must not be shown.
	 */
	final boolean imageViewReused(PhotoToLoad photoToLoad)
	{
		final String tag = (String) imageViews.get(photoToLoad.imageView);
		if (tag == null || !tag.equals(photoToLoad.url)) {
			return true;
		}
		return false;
	}

	private void queuePhoto(final String url, final ImageView imageView) {
		PhotoToLoad p = new PhotoToLoad(this, url, imageView);
		executorService.submit(new PhotosLoader(this, p));
	}

	/**
	 * An empty URL shows the default drawable without touching the cache or the queue.
	 */
	public void DisplayImage(final String url, final ImageView imageView) {		
		if (!url.equals("")) {
			imageViews.put(imageView, url);			
			final Bitmap bitmap = memoryCache.get(url);
			if (bitmap != null) {
					imageView.setImageBitmap(bitmap);				
			} else {
				queuePhoto(url, imageView);
				imageView.setImageResource(R.drawable.defaut);
			}
		} else {
			imageView.setImageResource(R.drawable.defaut);
		}
	}
	
	public void DisplayImageRound(final String url, final ImageView imageView) {		
		isRound = true;
		if (!url.equals("")) {
			imageViews.put(imageView, url);			
			final Bitmap bitmap = memoryCache.get(url);
			if (bitmap != null) {				
			    imageView.setImageBitmap(ImageHelper.getRoundedCornerBitmap(bitmap));				
			} else {
				queuePhoto(url, imageView);
				imageView.setImageResource(R.drawable.defaut);
			}
		} else {
			imageView.setImageResource(R.drawable.defaut);
		}
	}
	
	/**
	 * Tries the file cache first. On a miss, it downloads into that file with 30-second timeouts,
	 * decodes it, and keeps an RGB_565 copy. It returns null when both fail, and an
	 * OutOfMemoryError also clears the memory cache.
	 */
	public Bitmap getBitmap(final String url) {
		final File f = fileCache.getFile(url);

		// from file cache
		Bitmap b = decodeFile(f);
		if (b != null) {
			return b;
		}

		// from web
		try {
			URL imageUrl = new URL(url);
			final HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setUseCaches(true);
			conn.setInstanceFollowRedirects(true);
			final InputStream is = conn.getInputStream();
			final OutputStream os = new FileOutputStream(f);
			Utils.CopyStream(is, os);
			os.close();
			conn.disconnect();
			Bitmap bm = decodeFile(f);
			if (bm != null) {
				b = bm.copy(Bitmap.Config.RGB_565, false);
			}
		} catch (final Throwable ex) {
			ex.printStackTrace();
			// A download that broke off leaves no cache file to be decoded later.
			f.delete();
			if (ex instanceof OutOfMemoryError) {
				memoryCache.clear();
			}
		}
		return b;
	}

}

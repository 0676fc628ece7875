package elearning.data;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;

/**
 * Images fetched by URL and kept in memory (up to an eighth of the heap), so each is fetched once.
 * Call from a worker thread: a miss goes to the network.
 */
public class ImageStore {
	private static ImageStore instance;
	/**
	 * Capacity is in bytes, since sizeOf returns each bitmap's byte count; e.g. a 256 MB max heap
	 * gives a 32 MB cache.
	 */
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static synchronized ImageStore getInstance() {
		if (instance == null) {
			instance = new ImageStore();
		}
		return instance;
	}

	/**
	 * The image as a Drawable; null when it cannot be fetched or decoded.
	 */
	public Drawable getImg(String url) {
		Bitmap bitmap = getBitmap(url);
		return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
	}

	/**
	 * The image as a Bitmap; null when it cannot be fetched or decoded.
	 */
	public Bitmap getBitmap(String url) {
		// Returns before the cache lookup, because LruCache rejects null keys.
		if (url == null) {
			return null;
		}
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		InputStream is = null;
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			// A failed decode is not cached, so the same url is fetched again on the next call.
			if (bitmap != null) {
				cache.put(url, bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		return bitmap;
	}
}

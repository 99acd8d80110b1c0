/*
 * Caches bitmaps by URL at two levels. get tries the static LruCache first; on a miss it decodes
 * the PNG file named for the URL and puts it back into memory. put writes to both levels and
 * remove clears both. Every disk step goes through getCacheFile, which takes the directory from
 * the given context or, when that is null, from the current activity. With neither, the cache
 * works from memory alone.
 */
package com.bradarix.passenger.imagesapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Two-level cache for downloaded images, keyed by URL: a memory cache shared by every instance (so
 * remove on one instance evicts what another put), backed by PNG files under the app's cache dir.
 */
public class ALTSWebImageCache {

	private static final String TAG = "ALTSWebImageCache";
	private static final String DISK_CACHE_DIR = "web_image_cache";
	/**
	 * Sized in kilobytes, an eighth of the memory the VM may use.
	 */
	private static final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		// sizeOf has to count in kilobytes, the same unit as the maximum size. For example, a
		// 1920x1080 ARGB_8888 bitmap is 8294400 bytes and counts as 8100.
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024;
		}
	};
	private Context mContext;

	/**
	 * The context may be null (the static cache in ImageDownloaderTask is built before any activity
	 * exists); the disk level then uses the current activity once there is one.
	 */
	public ALTSWebImageCache(Context context) {
		mContext = context;
	}

	public Bitmap get(String url) {
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap == null) {
			File file = getCacheFile(url);
			// A null file means there is no context yet, so only the memory level was searched.
			if (file != null && file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getPath());
				// A file that fails to decode gives null and is not cached, so the caller sees it
				// the same way as a miss.
				if (bitmap != null) {
					mMemoryCache.put(url, bitmap);
				}
			}
		}
		return bitmap;
	}

	public void put(String url, Bitmap bitmap) {
		// The memory entry is stored first, so it is kept even when the file below cannot be
		// written.
		mMemoryCache.put(url, bitmap);
		File file = getCacheFile(url);
		if (file != null) {
			FileOutputStream out = null;
			try {
				// The web_image_cache directory is created on the first write. Because the file
				// name is an MD5 hex string, characters in the URL cannot make extra path parts.
				file.getParentFile().mkdirs();
				out = new FileOutputStream(file);
				// PNG is lossless, so the quality argument of 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (Exception e) {
				// A failed write is only logged; the bitmap stays in memory and put returns
				// normally.
				ALTLog.d(TAG, Log.getStackTraceString(e));
			} finally {
				try {
					if (out != null)
						out.close();
				} catch (Exception e) {
					ALTLog.d(TAG, Log.getStackTraceString(e));
				}
			}
		}
	}

	public void remove(String url) {
		mMemoryCache.remove(url);
		File file = getCacheFile(url);
		if (file != null && file.exists()) {
			// The result of delete is not checked.
			file.delete();
		}
	}

	/**
	 * The file is named by the MD5 of the URL. Returns null while there is no context.
	 */
	private File getCacheFile(String url) {
		Context context = mContext != null ? mContext : ALTCommonUtils.currentActivity;
		if (context == null)
			return null;
		return new File(new File(context.getCacheDir(), DISK_CACHE_DIR), ALTCommonUtils.getMD5String(url));
	}
}

/*
 * Downloads an image over HTTP on a background thread, decodes it scaled down toward the target
 * view's size, and then, on the UI thread, shows it in that view and stores it in a static cache
 * keyed by URL. The constructor sets a minimum target size of 250x250. It also registers a
 * one-shot pre-draw listener that later replaces that size with the view's measured size.
 * doInBackground reads the whole response into memory, reads the image bounds first, picks a
 * power-of-two sample size and then decodes the pixels. getBitMapImage reads the same cache, so
 * callers can check it before starting a task.
 */
package com.bradarix.passenger.imagesapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {

	/**
	 * Held weakly so that a pending download does not keep the view alive; it is cleared once
	 * onPostExecute has run.
	 */
	private WeakReference imageViewReference;
	/**
	 * One cache is shared by every task and by getBitMapImage. It is created at class load from
	 * the current activity and is recreated wherever it is found null.
	 */
	public static ALTSWebImageCache webImageCache = new ALTSWebImageCache(
			ALTCommonUtils.currentActivity);
	/**
	 * Both timeouts are in milliseconds, so 150000 allows 150 seconds to connect and 150 seconds
	 * for each read.
	 */
	private static int CONNECTION_TIMEOUT = 150000;
	private static int SOCKET_TIMEOUT = 150000;
	/**
	 * Set in doInBackground and used as the cache key in onPostExecute.
	 */
	private String imageUrl = null;
	private int finalWidth, finalHeight;

	public ImageDownloaderTask(final ImageView imageView) {
		if (imageView != null) {
			ViewTreeObserver vto = imageView.getViewTreeObserver();
			// The listener removes itself on its first pre-draw, so it runs only once. Its sizes
			// count only if it fires before downloadBitmap reads finalWidth and finalHeight.
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					imageView.getViewTreeObserver()
							.removeOnPreDrawListener(this);
					finalHeight = imageView.getMeasuredHeight();
					finalWidth = imageView.getMeasuredWidth();

					// The same 250 floor as in the constructor: a measured width of 180 becomes
					// 250, while 400 is kept.
					if (finalWidth == 0 || finalWidth < 250) {
						finalWidth = 250;
					}
					if (finalHeight == 0 || finalHeight < 250) {
						finalHeight = 250;
					}
					return true;
				}
			});
		}

		// Unless the listener has already run, both fields are still 0 here, so the decode target
		// starts at 250x250.
		if (finalWidth == 0 || finalWidth < 250) {
			finalWidth = 250;
		}
		if (finalHeight == 0 || finalHeight < 250) {
			finalHeight = 250;
		}

		imageViewReference = new WeakReference(imageView);

		if (webImageCache == null) {
			webImageCache = new ALTSWebImageCache(ALTCommonUtils.currentActivity);
		}
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Only the first argument is used as the URL.
		imageUrl = params[0];
		return downloadBitmap(imageUrl);
	}

	private Bitmap downloadBitmap(String url) {
		Bitmap bitmapObj = null;
		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;
		InputStream actualinputStream = null;
		InputStream inBounceinputStream = null;
		ByteArrayOutputStream bao = null;
		try {
			URL uri = new URL(url);
			urlConnection = (HttpURLConnection) uri.openConnection();
			urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
			urlConnection.setReadTimeout(SOCKET_TIMEOUT);
			urlConnection.setDoInput(true);
			urlConnection.connect();
			// Any status other than 200, redirects included, returns null without reading the
			// body.
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = urlConnection.getInputStream();
				// Copies the body in chunks of up to 8000 bytes until read returns -1, so the
				// whole image is held in memory before decoding.
				int bufferSize = 8000;
				byte[] buff = new byte[bufferSize];
				int byteReadSize = 0;
				bao = new ByteArrayOutputStream();
				while ((byteReadSize = inputStream.read(buff)) != -1) {
					bao.write(buff, 0, byteReadSize);
				}
				byte[] data = bao.toByteArray();
				// Two separate streams over the same bytes are needed because the bounds-only
				// decode consumes its stream, and the full decode must start again at byte 0.
				actualinputStream = new ByteArrayInputStream(data);
				inBounceinputStream = new ByteArrayInputStream(data);
				bitmapObj = decodeSampledBitmapFromResource(actualinputStream,
						inBounceinputStream, finalWidth, finalHeight);
			}
		} catch (Exception e) {
			// Any failure, including a malformed URL or a timeout, is logged and gives null, so
			// onPostExecute leaves the view unchanged.
			ALTLog.d("Image Downloader Task",Log.getStackTraceString(e));
			bitmapObj = null;
		} finally {
			try {
				if (urlConnection != null) {
					urlConnection.disconnect();
					urlConnection = null;
				}
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
				if (actualinputStream != null) {
					actualinputStream.close();
					actualinputStream = null;
				}
				if (inBounceinputStream != null) {
					inBounceinputStream.close();
					inBounceinputStream = null;
				}
				if (bao != null) {
					bao.flush();
					bao.close();
					bao = null;
				}

			} catch (Exception e) {
				ALTLog.d("Image Downloader Task",Log.getStackTraceString(e));
				// An exception while closing also discards a bitmap that was already decoded.
				bitmapObj = null;
			}
		}
		return bitmapObj;
	}

	private Bitmap decodeSampledBitmapFromResource(InputStream actualInputStream,
			InputStream inBounceInputStream, int reqWidth, int reqHeight) {
		BitmapFactory.Options options;
		Bitmap bitmap = null;
		// Resources come from the current activity, so with no activity nothing is decoded and
		// null is returned.
		if (ALTCommonUtils.currentActivity != null) {
			try {
				options = new BitmapFactory.Options();
				// The first pass only fills outWidth and outHeight; no pixel memory is allocated.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResourceStream(
						ALTCommonUtils.currentActivity.getResources(), null,
						inBounceInputStream, null, options);
				options.inSampleSize = calculateInSampleSize(options, reqWidth,
						reqHeight);
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeResourceStream(
						ALTCommonUtils.currentActivity.getResources(), null,
						actualInputStream, null, options);
			} catch (Exception e) {
				ALTLog.d("Image Downloader Task",Log.getStackTraceString(e));
			}
		}
		return bitmap;
	}

	/**
	 * For a raw image 2000 wide and 1000 high with a 250x250 request, the halves are 1000 and 500.
	 * At size 1, both 500 > 250 and 1000 > 250 hold, so the size doubles to 2. At size 2, 500/2 =
	 * 250 is not > 250, so the result is 2.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// This local holds the result. It stays 1 when options is null or when the image already
		// fits inside the request.
		int finalHeight = 1;
		if (options != null) {
			// Raw height and width of image
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;

			if (height > reqHeight || width > reqWidth) {

				// Half of the raw height and width
				final int heightRatio = height / 2;
				final int widthRatio = width / 2;

				// Double the sample size while both halved dimensions, scaled
				// down by it, stay larger than the requested height and width.
				while (heightRatio / inSampleSize > reqHeight
						&& widthRatio / inSampleSize > reqWidth) {
					inSampleSize *= 2;
				}

				finalHeight = inSampleSize;
			}
		}
		return finalHeight;

	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A cancelled task is handled as if it produced no bitmap, but the view reference is still
		// released below.
		if (isCancelled()) {
			bitmap = null;
		}

		if (imageViewReference != null) {
			ImageView imageView = (ImageView) imageViewReference.get();
			if (imageView != null && bitmap != null) {
				// Only successful results for views that are still alive go into the cache.
				webImageCache.put(imageUrl, bitmap);
				imageView.setImageBitmap(bitmap);
			}
			// Clearing and nulling the reference makes any later call skip this block.
			imageViewReference.clear();
			imageViewReference = null;
		}
	}

	/**
	 * Get bitmap image from cache
	 * 
	 * @param url
	 *            Image url used as the cache key
	 * @return the cached bitmap for the url
	 */
	public static Bitmap getBitMapImage(String url) {
		// The cache is created lazily if it is null, so this works even before any task has been
		// constructed.
		if (webImageCache == null) {
			webImageCache = new ALTSWebImageCache(ALTCommonUtils.currentActivity);
		}
		return webImageCache.get(url);
	}

}

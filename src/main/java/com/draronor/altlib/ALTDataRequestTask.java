/*
 * Runs HTTP POST requests described by ALTDataRequest objects on AsyncTask threads, with at most
 * five tasks running and the rest held in a static FIFO queue. addRequest posts to the UI thread
 * through currentActivity and either starts a task or queues the request; each finishing task
 * removes itself from the in-progress set and posts a runnable that starts the next queued
 * request. doInBackground picks one of three connection builders by the request's flags, then
 * reads the body either as raw bytes or as a line-joined string. onPostExecute reports to the
 * request's listener based on which of data, jsonString and error is set. Both static collections
 * are guarded by locking requestInProgress.
 */
package com.draronor.altlib;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Async task object for {@link ALTDataRequest}
 * 
 */
public class ALTDataRequestTask extends AsyncTask<Void, Void, Boolean> {
	// Requests in progress
	private static HashSet<ALTDataRequestTask> requestInProgress = new HashSet<ALTDataRequestTask>(
			5);
	// Pending requests queue
	private static LinkedList<ALTDataRequest> requestQueue = new LinkedList<ALTDataRequest>();

	/**
	 * This task's result (per task: up to five tasks run at once).
	 */
	private byte[] data = null;
	/**
	 * Set only by the text reader; onPostExecute treats data set with jsonString null as a byte
	 * result, and the reverse as a text result.
	 */
	private String jsonString = null;
	/**
	 * Holds a stack trace or text like "responseCode = 404", and is reported only when neither
	 * body was set.
	 */
	private String error = null;

	/**
	 * Shared by all tasks: the cookie stored for ALTConstants.baseUrl is sent with plain POSTs,
	 * and Set-Cookie values from their responses are saved back here.
	 */
	private static CookieManager cookieManager = CookieManager.getInstance();
	/**
	 * Both timeouts are in milliseconds (50 seconds) and are applied by each of the three
	 * connection builders.
	 */
	private static int CONNECTION_TIMEOUT = 50000;
	private static int SOCKET_TIMEOUT = 50000;

	/**
	 * Used both for the request body writer and for URL-encoding each parameter value.
	 */
	private String CHARSET = "UTF-8";

	// Request info object
	private ALTDataRequest request;

	public ALTDataRequestTask(ALTDataRequest request) {
		this.request = request;
	}

	/**
	 * Adds a new {@link ALTDataRequest} to queue
	 */
	static public void addRequest(final ALTDataRequest request) {
		// Posting to the UI thread keeps AsyncTask.execute on the thread it expects;
		// currentActivity must be set, since calling runOnUiThread on null throws.
		ALTCommonUtils.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (requestInProgress) {
					// A request starts at once only when fewer than five tasks run and nothing
					// waits, so queued requests keep their order: with 5 running, or with 1
					// running and 2 queued, the new request goes to the tail of the queue.
					if (requestInProgress.size() < 5 && requestQueue.size() == 0) {
						ALTDataRequestTask dataRequestTask = new ALTDataRequestTask(
								request);
						requestInProgress.add(dataRequestTask);

						// From Honeycomb on, execute runs tasks one at a time, so the thread pool
						// executor is used to let up to five run in parallel.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							dataRequestTask.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									(Void[]) null);
						}

						else {
							dataRequestTask.execute((Void[]) null);
						}
					}
					// Delay execution by pushing request to queue
					else {
						requestQueue.add(request);
					}
				}
			}
		});
	}

	/**
	 * Cancels all pending requests
	 */
	static public void cancelPendingRequests() {
		ALTLog.i("Cancel request", "");
		synchronized (requestInProgress) {
			// Queued requests never got a task, so only their request objects are cancelled.
			for (ALTDataRequest r : requestQueue) {
				r.cancel();
			}

			requestQueue.clear();

			// Running tasks get AsyncTask.cancel(true), which interrupts the worker thread, and a
			// request-level cancel; doInBackground checks request.isCancelled() before reading the
			// response.
			for (ALTDataRequestTask r : requestInProgress) {
				r.cancel(true);
				if (r.request != null) {
					ALTLog.i("cancelPendingRequests", "Canceling request "
							+ r.request.getUrl());
					r.request.cancel();
				}
			}

			// Clearing the set frees all five slots at once; a cancelled task's finally block
			// later removes itself from the emptied set, which does nothing.
			requestInProgress.clear();
		}
	}

	@Override
	protected Boolean doInBackground(Void... v) {

		// True only for a non-cancelled HTTP 200 response; onPostExecute ignores this value and
		// inspects data, jsonString and error instead.
		boolean bReturn = false;

		try {

			if (request != null) {
				// Get post request response
				int responseCode;

				// isGoogleRequest is checked first, so a request with both flags set takes the
				// Google path. Each builder returns 0 when it got no response code.
				if (request.isGoogleRequest) {
					responseCode = getPostMethodForGoogle(request);
				} else if (request.isBaseCommereceCall) {
					responseCode = getPostMethodForBaseCommerece(request);
				} else {
					responseCode = getPostMethod(request);
				}
				try {
					if (!request.isCancelled()) {
						ALTLog.d("Response Code", String.valueOf(responseCode));
						// Only 200 counts as success; any other code, including the 0 from a
						// failed builder, replaces error with text like "responseCode = 0".
						if (responseCode == HttpURLConnection.HTTP_OK) {
							bReturn = true;

							// Both flagged request types read the body as text into jsonString;
							// all other requests read raw bytes into data.
							if (request.isGoogleRequest) {

								getGoogleDataString();
							} else if (request.isBaseCommereceCall) {
								getGoogleDataString();
							} else {
								getServerData();
							}
						} else {
							error = "responseCode = " + responseCode;
							Log.i("Got the resp code as ",
									String.valueOf(responseCode));
						}
					}
				} catch (Exception e) {
					error = Log.getStackTraceString(e);
					ALTLog.v("Response code as ", Log.getStackTraceString(e));
					ALTProgressDialog.dismissLoader();
				} finally {
					// Runs after success, a non-200 code or a read failure, so the connection
					// stored on the request always reaches disconnectHttpConnection.
					request.disconnectHttpConnection();

				}
			}
		} finally {

			// Whatever happens above, this slot is freed and one queued request is started, so the
			// queue cannot stall. If currentActivity is null, the request stays in the queue.
			synchronized (requestInProgress) {

				requestInProgress.remove(this);

				// Pick the next request from the pending queue and fire it
				try {
					if (!requestQueue.isEmpty()
							&& ALTCommonUtils.currentActivity != null) {
						ALTCommonUtils.currentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								synchronized (requestInProgress) {
									// The limit is checked again because other tasks may have
									// started between posting this runnable and running it; only
									// one queued request is started per finished task.
									if (requestInProgress.size() >= 5) {
										return;
									}
									// poll returns null if cancelPendingRequests emptied the queue
									// after this runnable was posted.
									final ALTDataRequest nextRequest = requestQueue.poll();
									if (nextRequest == null) {
										return;
									}
								ALTDataRequestTask urlRequestTask = new ALTDataRequestTask(
										nextRequest);
								requestInProgress.add(urlRequestTask);

								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									urlRequestTask
											.executeOnExecutor(
													AsyncTask.THREAD_POOL_EXECUTOR,
													(Void[]) null);
								}

								else {
									urlRequestTask
											.execute((Void[]) null);
								}
								}
							}
						});
					}
				} catch (Exception e1) {
					ALTLog.v("Exception doInBackground",
							Log.getStackTraceString(e1));
					error = Log.getStackTraceString(e1);

				}
			}
		}
		return bReturn;
	}

	/**
	 * Builds a form-encoded POST of the request's postParams plus common device fields, sends the
	 * stored cookie for baseUrl and asks for gzip. The connection is stored on the request for the
	 * readers and for disconnectHttpConnection. Returns 0 when the URL is null, when postParams is
	 * empty, or when a step throws, in which last case error holds the stack trace.
	 */
	private int getPostMethod(ALTDataRequest request) {
		String url = request.getUrl();
		if (url != null) {
			try {

				HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(
						url).openConnection();
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setConnectTimeout(CONNECTION_TIMEOUT);
				httpURLConnection.setReadTimeout(SOCKET_TIMEOUT);
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setDoInput(true);
				httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
				if (!request.postParams.isEmpty()) {
					// Caller params are copied first and the common fields put after, so a caller
					// key with the same name, such as platform, is replaced.
					ContentValues params = new ContentValues();
					for (String key : request.postParams.keySet()) {
						params.put(key, request.postParams.get(key));
					}
					// Setting common params
					params.put("deviceToken",
							ALTDeviceUtils.getmd5HashUUID(ALTCommonUtils.currentActivity));
					params.put("deviceVersion", Build.VERSION.RELEASE);
					params.put("deviceModel", ALTCommonUtils.getDeviceName());
					params.put("platform",ALTConstants.APP_PLATFORM);
					params.put("userType","CAB");
					String cookie = null;
					// The cookie is looked up only when baseUrl is set, and the header is skipped
					// for a null or empty cookie string.
					if (ALTConstants.baseUrl != null) {
						cookie = cookieManager.getCookie(ALTConstants.baseUrl);
					}
					// Adding cookies from cache
					if (cookie != null && cookie.length() > 0) {
						httpURLConnection.setRequestProperty("Cookie", cookie);
					}
					// Writing the body sends the request; getResponseCode then waits for the reply
					// within the read timeout.
					OutputStream os = httpURLConnection.getOutputStream();
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, CHARSET));
					writer.write(getQuery(params));
					writer.flush();
					writer.close();
					os.close();
					request.setmHttpURLConnection(httpURLConnection);
					return httpURLConnection.getResponseCode();
				}
			} catch (Exception e) {
				ALTLog.v("Exception getPostMethod", Log.getStackTraceString(e));
				error = Log.getStackTraceString(e);
			}
		}
		return 0;

	}

	private int getPostMethodForGoogle(ALTDataRequest request) {

		if (request != null) {

			// queryParams is concatenated straight onto the URL (a null value adds the text null),
			// and no body is written.
			String url = request.getUrl() + request.queryParams;
			try {

				HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(
						url).openConnection();
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setConnectTimeout(CONNECTION_TIMEOUT);
				httpURLConnection.setReadTimeout(SOCKET_TIMEOUT);
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setDoInput(true);
				httpURLConnection.connect();
				request.setmHttpURLConnection(httpURLConnection);
				return httpURLConnection.getResponseCode();
			} catch (Exception e) {
				// Failures are only logged; unlike getPostMethod, error is not set here, so
				// doInBackground reports "responseCode = 0".
				ALTLog.v("Exception getPostMethodForGoogle",
						Log.getStackTraceString(e));

			}
		}
		return 0;

	}

	/**
	 * Same as the Google builder, but uses the bare URL with nothing appended.
	 */
	private int getPostMethodForBaseCommerece(ALTDataRequest request) {

		if (request != null) {

			String url = request.getUrl();
			try {
				HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(
						url).openConnection();
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setConnectTimeout(CONNECTION_TIMEOUT);
				httpURLConnection.setReadTimeout(SOCKET_TIMEOUT);
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setDoInput(true);
				httpURLConnection.connect();
				request.setmHttpURLConnection(httpURLConnection);
				return httpURLConnection.getResponseCode();
			} catch (Exception e) {
				ALTLog.v("Exception getPostMethodForGoogle",
						Log.getStackTraceString(e));

			}
		}
		return 0;

	}

	/**
	 * Joins params as key=value pairs with '&', URL-encoding only the values in CHARSET; keys are
	 * written as is. For a="x y" and b=1 it gives a=x+y&b=1, in the set's iteration order.
	 */
	private String getQuery(ContentValues params)
			throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (Map.Entry<String, Object> entry : params.valueSet()) {
			if (first) {
				first = false;
			} else {
				result.append("&");
			}
			result.append(entry.getKey());
			result.append("=");
			result.append(URLEncoder.encode(String.valueOf(entry.getValue()),
					CHARSET));
		}
		return result.toString();
	}

	/**
	 * Saves each Set-Cookie value under baseUrl, then copies the whole body, gunzipped when
	 * needed, into data and clears jsonString so onPostExecute takes the byte branch.
	 */
	private void getServerData() {
		try {
			// Raw server data
			HttpURLConnection httpURLConnection = request
					.getmHttpURLConnection();
			if (httpURLConnection != null) {
				// Cookies if present
				List<String> cookieHeaders = new ArrayList<String>();
				Map<String, List<String>> headerFields = httpURLConnection
						.getHeaderFields();

				for (Map.Entry<String, List<String>> entry : headerFields
						.entrySet()) {
					// Keys are compared ignoring case; the null key HttpURLConnection uses for the
					// status line is handled by equalsIgnoreCase.
					if ("Set-Cookie".equalsIgnoreCase(entry.getKey())) {
						cookieHeaders = entry.getValue();
					}
				}

				for (String val : cookieHeaders) {
					if (ALTConstants.baseUrl != null) {
						cookieManager.setCookie(ALTConstants.baseUrl, val);
					}
				}

				InputStream is;
				is = httpURLConnection.getInputStream();
				String contentEncoding = httpURLConnection
						.getHeaderField("Content-Encoding");
				// Only the exact lowercase value gzip triggers decompression, matching the
				// Accept-Encoding header that getPostMethod sends.
				if ("gzip".equals(contentEncoding)) {
					is = new GZIPInputStream(is);
				}

				// getContentLength gives -1 when the length is unknown, so at least 4096 bytes are
				// reserved; for gzip the advertised size is compressed, and the buffer grows as
				// needed.
				int len = Math.max(httpURLConnection.getContentLength(), 4096);

				ByteArrayOutputStream bos = new ByteArrayOutputStream(len);

				ALTCommonUtils.copyStream(is, bos);

				data = bos.toByteArray();
				jsonString = null;
				is.close();
			}
		} catch (Exception e) {
			ALTLog.v("URLRequestTask",
					"Expections handling response headers "
							+ Log.getStackTraceString(e));
		}
	}

	/**
	 * Reads the body line by line into jsonString without naming a charset; readLine drops line
	 * breaks, so a body "a\nb" becomes "ab". data is reset to null on every path, so onPostExecute
	 * takes the text branch or, on failure, the error branch.
	 */
	private void getGoogleDataString() {
		InputStream mInputStream = null;
		BufferedReader bufferedReader = null;
		StringBuilder builder = null;
		HttpURLConnection mHttpURLConnection = request
				.getmHttpURLConnection();
		if (mHttpURLConnection != null) {
			try {

				mInputStream = mHttpURLConnection
						.getInputStream();
				builder = new StringBuilder();
				bufferedReader = new BufferedReader(new InputStreamReader(
						mInputStream));
				String line = "";

				while ((line = bufferedReader.readLine()) != null) {

					builder.append(line);

				}

				jsonString = builder.toString();
			} catch (Exception e) {
				error = Log.getStackTraceString(e);
				Log.v("URLRequestTask",
						"Excections handling http response ::"
								+ request.getUrl() + "\n"
								+ Log.getStackTraceString(e));

			} finally {
				try {
					data = null;

					if (mInputStream != null)
						mInputStream.close();
					if (bufferedReader != null)
						bufferedReader.close();

				} catch (Exception e) {
					error = Log.getStackTraceString(e);
					Log.v("URLRequestTask",
							"Excections handling http response ::"
									+ request.getUrl() + "\n"
									+ Log.getStackTraceString(e));
				}
			}
		} else {
			data = null;
		}
	}

	/**
	 * Runs on the UI thread and picks one outcome: bytes only, text only, an error, or an empty
	 * failure message. Each listener call is skipped when no listener is set.
	 */
	@Override
	protected void onPostExecute(Boolean result) {

		// Data/string check and trigger callback to caller
		if (data != null && jsonString == null) {
			try {
				// Two ints are read and dropped, and the array is sized as data.length - 8 to hold
				// what follows them, so for a 108-byte body the last 100 bytes become the UTF-8
				// string. A body under 8 bytes fails in this block and is reported with the
				// exception's message.
				ALTDataInputStream cdis = new ALTDataInputStream(
						new ByteArrayInputStream(data));
				cdis.readInt();
				cdis.readInt();
				byte[] utfDataByte = new byte[data.length - 8];
				if (utfDataByte != null) {
					cdis.readFully(utfDataByte);
					String utfData = new String(utfDataByte, "UTF-8");
					if (request.getListioner() != null) {
						request.getListioner().onRequestComplete(utfData,
								false);
					}
				} else {
					if (request.getListioner() != null) {
						request.getListioner().onRequestFailure(
								"byte array comes null");
					}
				}

				// data is cleared only on success.
				data = null;
			} catch (Exception e) {
				e.printStackTrace();
				if (request.getListioner() != null) {
					request.getListioner().onRequestFailure(e.getMessage());
				}
			}

		} else if (data == null && jsonString != null) {
			// Text results from the Google and base-commerce paths are passed with true as the
			// second argument, byte results with false.
			if (request.getListioner() != null) {
				request.getListioner().onRequestComplete(jsonString, true);
			}
			jsonString = null;
		} else if (error != null) {
			// Reached when neither body was set, such as after a non-200 code; error is cleared
			// after it is reported.
			if (request.getListioner() != null) {
				request.getListioner().onRequestFailure(error);
			}
			error = null;
		} else {
			// No body and no error ends in a failure with an empty message.
			if (request.getListioner() != null) {
				request.getListioner().onRequestFailure("");
			}
		}
	}
}

/*
 * Runs one Places autocomplete lookup per task. getAutoCompleteUrl builds the URL, addRequest
 * records the task in AsterRideUtils.autocompleteTask and starts it, doInBackground fetches and
 * parses the reply, and onPostExecute reports the outcome. Parsing fills the instance field
 * mResult in the background, and onPostExecute reads it on the UI thread, so a task object must
 * run only once. A null return from doInBackground signals failure, with the reason kept in
 * mError.
 */
package com.bradarix.passenger.placesapi;

import android.os.AsyncTask;
import android.util.Log;

import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Places autocomplete request: a GET on the URL built by getAutoCompleteUrl, off the UI thread. The
 * predictions are parsed into maps and handed, with the raw reply, to the listener on the UI
 * thread.
 */
public class AutoCompleteTask extends AsyncTask<String, Void, String> {

	private static final String TAG = "AutoCompleteTask";
	/**
	 * Both values are milliseconds. A stalled request can take up to 50 s to connect and another
	 * 50 s per read before it fails.
	 */
	private static int CONNECTION_TIMEOUT = 50000;
	private static int SOCKET_TIMEOUT = 50000;
	private AutoCompleteListener mListener;
	private List<HashMap<String, String>> mResult = new ArrayList<HashMap<String, String>>();
	private String mError;

	public AutoCompleteTask(AutoCompleteListener listener) {
		mListener = listener;
	}

	/**
	 * The typed text is URL-encoded as UTF-8, for example "12 Main" gives input=12+Main.
	 */
	public static String getAutoCompleteUrl(String input) {
		String encodedInput = input;
		try {
			// If encoding throws, the unencoded text is sent as typed.
			encodedInput = URLEncoder.encode(input, "utf-8");
		} catch (Exception e) {
			ALTLog.d(TAG, Log.getStackTraceString(e));
		}
		// The API key is looked up through the current activity when the URL is built.
		return ALTConstants.GOOGLE_AUTO_COMPLETE_SEARCH + "input=" + encodedInput + "&sensor=true&key="
				+ AsterRideConstant.getAPIKey(ALTCommonUtils.currentActivity);
	}

	/**
	 * Starts a request on the thread pool. The task is kept in AsterRideUtils.autocompleteTask, so
	 * the next request cancels it while it is still pending or running.
	 */
	public static void addRequest(String url, AutoCompleteListener listener) {
		AutoCompleteTask task = new AutoCompleteTask(listener);
		AsterRideUtils.autocompleteTask = task;
		// THREAD_POOL_EXECUTOR lets the lookup run alongside other AsyncTasks instead of queuing
		// behind them on the default serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(params[0]).openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setReadTimeout(SOCKET_TIMEOUT);
			// A non-200 reply becomes error text such as "responseCode = 403", and no body is
			// read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				mError = "responseCode = " + connection.getResponseCode();
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ALTCommonUtils.copyStream(in, out);
			in.close();
			String response = out.toString("UTF-8");
			// A reply without a predictions array still returns the body, so the listener's
			// complete callback receives an empty list.
			JSONArray predictions = new JSONObject(response).optJSONArray("predictions");
			for (int i = 0; predictions != null && i < predictions.length(); i++) {
				JSONObject prediction = predictions.optJSONObject(i);
				HashMap<String, String> place = new HashMap<String, String>();
				// optString gives "" for a missing key, so both map entries are always present.
				place.put("description", prediction.optString("description"));
				place.put("place_id", prediction.optString("place_id"));
				mResult.add(place);
			}
			return response;
		} catch (Exception e) {
			// The full stack trace text, not just the message, is what onParseTaskRequestFailure
			// receives.
			mError = Log.getStackTraceString(e);
			ALTLog.d(TAG, mError);
			return null;
		} finally {
			// Disconnecting in finally also covers the non-200 early return.
			if (connection != null)
				connection.disconnect();
		}
	}

	@Override
	protected void onPostExecute(String response) {
		// A cancelled AsyncTask gets onCancelled instead of this method, so a cancelled request
		// never reaches the listener.
		if (mListener == null)
			return;
		if (response != null) {
			mListener.onParseTaskRequestComplete(mResult, response);
		} else {
			mListener.onParseTaskRequestFailure(mError);
		}
	}
}

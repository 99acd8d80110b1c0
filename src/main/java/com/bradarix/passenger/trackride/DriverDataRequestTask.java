/*
 * Sends HTTP POST requests described by DriverDataRequest objects and hands each response to the
 * request's listener on the main thread. addRequest runs on the UI thread and either starts a task
 * or queues the request. When a task's doInBackground ends, it removes itself from the static
 * running set and starts the next queued request on the UI thread; both static collections are
 * guarded by the requestInProgress lock. isGoogleRequest chooses between two paths: a form-encoded
 * POST with device fields and the stored cookie, whose body is read as bytes, or a URL-only POST
 * whose body is read as text. onPostExecute then picks the listener callback from which of data,
 * jsonString and error was set.
 */
package com.bradarix.passenger.trackride;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataInputStream;
import com.draronor.altlib.ALTDeviceUtils;
import com.draronor.altlib.ALTLog;
import com.draronor.altlib.ALTProgressDialog;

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
 * Runs one DriverDataRequest on a background thread, with at most 5 running at once and the rest
 * in a FIFO queue. The result travels to onPostExecute through the task's own fields.
 */
public class DriverDataRequestTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Tasks started but not yet finished. This set is also the lock for requestQueue, so every
     * read or change of either collection happens inside synchronized (requestInProgress).
     */
    private static HashSet<DriverDataRequestTask> requestInProgress = new HashSet<>(5);

    /**
     * Requests waiting for a free slot; addRequest appends at the tail and doInBackground's
     * finally block polls from the head.
     */
    private static LinkedList<DriverDataRequest> requestQueue = new LinkedList<>();
    private DriverDataRequest request;
    /**
     * onPostExecute tells the two paths apart by which of data and jsonString is non-null.
     */
    private byte[] data = null;
    /**
     * Set only by getGoogleDataString, the text path.
     */
    private String jsonString = null;
    /**
     * Failure text handed to onDetailsRequestFailure when neither result field was set; it holds
     * either a non-200 status message or a stack trace.
     */
    private String error = null;
    /**
     * Shared by all tasks; cookies are both read and stored under ALTConstants.baseUrl.
     */
    private static CookieManager cookieManager = CookieManager.getInstance();
    /**
     * 50 * 1000 = 50000 ms, i.e. 50 seconds, used for setConnectTimeout; SOCKET_TIMEOUT has the
     * same value and goes to setReadTimeout.
     */
    private static int CONNECTION_TIMEOUT = 50 * 1000;
    private static int SOCKET_TIMEOUT = 50 * 1000;
    /**
     * Used both for the request body writer and for URL-encoding the values.
     */
    private String CHARSET = "UTF-8";

    public DriverDataRequestTask(DriverDataRequest request) {
        this.request = request;
    }

    public static void addRequest(final DriverDataRequest request) {
        // The work is posted through currentActivity, so calling this while currentActivity is
        // null throws NullPointerException.
        ALTCommonUtils.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (requestInProgress) {
                    // A new task starts only when fewer than 5 are running and nothing is waiting;
                    // the empty-queue check keeps a newcomer from overtaking queued requests.
                    // Example: with 5 running, a 6th request is queued and starts when one of the
                    // 5 finishes.
                    if (requestInProgress.size() < 5 && requestQueue.size() == 0) {
                        DriverDataRequestTask dataRequestTask = new DriverDataRequestTask(request);
                        requestInProgress.add(dataRequestTask);
                        // On API 11 and above, tasks run in parallel on THREAD_POOL_EXECUTOR;
                        // older versions fall back to plain execute.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            dataRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        else
                            dataRequestTask.execute();
                    } else {
                        requestQueue.add(request);
                    }
                }
            }
        });
    }

    public static void cancelPendingRequests() {
        ALTLog.i("Cancel request", "");
        synchronized (requestInProgress) {
            for (DriverDataRequest r : requestQueue) {
                r.cancel();
            }
            requestQueue.clear();
            for (DriverDataRequestTask r : requestInProgress) {

                // cancel(true) may interrupt the background thread. The task still reaches its
                // finally block, where remove(this) finds nothing, and polling the now-empty queue
                // starts nothing.
                r.cancel(true);
                if (r.request != null) {
                    ALTLog.i("cancelPendingRequests", "Canceling request " + r.request.getUrl());
                    r.request.cancel();
                }
            }
            requestInProgress.clear();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean bReturn = false;
        try {
            if (request != null) {
                int responseCode;
                // Both connection methods return the status code, or 0 on failure, and store the
                // open connection on the request for the read step.
                if (request.isGoogleRequest)
                    responseCode = getPostMethodForGoogle(request);
                else
                    responseCode = getPostMethod(request);
                try {
                    // If the request was cancelled after connecting, nothing is read, so
                    // onPostExecute reports failure through error or an empty message.
                    if (!request.isCancelled()) {
                        ALTLog.d("Response Code", String.valueOf(responseCode));
                        // Any other code becomes the error text, including 0 from a failed
                        // connection step. Example: getPostMethod records a stack trace in error,
                        // returns 0, and that text is replaced here by "responseCode = 0".
                        if (responseCode == 200) {
                            bReturn = true;
                            if (request.isGoogleRequest)
                                getGoogleDataString();
                            else
                                getServerData();
                        } else {
                            error = "responseCode = " + responseCode;
                            Log.i("Got thre resp code as ", String.valueOf(responseCode));
                        }
                    }
                } catch (final Exception e) {
                    error = Log.getStackTraceString(e);
                    ALTLog.v("Got thre resp code as ", Log.getStackTraceString(e));

                    ALTProgressDialog.dismissLoader();

                } finally {
                    // The connection stored on the request is released whether or not the read
                    // succeeded.
                    request.disconnectHttpConnection();
                }
            }
            return bReturn;
        } finally {
            // This runs on every exit, even when request is null, so the slot is always freed and
            // the queue can advance.
            synchronized (requestInProgress) {
                requestInProgress.remove(this);
                try {
                    // Each finished task starts at most one queued request, the oldest. If
                    // currentActivity is null, the polled request has already left the queue and
                    // is not started.
                    final DriverDataRequest nextRequest = requestQueue.poll();
                    if (nextRequest != null && ALTCommonUtils.currentActivity != null) {
                        // The next task is created and executed on the UI thread, as AsyncTask
                        // requires.
                        ALTCommonUtils.currentActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                DriverDataRequestTask urlRequestTask = new DriverDataRequestTask(nextRequest);
                                // This runs later on the UI thread, after the lock has been
                                // released, so the add takes the requestInProgress lock again.
                                synchronized (requestInProgress) {
                                    requestInProgress.add(urlRequestTask);
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                    urlRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                else
                                    urlRequestTask.execute();
                            }
                        });

                    }
                } catch (Exception e) {
                    ALTLog.v("Exception doInBackground", Log.getStackTraceString(e));
                    error = Log.getStackTraceString(e);
                }
            }
        }
    }


    /**
     * Returns 0 without sending anything when url is null or postParams is empty. An exception
     * also gives 0, with its stack trace recorded in error.
     */
    private int getPostMethod(DriverDataRequest request) {
        String url = request.getUrl();
        if (url != null) {
            try {
                URL parsedUrl = new URL(url);
                HttpURLConnection httpURLConnection = (HttpURLConnection) parsedUrl.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setConnectTimeout(CONNECTION_TIMEOUT);
                httpURLConnection.setReadTimeout(SOCKET_TIMEOUT);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                // Asks for a compressed body; getServerData unwraps it when Content-Encoding is
                // gzip.
                httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
                if (!request.postParams.isEmpty()) {
                    ContentValues params = new ContentValues();
                    String postParamsKey;

                    for (String key : request.postParams.keySet()) {
                        postParamsKey = key;
                        params.put(postParamsKey, request.postParams.get(postParamsKey));
                    }

                    // These four fields are put after the caller's parameters, so
                    // ContentValues.put replaces any caller value under the same key, for example
                    // "platform".
                    params.put("deviceToken", ALTDeviceUtils.getmd5HashUUID(ALTCommonUtils.currentActivity));

                    params.put("deviceVersion", Build.VERSION.RELEASE);
                    params.put("deviceModel", ALTCommonUtils.getDeviceName());
                    params.put("platform", ALTConstants.APP_PLATFORM);

                    String cookie = null;
                    if (ALTConstants.baseUrl != null)
                        cookie = cookieManager.getCookie(ALTConstants.baseUrl);
                    if (cookie != null && cookie.length() > 0) {
                        httpURLConnection.setRequestProperty("Cookie", cookie);
                    }
                    // Opening the output stream sends the request, and getResponseCode then waits
                    // for the server's reply.
                    OutputStream os = httpURLConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, CHARSET));
                    writer.write(getQuery(params));
                    writer.flush();
                    writer.close();
                    os.close();
                    // Stored so getServerData can read the body and disconnectHttpConnection can
                    // release it later.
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

    /**
     * Appends queryParams to the URL as is, with no separator added, and sends no body or cookie.
     * An exception here is only logged and leaves error unchanged, so doInBackground later reports
     * the 0 code.
     */
    private int getPostMethodForGoogle(DriverDataRequest request) {
        if (request != null) {
            String url = request.getUrl() + request.queryParams;
            try {
                URL parsedUrl = new URL(url);
                HttpURLConnection httpURLConnection = (HttpURLConnection) parsedUrl.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setConnectTimeout(CONNECTION_TIMEOUT);
                httpURLConnection.setReadTimeout(SOCKET_TIMEOUT);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                httpURLConnection.connect();
                request.setmHttpURLConnection(httpURLConnection);
                return httpURLConnection.getResponseCode();
            } catch (Exception e) {
                ALTLog.v("Exception getPostMethodForGoogle", Log.getStackTraceString(e));
            }
        }
        return 0;
    }

    /**
     * Keys are joined raw and values URL-encoded. A null value becomes the text "null".
     */
    private String getQuery(ContentValues params) throws UnsupportedEncodingException {
        // Example: a = "x y" and b = 1 give "a=x+y&b=1", because URLEncoder turns a space into +.
        // Pair order follows the ContentValues set, not insertion order.
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, Object> entry : params.valueSet()) {
            if (first) first = false;
            else result.append("&");
            result.append(entry.getKey());
            result.append("=");
            result.append(URLEncoder.encode(String.valueOf(entry.getValue()), CHARSET));

        }
        return result.toString();
    }

    /**
     * Exceptions are only logged and leave data null, so onPostExecute then reports failure.
     */
    private void getServerData() {
        try {
            HttpURLConnection httpURLConnection = request.getmHttpURLConnection();
            if (httpURLConnection != null) {
                List<String> cookieHeaders = new ArrayList<String>();
                Map<String, List<String>> headerFields = httpURLConnection.getHeaderFields();
                for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
                    // Header names are compared ignoring case, and the last matching entry wins;
                    // the status-line entry has a null key and never matches.
                    if ("Set-Cookie".equalsIgnoreCase(entry.getKey())) {
                        cookieHeaders = entry.getValue();
                    }
                }
                for (String val : cookieHeaders) {
                    if (ALTConstants.baseUrl != null) {

                        cookieManager.setCookie(ALTConstants.baseUrl, val);
                    }


                }
                InputStream is = httpURLConnection.getInputStream();
                String contentEncoding = httpURLConnection.getHeaderField("Content-Encoding");
                if ("gzip".equals(contentEncoding)) {
                    is = new GZIPInputStream(is);
                }
                // This is only an initial capacity: the content length if it exceeds 4096, else
                // 4096. An unknown length of -1 gives 4096, and for gzip the header counts
                // compressed bytes, so the buffer grows as needed.
                int len = Math.max(httpURLConnection.getContentLength(), 4096);
                final ByteArrayOutputStream bos = new ByteArrayOutputStream(len);
                ALTCommonUtils.copyStream(is, bos);

                data = bos.toByteArray();
                // Kept null so onPostExecute takes the byte path.
                jsonString = null;
                is.close();
            }
        } catch (Exception e) {
            ALTLog.v("URLRequestTask", "Expections handling response headers " + Log.getStackTraceString(e));
        }
    }

    /**
     * Lines are joined with no separator, so line breaks in the body are dropped, and the reader
     * decodes with the default charset.
     */
    private void getGoogleDataString() {

        InputStream mInputStream = null;
        BufferedReader bufferedReader = null;
        HttpURLConnection mHttpURLConnection = request.getmHttpURLConnection();
        try {
            try {
                if (mHttpURLConnection != null) {
                    mInputStream = mHttpURLConnection.getInputStream();
                    bufferedReader = new BufferedReader(new InputStreamReader(mInputStream));
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null)
                        builder.append(line);
                    jsonString = builder.toString();
                }
            } finally {
                // Cleared even when reading fails, so onPostExecute never sees both fields set by
                // this path.
                data = null;
                if (mInputStream != null)
                    mInputStream.close();
                if (bufferedReader != null)
                    bufferedReader.close();
            }
        } catch (Exception e) {
            // The stack trace becomes the failure text passed to the listener.
            error = Log.getStackTraceString(e);
            Log.v("URLRequestTask", "Excections handling http response ::" + request.getUrl() + "\n" + Log.getStackTraceString(e));
        }
    }

    // This is called on the main thread.
    @Override
    protected void onPostExecute(Boolean result) {

        // Byte path: the first 8 bytes are read as two ints and skipped, and the rest is decoded
        // as UTF-8. Example: a 20-byte body leaves 12 bytes of text. A body shorter than 8 bytes
        // throws, either in readInt or from a negative array size, and ends in the catch block.
        if (data != null && jsonString == null) {
            try {
                ALTDataInputStream cdis = new ALTDataInputStream(new ByteArrayInputStream(data));
                cdis.readInt();
                cdis.readInt();
                byte[] utfDataByte = new byte[data.length - 8];
                if (utfDataByte == null) {
                    if (request.getListioner() != null) {
                        request.getListioner().onDetailsRequestFailure("byte array comes null");
                    }
                } else {
                    cdis.readFully(utfDataByte);
                    String utfData = new String(utfDataByte, "UTF-8");
                    if (request.getListioner() != null) {
                        // false marks the byte path; the text path below passes true.
                        request.getListioner().onDetailsRequestComplete(utfData, false);
                    }

                }
                // Result fields are cleared once delivered, here and in the branches below.
                data = null;
            } catch (Exception e) {
                e.printStackTrace();
                if (request.getListioner() != null) {
                    request.getListioner().onDetailsRequestFailure(e.getMessage());
                }
            }

        } else if (data == null && jsonString != null) {

            if (request.getListioner() != null) {
                request.getListioner().onDetailsRequestComplete(jsonString, true);
            }
            jsonString = null;

        } else if (error != null) {
            if (request.getListioner() != null) {
                request.getListioner().onDetailsRequestFailure(error);
            }
            error = null;
        } else {
            // Reached when nothing was read and no error was recorded, for example after a request
            // cancelled mid-flight or a failed getServerData; the listener gets an empty message.
            if (request.getListioner() != null) {
                request.getListioner().onDetailsRequestFailure("");
            }
        }
    }
}

package com.bradarix.passenger.trackride;

import android.util.Log;

import com.draronor.altlib.ALTLog;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Holds the URL, parameters, connection and listener for one driver data call; run does nothing,
 * so another caller must perform the request.
 */
public class DriverDataRequest implements Runnable {

    /** The Constant cookies. */
    public static final Hashtable<String, String> cookies = new Hashtable<String, String>();

    /** The m http url connection. */
    protected HttpURLConnection mHttpURLConnection;

    protected String url;

    /** The post params. */
    protected Map<String, String> postParams = new HashMap<String, String>();

    protected String queryParams = null;

    /** The cancelled. */
    protected boolean cancelled = false;

    /**
     * Only set by the four-argument post constructor.
     */
    protected boolean isBraintreeCall = false;

    protected boolean isGoogleRequest = false;

    /**
     * Gets the url.
     *
     * @return the url
     */
    public String getUrl() {
        return this.url;
    }

    /**
     * Cancel.
     */
    public void cancel() {
        this.cancelled = true;
    }

    /**
     * Checks if is cancelled.
     *
     * @return true, if is cancelled
     */
    public boolean isCancelled() {
        return this.cancelled;
    }

    public DriverDataRequest(String url) {
        this.url = url;
    }

    /**
     * GET-style form: queryParams stay as given and postParams stays an empty map.
     */
    public DriverDataRequest(String url, String queryParams, boolean isGoogleRequest, DriverDataRequestListener listioner) {

        this.url = url;
        this.isGoogleRequest = isGoogleRequest;
        this.queryParams = queryParams;
        setListioner(listioner);
    }

    /**
     * Instantiates a new driver data request.
     *
     * @param url        the url
     * @param postParams the post params
     */
    public DriverDataRequest(String url, Map<String, String> postParams, DriverDataRequestListener listioner) {
        this.url = url;
        // The caller's map is stored as-is, so later changes by the caller are seen by this
        // request.
        this.postParams = postParams;
        setListioner(listioner);
    }

    /**
     * Instantiates a new driver data request.
     *
     * @param url             the url
     * @param postParams      the post params
     * @param isBraintreeCall the is braintree call
     */
    public DriverDataRequest(String url,
                             Map<String, String> postParams,
                             boolean isBraintreeCall,
                             DriverDataRequestListener listioner) {
        this.url = url;
        this.postParams = postParams;
        this.isBraintreeCall = isBraintreeCall;
        setListioner(listioner);

    }

    /**
     * Hash code.
     *
     * @return the int
     */
    @Override
    public int hashCode() {
        // Identity depends on the URL alone, so two requests with different parameters to one URL
        // are equal; url must not be null.
        return this.url.hashCode();
    }

    /**
     * Equals.
     *
     * @param o the o
     * @return true, if successful
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o instanceof DriverDataRequest) {
            DriverDataRequest r = (DriverDataRequest) o;
            return r.url.equals(this.url);
        }

        return false;
    }

    /**
     * Gets the m http url connection.
     *
     * @return the m http url connection
     */
    public HttpURLConnection getmHttpURLConnection() {
        return this.mHttpURLConnection;
    }

    /**
     * Sets the m http url connection.
     *
     * @param urlConnection the new m http url connection
     */
    public void setmHttpURLConnection(HttpURLConnection urlConnection) {
        this.mHttpURLConnection = urlConnection;
    }

    /**
     * Disconnect http connection.
     */
    public void disconnectHttpConnection() {
        try {
            if (this.mHttpURLConnection != null) {
                this.mHttpURLConnection.disconnect();
                // Cleared after disconnect so a second call does nothing.
                this.mHttpURLConnection = null;
            }
        } catch (Exception e) {
            ALTLog.d("HTTPURLConnection Disconnected Exception", Log.getStackTraceString(e));
        }
    }

    @Override
    public void run() {

    }

    private DriverDataRequestListener listioner;

    public DriverDataRequestListener getListioner() {
        return listioner;
    }

    public void setListioner(DriverDataRequestListener listioner) {
        this.listioner = listioner;
    }
}

/*
 * Describes one HTTP request as a Runnable: the target url, either a query string or POST
 * parameters, flags marking Google, Braintree or base-commerce calls, a result listener and the
 * live HttpURLConnection. run() here has an empty body, so running a plain instance does nothing.
 * A request is identified by its url alone. equals and hashCode ignore parameters, flags and
 * listener, and hashCode throws NullPointerException when url is null.
 */
package com.draronor.altlib;

import android.util.Log;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class ALTDataRequest implements Runnable {
	/**
	 * A single table shared by every request in the process. Hashtable locks each call and rejects
	 * null keys or values with NullPointerException.
	 */
	public static final Hashtable<String, String> cookies = new Hashtable<>();
	protected String url;
	protected Map<String, String> postParams = new HashMap<>();
    protected String queryParams = null;

	protected boolean cancelled = false;
    protected boolean isBraintreeCall = false;
	protected boolean isGoogleRequest = false;
	protected boolean isBaseCommereceCall = false;
	private ALTDataRequestListener listioner;

    protected HttpURLConnection mHttpURLConnection;

	public ALTDataRequest(String url) {
		this.url = url;
	}

	public ALTDataRequest(String url, String queryParams, boolean isGoogleRequest, ALTDataRequestListener listioner) {
		this.url = url;
        this.isGoogleRequest = isGoogleRequest;
        this.queryParams = queryParams;
        setListioner(listioner);
	}

    public ALTDataRequest(String url, Map<String, String> postParams, ALTDataRequestListener listioner) {
        this.url = url;
        // Keeps the caller's map itself rather than a copy, so later edits by the caller change
        // this request's postParams.
        this.postParams = postParams;
        setListioner(listioner);
    }

    public ALTDataRequest(String postUrl, Map<String, String> postParams, boolean isBraintreeCall, ALTDataRequestListener listioner) {
        this.url = postUrl;
        this.postParams = postParams;
        this.isBraintreeCall = isBraintreeCall;
        setListioner(listioner);
    }

    public ALTDataRequest(String url, boolean isBaseCommereceCall, ALTDataRequestListener listioner) {
        this.url = url;
        this.isBaseCommereceCall = isBaseCommereceCall;
        setListioner(listioner);
    }


    public String getUrl() {
		return url;
	}
	
	/**
	 * Only sets the flag. The open connection stays up until disconnectHttpConnection() is called.
	 */
	public void cancel() {
		cancelled = true;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	@Override
	public int hashCode() {
		return url.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
		if(o instanceof ALTDataRequest) {
			ALTDataRequest r = (ALTDataRequest) o;
			// Two requests to the same url are equal even with different parameters, so a Set of
			// requests keeps only the first one added.
			return r.url.equals(this.url);
		} else return false;
	}

    @Override
    public void run() {

    }

    public ALTDataRequestListener getListioner() {
        return listioner;
    }

    public void setListioner(ALTDataRequestListener listioner) {
        this.listioner = listioner;
    }

    public HttpURLConnection getmHttpURLConnection() {
        return mHttpURLConnection;
    }

    public void setmHttpURLConnection(HttpURLConnection mHttpURLConnection) {
        this.mHttpURLConnection = mHttpURLConnection;
    }

    public void disconnectHttpConnection() {
        try {
            if (mHttpURLConnection != null) {
                mHttpURLConnection.disconnect();
                // Clearing the field makes a repeated call a no-op.
                mHttpURLConnection = null;
            }
        } catch (Exception ex) {
            ALTLog.d("HTTPURLConnection Disconnected Exception", Log.getStackTraceString(ex));
        }
    }
}

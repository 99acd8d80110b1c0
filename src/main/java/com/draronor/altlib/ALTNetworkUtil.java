/*
 * Reports whether the active network is connected, returning false when the context, the
 * connectivity service or the active network is missing.
 */
package com.draronor.altlib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the device.
 */
public class ALTNetworkUtil {

	/**
	 * True when the device has a connected network; false without one or without a context.
	 */
	public static boolean isInternetPresent(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		}
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// A network that is still connecting counts as not connected.
		return info != null && info.isConnected();
	}
}

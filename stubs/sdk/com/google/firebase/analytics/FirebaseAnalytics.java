// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): sends nothing anywhere,
// it writes each event it would send to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
	private static final String TAG = "FirebaseAnalytics";
	private static FirebaseAnalytics sInstance;
	private boolean mCollectionEnabled = true;

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (sInstance == null)
			sInstance = new FirebaseAnalytics();
		return sInstance;
	}

	/**
	 * The setting is kept in memory only, while Firebase keeps it across app launches.
	 */
	public void setAnalyticsCollectionEnabled(boolean enabled) {
		mCollectionEnabled = enabled;
	}

	public void logEvent(String name, Bundle params) {
		if (mCollectionEnabled)
			Log.d(TAG, "logEvent " + name + " " + params);
	}
}

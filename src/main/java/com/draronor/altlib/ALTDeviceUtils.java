/*
 * Static helpers that read device state through the Android framework. Each returns a fixed
 * fallback (null, false or "") instead of throwing when its context is missing.
 */
package com.draronor.altlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device facts the requests and screens use.
 */
public class ALTDeviceUtils {

	/**
	 * The display size in pixels; null without an activity.
	 */
	public static Point getScreenSize(Activity activity) {
		if (activity == null) {
			return null;
		}
		Point size = new Point();
		// The Point is filled in place by the display.
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}

	/**
	 * Names the app and the device in the User-Agent of every HTTP connection.
	 */
	public static void setUserAgent() {
		// The value takes the form "<APP_PLATFORM>/Android <release> (<device name>)".
		// HttpURLConnection reads the http.agent property for requests that set no User-Agent, so
		// only connections made after this call carry it.
		System.setProperty("http.agent", String.format("%s/Android %s (%s)",
				ALTConstants.APP_PLATFORM, Build.VERSION.RELEASE, ALTCommonUtils.getDeviceName()));
	}

	/**
	 * True when a SIM card is ready, so the device can call and text.
	 */
	public static boolean getSimCardStatus(Context context) {
		if (context == null) {
			return false;
		}
		TelephonyManager telephony = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Any other SIM state, such as absent or locked, gives false, and so does a missing
		// telephony service.
		return telephony != null && telephony.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * The MD5 of the device's Android id, the token that identifies this device to the server;
	 * "" without a context.
	 */
	public static String getmd5HashUUID(Context context) {
		if (context == null) {
			return "";
		}
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// A null Android id is hashed as an empty string instead of throwing.
		return ALTCommonUtils.getMD5String(androidId == null ? "" : androidId);
	}
}

package com.bradarix.passenger.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.draronor.altlib.ALTLog;

/**
 * Push registration store: the registration id, the registered-on-server flag, the retry backoff,
 * the URL prefix and the push activity class, kept in the same private preferences file as
 * ALTGCMUtils. register, internalRegister and internalUnregister ask the Google services
 * framework for a registration change; its answer comes back as a
 * com.google.android.c2dm.intent.REGISTRATION broadcast, handled by ALTGCMBroadcastReceiver.
 */
public class ALTGCMPushRegisterMessaging
{
	private static final String TAG									= "ALTGCMPushRegister";
	private static final String GCM_PREFERENCES							= "com.google.android.gcm";
	private static final String PROPERTY_REG_ID							= "regId";
	private static final String PROPERTY_ON_SERVER						= "onServer";
	private static final String BACKOFF_MS								= "backoff_ms";
	private static final String PROPERTY_URL_PREFIX						= "urlPrefix";
	private static final String PROPERTY_PUSH_CLASS						= "pushClass";
	private static final String GSF_PACKAGE								= "com.google.android.gsf";
	/**
	 * Starting backoff of 3000 ms, used when nothing is stored and restored by resetBackoff.
	 */
	private static final int	DEFAULT_BACKOFF_MS						= 3000;

	private static SharedPreferences getGCMPreferences(Context context)
	{
		return context.getSharedPreferences(GCM_PREFERENCES, Context.MODE_PRIVATE);
	}

	private static void putString(Context context, String key, String value)
	{
		getGCMPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * Returns false, with a log line, when the Google services framework that answers the
	 * registration intents is not installed.
	 */
	public static boolean checkDevice(Context context)
	{
		try {
			context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			ALTLog.e(TAG, "Device does not have package " + GSF_PACKAGE);
			return false;
		}
	}

	public static void register(Context context, String senderID)
	{
		resetBackoff(context);
		internalRegister(context, senderID);
	}

	/**
	 * Asks for a registration and keeps the backoff, so a scheduled retry goes on doubling it.
	 */
	public static void internalRegister(Context context, String senderID)
	{
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.putExtra("sender", senderID);
		sendRegistrationIntent(context, intent);
	}

	public static void internalUnregister(Context context)
	{
		sendRegistrationIntent(context, new Intent("com.google.android.c2dm.intent.UNREGISTER"));
	}

	/**
	 * The "app" extra identifies this application to the framework, which answers to its package.
	 */
	private static void sendRegistrationIntent(Context context, Intent intent)
	{
		intent.setPackage(GSF_PACKAGE);
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		ALTLog.v(TAG, "Sending " + intent.getAction());
		try {
			context.startService(intent);
		} catch (Exception e) {
			ALTLog.e(TAG, Log.getStackTraceString(e));
		}
	}

	/**
	 * Returns "" when no registration id is stored.
	 */
	public static String getRegistrationId(Context context)
	{
		return getGCMPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void setRegistrationId(Context context, String regId)
	{
		putString(context, PROPERTY_REG_ID, regId);
	}

	public static void clearRegistrationId(Context context)
	{
		setRegistrationId(context, "");
	}

	public static boolean isRegistered(Context context)
	{
		return getRegistrationId(context).length() > 0;
	}

	public static boolean isRegisteredOnServer(Context context)
	{
		return getGCMPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag)
	{
		getGCMPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	public static int getBackoff(Context context)
	{
		return getGCMPreferences(context).getInt(BACKOFF_MS, DEFAULT_BACKOFF_MS);
	}

	public static void setBackoff(Context context, int backoff)
	{
		getGCMPreferences(context).edit().putInt(BACKOFF_MS, backoff).commit();
	}

	public static void resetBackoff(Context context)
	{
		setBackoff(context, DEFAULT_BACKOFF_MS);
	}

	/**
	 * Returns "" when no prefix is stored.
	 */
	public static String getURL_PREFIX(Context context)
	{
		return getGCMPreferences(context).getString(PROPERTY_URL_PREFIX, "");
	}

	public static void storeURL_PREFIX(Context context, String urlPrefix)
	{
		putString(context, PROPERTY_URL_PREFIX, urlPrefix);
	}

	/**
	 * Stores ALTGCMConstants.pushActivityClass. When it is not set yet (a new process), it is
	 * filled from the stored value instead, so the stored class is never wiped.
	 */
	public static void setPushClass(Context context)
	{
		if (ALTGCMConstants.pushActivityClass != null) {
			putString(context, PROPERTY_PUSH_CLASS, ALTGCMConstants.pushActivityClass);
		} else {
			ALTGCMConstants.pushActivityClass = getPushClass(context);
		}
	}

	/**
	 * Returns null when no push class was ever stored.
	 */
	public static String getPushClass(Context context)
	{
		return getGCMPreferences(context).getString(PROPERTY_PUSH_CLASS, null);
	}
}

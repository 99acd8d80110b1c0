/*
 * Keeps push-registration state in a private SharedPreferences file: the sender ID last registered
 * and a retry backoff delay. initGCM compares the stored sender ID and the current registration id
 * with the requested sender ID. It re-registers through ALTGCMPushRegisterMessaging only when the
 * sender IDs differ or no registration id is stored. The backoff helpers give other classes in the
 * package a saved delay that defaults to 2000 ms.
 */
package com.bradarix.passenger.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTLog;
import com.draronor.altlib.ALTLogFile;

public class ALTGCMUtils
{
	protected static String	TAG										= "Utils";
	private static final String GCM_PREFERENCES							= "com.google.android.gcm";
	private static final String PROPERTY_APPX_SENDERID 					= "senderID";
	private static final String PUSH_BACKOFF_MS 						= "push_backoff_ms";
	/**
	 * Used both as the reset value and as the fallback when no backoff has been stored.
	 */
	private static final long 	PUSH_DEFAULT_BACKOFF_MS 				= 2000;

	private static SharedPreferences getAPPXPreferences(Context context) 
	{
		return context.getSharedPreferences(GCM_PREFERENCES, Context.MODE_PRIVATE);
	}

	protected static void resetPushBackoff(Context context) {
		setPushBackoff(context, PUSH_DEFAULT_BACKOFF_MS);
	}

	protected static long getPushBackoff(Context context) {
		SharedPreferences prefs = getAPPXPreferences(context);
		return prefs.getLong(PUSH_BACKOFF_MS, PUSH_DEFAULT_BACKOFF_MS);
	}

	protected static void setPushBackoff(Context context, long backoff) {
		SharedPreferences prefs = getAPPXPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(PUSH_BACKOFF_MS, backoff);
		// commit() writes the change to disk before it returns, unlike apply().
		editor.commit();
	}

	public static void initGCM(Activity activity, String senderID)
	{
		// A current activity that is already set is kept, and the passed activity is used only
		// when none is set; checkDevice below runs against whichever one is current.
		if (ALTCommonUtils.currentActivity == null)
		{
			ALTCommonUtils.currentActivity = activity;
		}
		String prefSenderId = ALTGCMUtils.getSenderID(activity);
		ALTGCMConstants.pushActivityClass = activity.getClass().getName();
		ALTGCMPushRegisterMessaging.setPushClass(activity);
		// getSenderID returns an empty string when nothing is stored, so the first call with any
		// non-empty senderID registers; the new sender ID is saved before registering.
		if(!prefSenderId.equals(senderID) || "".equals(ALTGCMPushRegisterMessaging.getRegistrationId(activity)))
		{
			ALTGCMUtils.saveSenderID(activity, senderID);
			ALTGCMPushRegisterMessaging.checkDevice(ALTCommonUtils.currentActivity);
			ALTGCMPushRegisterMessaging.register(activity, senderID);
		}
		ALTLog.i("ALT get Regid from init GCM", ALTGCMPushRegisterMessaging.getRegistrationId(activity));
		ALTLogFile.WriteToLog("ALT GCM Register", ALTLogFile.TYPE_INFO, "initGCM..."+ALTGCMPushRegisterMessaging.getRegistrationId(activity));
	}

	protected static void saveSenderID(Context context, String senderID)
	{
		SharedPreferences prefs = getAPPXPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_APPX_SENDERID, senderID);
		editor.commit();
	}// End of saveSenderID method

	protected static String getSenderID(Context context)
	{
		SharedPreferences prefs = getAPPXPreferences(context);
		String senderID = prefs.getString(PROPERTY_APPX_SENDERID, "");
		return senderID;
	}// End of getSenderID method
	

	public static String getPushRegistrationId(Context context)
	{
		// Stays null if reading the registration id throws; the exception is logged and not
		// rethrown.
		String regPushId = null;
		try
		{
			regPushId = ALTGCMPushRegisterMessaging.getRegistrationId(context);
		}
		catch(Exception e)
		{
			ALTLog.e("AppXView getpush regId", Log.getStackTraceString(e));
		}
		return regPushId;
	}

}

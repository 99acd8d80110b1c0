package com.bradarix.passenger.gcm;

/**
 * Values shared by the push registration classes.
 */
public class ALTGCMConstants
{
	/**
	 * Name of the activity class that push handling runs against. initGCM sets it from the calling
	 * activity; after a process restart it is read back from the stored push class.
	 */
	public static String pushActivityClass = null;
}

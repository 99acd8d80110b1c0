/*
 * Appends timestamped entries to a fixed file on external storage, each entry followed by a blank
 * line. WriteToLog writes only while isWrite is true.
 */
package com.draronor.altlib;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ALTLogFile {

	public static String TYPE_SEVERE = "SEVERE";
	public static String TYPE_INFO = "INFO";

	private static boolean isWrite = false;

	static Calendar timeStamp = Calendar.getInstance();
	private static RandomAccessFile randomAccessFile = null;
	private static File file = new File("/sdcard/SampleApp_LogFile.txt");
	
	@SuppressLint("SimpleDateFormat")
	public static void WriteToLog(String activity, String type, String logData) {
		if (isWrite) {
			try {
				timeStamp.setTimeInMillis(System.currentTimeMillis());
				// Uses a 12-hour clock with an AM/PM marker and no seconds.
				String time = new SimpleDateFormat("MMM dd/yyyy hh:mm a")
						.format(timeStamp.getTime());
				// The file is reopened for each entry and the pointer moved to its current end so
				// earlier entries stay; it is closed in the finally block, and IO failures are
				// only printed.
				randomAccessFile = new RandomAccessFile(file, "rw");				
				randomAccessFile.seek(file.length());
				randomAccessFile.writeBytes(time + " : " + activity + "\t"
						+ type + "\t" + logData + "\n" + "\n");				
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (randomAccessFile != null)
						randomAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}

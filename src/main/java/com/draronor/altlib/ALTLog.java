/*
 * Wraps android.util.Log so that every call is dropped unless ALTConstants.enableLogs is true. The
 * plain-message overloads replace a null message with "Message is empty", while the format
 * overloads build the text with String.format and log nothing when the format or the argument
 * array is null.
 */
package com.draronor.altlib;

import android.util.Log;

public class ALTLog {

	public static void e(String tag, String msg) {
		if (ALTConstants.enableLogs)
			Log.e(tag, msg == null ? "Message is empty" : msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (ALTConstants.enableLogs)
			Log.e(tag, msg == null ? "Message is empty" : msg, tr);
	}

	public static void v(String tag, String msg) {
		if (ALTConstants.enableLogs)
			Log.v(tag, msg == null ? "Message is empty" : msg);
	}

	/**
	 * A call with no extra arguments still passes an empty, non-null array, so it is logged; only
	 * an explicit null array is dropped. A malformed format makes String.format throw out of this
	 * method.
	 */
	public static void v(String tag, String msgFormat, Object... args) {
		if (ALTConstants.enableLogs && (msgFormat != null) && (args != null))
			Log.v(tag, String.format(msgFormat, args));
	}

	/**
	 * The Throwable comes before the format here, so these overloads are told apart from the plain
	 * varargs ones by argument order.
	 */
	public static void v(String tag, Throwable tr, String msgFormat,
			Object... args) {
		if (ALTConstants.enableLogs && (msgFormat != null) && (args != null))
			Log.v(tag, String.format(msgFormat, args), tr);
	}

	public static void w(String tag, String msg) {
		if (ALTConstants.enableLogs)
			Log.w(tag, msg == null ? "Message is empty" : msg);
	}

	public static void w(String tag, String msgFormat, Object... args) {
		if (ALTConstants.enableLogs && (msgFormat != null) && (args != null))
			Log.w(tag, String.format(msgFormat, args));
	}

	public static void w(String tag, Throwable tr, String msgFormat,
			Object... args) {
		if (ALTConstants.enableLogs && (msgFormat != null) && (args != null))
			Log.w(tag, String.format(msgFormat, args), tr);
	}

	public static void i(String tag, String msg) {
		if (ALTConstants.enableLogs)
			Log.i(tag, msg == null ? "Message is empty" : msg);
	}

	public static void i(String tag, String msgFormat, Object... args) {
		if (ALTConstants.enableLogs && (msgFormat != null) && (args != null)) {
			Log.i(tag, String.format(msgFormat, args));
		}
	}

	public static void i(String tag, Throwable tr, String msgFormat,
			Object... args) {
		if (ALTConstants.enableLogs && (msgFormat != null) && (args != null)) {
			Log.i(tag, String.format(msgFormat, args), tr);
		}
	}

	public static void d(String tag, String msg) {
		if (ALTConstants.enableLogs)
			Log.d(tag, msg == null ? "Message is empty" : msg);
	}

	public static void d(String tag, String msgFormat, Object... args) {
		if (ALTConstants.enableLogs && (msgFormat != null) && (args != null))
			Log.d(tag, String.format(msgFormat, args));
	}

	public static void d(String tag, Throwable tr, String msgFormat,
			Object... args) {
		if (ALTConstants.enableLogs && (msgFormat != null) && (args != null))
			Log.d(tag, String.format(msgFormat, args), tr);
	}

}

/*
 * Keeps at most one non-cancelable progress dialog in a static field: showLoader dismisses any
 * current dialog before showing a new one for the given context, and dismissLoader hides it and
 * clears the field so the next showLoader starts fresh.
 */
package com.draronor.altlib;

import android.app.ProgressDialog;
import android.content.Context;

public class ALTProgressDialog {

	private static ProgressDialog pd = null;

	/**
	 * Show Loader
	 */
	public static void showLoader(Context context) {
		try {
			// A null context leaves any dialog already showing untouched; exceptions while
			// creating or showing are swallowed.
			if (context != null) {
				if (pd == null) {
					pd = new ProgressDialog(context, R.style.ProgressTheme);
					pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
					pd.setCancelable(false);
					pd.show();
				} else {
					pd.dismiss();
					pd = new ProgressDialog(context, R.style.ProgressTheme);
					pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
					pd.setCancelable(false);
					pd.show();
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Hide Loader
	 */
	public static void dismissLoader() {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}
}

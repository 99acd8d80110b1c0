/*
 * Shows a Crouton on the current activity, posted to the UI thread, after clearing any Croutons
 * already shown there. The type string picks the style ignoring case: the info and confirm
 * constants map to those styles, and any other value shows an alert.
 */
package com.draronor.altlib;

import android.content.Context;
import android.util.Log;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Show diff type of message
 * 
 */
public class ALTShowMessage {

	/**
	 * Shows a Crouton styled by type: info, confirm, otherwise alert
	 */

	public static void showMessage(final Context context, final String message,
			final String type) {

		try {

			// Nothing is shown when there is no current activity or the message is null.
			if (ALTCommonUtils.currentActivity != null && message != null) {
				ALTCommonUtils.currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Crouton.clearCroutonsForActivity(ALTCommonUtils.currentActivity);
						// type must be non-null; the surrounding try does not cover this runnable,
						// which runs later on the UI thread.
						if (type
								.equalsIgnoreCase(ALTConstants.CROUTON_INFO)) {
							Crouton.showText(ALTCommonUtils.currentActivity, message,
									Style.INFO);
						} else if (type
								.equalsIgnoreCase(ALTConstants.CROUTON_CONFIRM)) {
							Crouton.showText(ALTCommonUtils.currentActivity, message,
									Style.CONFIRM);
						} else {
							Crouton.showText(ALTCommonUtils.currentActivity, message,
									Style.ALERT);
						}

					}
				});
			}
		} catch (Exception e) {
			ALTLog.d("Toast", Log.getStackTraceString(e));
		}
	}
}

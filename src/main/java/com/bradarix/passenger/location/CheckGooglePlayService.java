/*
 * Returns true when Google Play services report SUCCESS. Otherwise it shows a dialog that cannot
 * be cancelled, whose only button opens the market page for the services. Because the method
 * returns false before the user answers, callers must treat false as "do not continue" and not
 * wait for the dialog.
 */
package com.bradarix.passenger.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Checks that Google Play services, which the maps need, are on the device.
 */
public class CheckGooglePlayService {

	/**
	 * @return true if Google Play services are available; otherwise shows a dialog offering to
	 *         install or update them and returns false
	 */
	public static boolean isHaveGooglePlayservice(final Context mContext) {
		if (mContext == null)
			return false;
		int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
		// Every other result code goes to the same dialog, whether the services are missing, out
		// of date or disabled.
		if (resp == ConnectionResult.SUCCESS)
			return true;
		ALTLog.d("GooglePlayService", "not available: " + resp);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		// Without a cancel path the button is the only way to leave the dialog.
		alertDialog.setCancelable(false);
		alertDialog.setTitle(ALTConstants.GOOGLE_PLAY_SERVICE_VALIDATION_TITLE);
		alertDialog.setMessage(ALTConstants.GOOGLE_PLAY_SERVICE_VALIDATION_MESSAGE);
		alertDialog.setPositiveButton(ALTConstants.GOOGLE_PLAY_SERVICE_VALIDATION_BUTTON_TITLE,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// The dialog is closed first, then the store page is opened through the
						// context captured when the dialog was built.
						mContext.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.google.android.gms")));
					}
				});
		alertDialog.show();
		return false;
	}
}

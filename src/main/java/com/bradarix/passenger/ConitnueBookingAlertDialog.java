/*
 * Builds a dialog from a title, message, booking type and exit intent, shown over the booking
 * screen that received the previous-booking answer. Both buttons dismiss it before acting.
 * Continue clears that screen's static checkPreviousBooking flag and calls its static
 * progressBookRide. Cancel forwards to the stored intent, first stopping the instaRIDE screen's
 * timers.
 */
package com.bradarix.passenger;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTLogFile;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;

/**
 * Asked when the server answers a booking with status 2 (the passenger already has a booking):
 * continue sends the booking again without that check, cancel leaves to the given intent (none
 * keeps the booking screen). The type "instaRIDE" or "advanceBooking" names the booking screen.
 */
public class ConitnueBookingAlertDialog extends Dialog implements View.OnClickListener {

	private ConitnueBookingAlertDialog mConitnueBookingAlertDialog = null;
	private String mTitle;
	private String mMessage;
	private String mType;
	/**
	 * Kept as given, with null allowed, and passed unchanged to AsterRideUtils.screenForword on
	 * cancel.
	 */
	private Intent mIntent;
	private String mScreenName = "Continue Booking Dialog";

	public ConitnueBookingAlertDialog(Context context, String title, String message, String type, Intent intent) {
		super(context);
		mTitle = title;
		mMessage = message;
		mType = type;
		mIntent = intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mConitnueBookingAlertDialog = this;
		// ColorDrawable(0) is fully transparent, so only the layout's own background shows around
		// the content.
		mConitnueBookingAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.continue_booking_alert_dialog);
		ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO, "Entering Continue Booking Dialog");

		// Title and message may carry HTML, e.g. the "&#8482;" of the instaRIDE title.
		HandleViewsUtils.TextView_SetHTMLContent((TextView) findViewById(R.id.continue_booking_alert_title), mTitle);
		HandleViewsUtils.TextView_SetHTMLContent((TextView) findViewById(R.id.continue_booking_alert_message), mMessage);
		TextView mContinueButton = (TextView) findViewById(R.id.continue_booking_alert_continue);
		TextView mCancelButton = (TextView) findViewById(R.id.continue_booking_alert_cancel);
		if (mContinueButton != null) {
			mContinueButton.setOnClickListener(mConitnueBookingAlertDialog);
		}
		if (mCancelButton != null) {
			mCancelButton.setOnClickListener(mConitnueBookingAlertDialog);
		}
	}

	@Override
	public void onClick(View v) {
		// Dismissed before the switch, so the dialog closes whichever button was tapped.
		dismiss();
		switch (v.getId()) {
		case R.id.continue_booking_alert_continue:
			// The next booking request skips the previous-booking check; its answer sets it back.
			if ("instaRIDE".equalsIgnoreCase(mType)) {
				InstaRidePreBookingActivity.checkPreviousBooking = false;
				InstaRidePreBookingActivity.progressBookRide();
			} else if ("advanceBooking".equalsIgnoreCase(mType)) {
				AdvanceBookingFragment.checkPreviousBooking = false;
				AdvanceBookingFragment.progressBookRide();
			}
			break;
		case R.id.continue_booking_alert_cancel:
			// Only the instaRIDE screen has timers to stop; every other type goes straight to the
			// intent.
			if ("instaRIDE".equalsIgnoreCase(mType)) {
				InstaRidePreBookingActivity.stopTimers();
			}
			AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, mIntent, 1);
			break;
		default:
			break;
		}
	}
}

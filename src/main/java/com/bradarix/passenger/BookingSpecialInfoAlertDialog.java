/*
 * Shows a booking notice with an optional agreement checkbox, tells the server whether the
 * passenger accepted or cancelled, and hands control back to the booking screen that opened it.
 * The constructor stores the title, message, target screen, checkbox flag and Intent, and onCreate
 * builds the view from them, arranging the layout by message length. onClick handles both buttons.
 * Accept with a required but unchecked box only shows a validation message; otherwise it posts the
 * acknowledgement, dismisses, and resumes booking in InstaRidePreBookingActivity or
 * AdvanceBookingFragment. Cancel posts the acknowledgement and moves to the given Intent, if any,
 * and both paths work through those screens' static fields.
 */
package com.bradarix.passenger;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTLog;
import com.draronor.altlib.ALTLogFile;
import com.draronor.altlib.ALTProgressDialog;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;

import java.util.HashMap;
import java.util.Map;

public class BookingSpecialInfoAlertDialog extends Dialog implements View.OnClickListener, ALTDataRequestListener {

	private LinearLayout mBodyLayout, mCheckBoxLayout, mBottomLayout;
	private TextView mTitleText;
	private TextView mMessageText;
	private CheckBox     agreeCheckBox;
	private String mTitle;
	private String mMessage;
	private TextView mCancel;
	private TextView mContinue;
	/**
	 * Points to this dialog itself once onCreate runs, and is used for every view lookup and
	 * dismiss call.
	 */
	private BookingSpecialInfoAlertDialog mBookingSpecialInfoAlertDialog = null; 
	private String mScreenName = "Booking Special Info Dialog";
	/**
	 * Compared case-insensitively in onClick against "instaRIDE" and "advanceBooking"; any other
	 * value lets accept dismiss without resuming a booking.
	 */
	private String mForWhat = "";
	/**
	 * When false, the checkbox row is hidden and accept skips the checked test.
	 */
	private boolean showCheckBok = true;
	/**
	 * May be null, in which case cancel only dismisses the dialog.
	 */
	private Intent mIntent;
	
	public BookingSpecialInfoAlertDialog(Context context, String title, String message, String forWhat, boolean isCheckBoxShown, Intent intent) {
		super(context);
		mMessage = message;
		mTitle = title;
		mForWhat = forWhat;
		showCheckBok = isCheckBoxShown;
		mIntent = intent;
	}

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.mBookingSpecialInfoAlertDialog = this;
		// ColorDrawable(0) is fully transparent, so only the layout's own background is drawn.
		mBookingSpecialInfoAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		setContentView(R.layout.booking_special_info_alert_dialog);

		ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO, "Entering"+mScreenName );
		
		mTitleText = (TextView) mBookingSpecialInfoAlertDialog.findViewById(R.id.booking_special_info_alert_dialog_title);
		mMessageText = (TextView) mBookingSpecialInfoAlertDialog.findViewById(R.id.booking_special_info_alert_dialog_message);
		mBodyLayout	 = (LinearLayout) mBookingSpecialInfoAlertDialog.findViewById(R.id.booking_special_info_body_layout);
		mBottomLayout	 = (LinearLayout) mBookingSpecialInfoAlertDialog.findViewById(R.id.booking_special_info_bottom_layout);
		mCheckBoxLayout  = (LinearLayout) mBookingSpecialInfoAlertDialog.findViewById(R.id.booking_special_info_alert_dialog_agree_checkbox_layout);
		
		if (mCheckBoxLayout != null) {
			if (showCheckBok) {
				mCheckBoxLayout.setVisibility(View.VISIBLE);
			} else {
				mCheckBoxLayout.setVisibility(View.GONE);
			}
		}
		
		agreeCheckBox =  (CheckBox) mBookingSpecialInfoAlertDialog.findViewById(R.id.booking_special_info_alert_dialog_agree_checkbox);
		
		// Any exception while rearranging is logged and the views keep the parameters from the XML
		// layout.
		try {
			// Long messages pin the buttons to the bottom and let the body fill the space between
			if (mMessage.length() > 200) {
				// The threshold is in characters: a 250-character message takes this branch, and a
				// 150-character one takes the else branch.
				RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				
				if (mBodyLayout != null) {
					mBottomLayout.setLayoutParams(bottomLayoutParams);
				}
				RelativeLayout.LayoutParams bodyLayoutParams = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				// With both rules the body stretches between the top and bottom layouts, so a long
				// body cannot push the buttons off screen.
				bodyLayoutParams.addRule(RelativeLayout.ABOVE,
						R.id.booking_special_info_bottom_layout);
				bodyLayoutParams.addRule(RelativeLayout.BELOW,
						R.id.booking_special_info_top_layout);

				if (mBodyLayout != null) {
					mBodyLayout.setLayoutParams(bodyLayoutParams);
				}
			} else {
				// For a short message the buttons sit directly under the body and the dialog wraps
				// its content.
				RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				bottomLayoutParams.addRule(RelativeLayout.BELOW,
						R.id.booking_special_info_body_layout);

				if (mBottomLayout != null) {
					mBottomLayout.setLayoutParams(bottomLayoutParams);
				}
			}
		}catch (Exception e) {
			ALTLog.d("Exception on layout Params", Log.getStackTraceString(e));
		}
		
		mCancel        = (TextView) mBookingSpecialInfoAlertDialog.findViewById(R.id.booking_special_info_alert_dialog_cancel);
		mContinue      = (TextView) mBookingSpecialInfoAlertDialog.findViewById(R.id.booking_special_info_alert_dialog_accept);
		
		if (mCancel != null) {
			mCancel.setOnClickListener(this);
		}
		if (mContinue != null) {
			mContinue.setOnClickListener(this);
		}
		if (mMessage != null) {
			// The message is rendered as HTML, while the title below is set as plain text.
			HandleViewsUtils.TextView_SetHTMLContent(mMessageText, mMessage);
		}
		if (mTitle != null) {
			HandleViewsUtils.TextView_SetText(mTitleText, mTitle);
		}
	}
	


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.booking_special_info_alert_dialog_accept:
			ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO, "Continue pressed");
			// If the checkbox view is not found, pressing accept does nothing.
			if (agreeCheckBox != null) {
				// Box shown and unchecked gives the validation message and the dialog stays open;
				// with the box hidden the request goes ahead whether or not it is ticked.
				if (!agreeCheckBox.isChecked() && showCheckBok) {
					AsterRideUtils.showMessageDialog(
							ALTCommonUtils.currentActivity,
							ALTConstants.BOOKING_SPECIAL_INFO_CHECKBOX_VALIDATION_MESSAGE,
							"RideApp");
				} else {
					// The acknowledgement is sent before the dialog closes, and the loader is
					// shown and dismissed right around the dismiss call.
					processUpdate("accept");
					ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
				
					mBookingSpecialInfoAlertDialog.dismiss();
					
					ALTProgressDialog.dismissLoader();
					
					// The flag is cleared before progressBookRide is called, so that screen runs
					// the booking with checkPreviousBooking false.
					if (this.mForWhat.equalsIgnoreCase("instaRIDE")) {
						InstaRidePreBookingActivity.checkPreviousBooking = false;
						InstaRidePreBookingActivity.progressBookRide();
					} else if (this.mForWhat.equalsIgnoreCase("advanceBooking"))  {
						AdvanceBookingFragment.checkPreviousBooking = false;
						AdvanceBookingFragment.progressBookRide();
					}
				}
			}
			break;

		case R.id.booking_special_info_alert_dialog_cancel:	
			ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO, "Cancel Pressed");
			// Only AdvanceBookingFragment's flag is set back to true, whichever screen opened the
			// dialog.
			AdvanceBookingFragment.checkPreviousBooking = true;
			processUpdate("cancel");
			mBookingSpecialInfoAlertDialog.dismiss();
			if (mIntent != null) {
				InstaRidePreBookingActivity.isRunTimer = false;
				AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, mIntent, 1);
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Posts the passenger id and a status of "accept" or "cancel" to the acknowledge URL, passing
	 * null as the listener.
	 */
	private void processUpdate(String status) {
		Map<String, String> postParamMap = new HashMap<String, String>();
		postParamMap.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
		postParamMap.put("status", status);
		
		AsterRideUtils.executeRequest(AsterRideConstant.URL.SPECIAL_BOOKING_ACKNOWLEDGE.getURL(), postParamMap, null);
	}

	/**
	 * Both listener callbacks have empty bodies.
	 */
	@Override
	public void onRequestComplete(String result, boolean googleRequest) {
	}

	@Override
	public void onRequestFailure(String exception) {
	}
}

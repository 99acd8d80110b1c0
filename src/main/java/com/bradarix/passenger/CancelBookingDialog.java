/*
 * Asks the passenger to confirm cancelling a booking. With a booking reference, Yes posts a cancel
 * request and this dialog, as its listener, handles the reply in onRequestComplete. Without one,
 * Yes runs the pre-booking cancel of the screen named by the screen argument and dismisses. The
 * reply path clears stored coupon, booking and fare data and stops timers, then shows the server
 * message with the given Intent. Button labels also depend on the screen name.
 */
package com.bradarix.passenger;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTLogFile;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTProgressDialog;
import com.bradarix.passenger.data.AdvanceBookingData;
import com.bradarix.passenger.data.CouponCodeData;
import com.bradarix.passenger.data.InstaRideBookingData;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Dialog to confirm on cancel booking action
 */
public class CancelBookingDialog extends Dialog implements ALTDataRequestListener {

	private CancelBookingDialog mCancelBookingDialog = null;
	private Intent mIntent;
	/**
	 * Compared case-insensitively for "RideDetails"/"TrackDriverActivity" to set labels, but with
	 * exact equals for "InstaRidePreBookingScreen"/"Advance booking" to choose the pre-booking
	 * cancel.
	 */
	private String mScreen;
	/**
	 * Null or empty sends Yes down the local pre-booking path instead of a server request.
	 */
	private String mBookingRefId;
	private String mScreenName = "CancelBooking";
	private String mMessage = ALTConstants.CANCEL_BOOKING_WARNING_MESSAGE;
	private String mTitle   = "Cancel Booking";
	
	public CancelBookingDialog(Context context, String screen, String title, String message, String bookingRefId, Intent intent) {
		super(context);
		mTitle = title;
		mMessage = message;
		mIntent = intent;
		mBookingRefId = bookingRefId;
		mScreen = screen;
	}

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.mCancelBookingDialog = this; 

		mCancelBookingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		setContentView(R.layout.cancel_booking_dialog);

		TextView mMessageTextView   = (TextView) findViewById(R.id.cancel_booking_message);
		HandleViewsUtils.TextView_SetText(mMessageTextView, mMessage);
		
		Button    mYesButton 		  = (Button) findViewById(R.id.cancel_booking_yes);
		Button    mNoButton	 		  = (Button) findViewById(R.id.cancel_booking_no);
		
		// A case-insensitive match, so "ridedetails" also gives CANCEL/KEEP labels.
		if (mScreen.equalsIgnoreCase("RideDetails") || mScreen.equalsIgnoreCase("TrackDriverActivity")) {
			mYesButton.setText("CANCEL");
			mNoButton.setText("KEEP");
		} else {
			mYesButton.setText("YES");
			mNoButton.setText("NO");
		}
		
		if (mYesButton != null) {
			mYesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// On the server path the dialog stays open until a reply;
					// progressCancelRideResponse or onRequestFailure dismisses it.
					if (mBookingRefId != null && !"".equals(mBookingRefId)) {
						progressCancelRide();
					} else {
						// Other screen names cancel nothing and just dismiss the dialog.
						if ("InstaRidePreBookingScreen".equals(mScreen)) {
							InstaRidePreBookingActivity.processCancelPreBookingOrder();
						} else if ("Advance booking".equals(mScreen)) {
							AdvanceBookingFragment.processCancelPreBookingOrder();
						}
						if (mCancelBookingDialog != null){
							mCancelBookingDialog.dismiss();
						}
					}
				}
			});	
		}

		if (mNoButton != null) {
			mNoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mCancelBookingDialog != null){
						mCancelBookingDialog.dismiss();
					}
				}
			});	
		}
	}
	
	/**
	 * Method to cancel the ride
	 */
	private void progressCancelRide() {
		// When offline, a network error is shown, no loader appears, and the dialog stays open.
		if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
			ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
			Map<String, String> postParamMap = new HashMap<String, String>();
			postParamMap.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
			postParamMap.put("bookingRefId", mBookingRefId);
			// Passing this dialog as the listener routes the reply to onRequestComplete or
			// onRequestFailure, which close the loader shown above.
			AsterRideUtils.executeRequest(AsterRideConstant.URL.CANCEL_BOOOKING.getURL(), postParamMap, mCancelBookingDialog);
		}
		else {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_ERR_MSG, "RideApp");
		}
	}

	/**
	 * Method to handle the response from server
	 */
	public void progressCancelRideResponse(JSONObject jsonObj) {
		// Local data are cleared and timers stopped before the status is read, so any status that
		// reaches here resets the booking state.
		CouponCodeData.clearCoupon();
		AdvanceBookingData.clearAirlineData();
		AdvanceBookingData.clearData();
		AdvanceBookingData.clearFareDeatils();
		new InstaRideBookingData();
		InstaRidePreBookingActivity.stopTimers();
		TrackDriverActivity.stopTimer();
		
		ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO, "Cancel Book Response Response Status = "+jsonObj.optString("status"));
		// Statuses "1", "2", "3" and any other value all do the same thing: close the loader and
		// show data.message titled "Cancel Booking" with mIntent.
		if (jsonObj.optString("status").equalsIgnoreCase("1")) {
			ALTProgressDialog.dismissLoader();
			
			AsterRideUtils.showMessageIntentDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), "Cancel Booking", mIntent);
		} 
		else if (jsonObj.optString("status").equalsIgnoreCase("2")) {
			ALTProgressDialog.dismissLoader();
			AsterRideUtils.showMessageIntentDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), "Cancel Booking", mIntent);
		} 
		else if (jsonObj.optString("status").equalsIgnoreCase("3")) {
			ALTProgressDialog.dismissLoader();
			AsterRideUtils.showMessageIntentDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), "Cancel Booking", mIntent);
		} else {
			ALTProgressDialog.dismissLoader();
			AsterRideUtils.showMessageIntentDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), "Cancel Booking", mIntent);
		}
		// Closed after the message dialog is shown, so that dialog replaces this one.
		if (mCancelBookingDialog != null){
			mCancelBookingDialog.dismiss();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.draronor.altlib.ALTDataRequestListener#onRequestComplete(java.lang.String, boolean)
	 */
	@Override
	public void onRequestComplete(String result, boolean googleRequest) {
		// Status "-1" shows the logout dialog and "-2" shows the server message; in both cases the
		// loader is closed and this dialog stays open.
		JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
		// A null result means the reply could not be parsed; only the loader closes and this
		// dialog stays open.
		if (jsonObj != null) {
			if (jsonObj.optString("status").equalsIgnoreCase("-1")) {
				ALTProgressDialog.dismissLoader();
				AsterRideUtils.showLogoutDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), false);
			}
			else if (jsonObj.optString("status").equalsIgnoreCase("-2")) {
				ALTProgressDialog.dismissLoader();
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), "");
			}
			else {
				progressCancelRideResponse(jsonObj);
			}
		}
		else {
			ALTProgressDialog.dismissLoader();
		}
	}

	/* (non-Javadoc)
	 * @see com.draronor.altlib.ALTDataRequestListener#onRequestFailure(java.lang.String)
	 */
	@Override
	public void onRequestFailure(String exception) {
		// On failure both the loader and this dialog close without showing a message.
		ALTProgressDialog.dismissLoader();
		
		if (mCancelBookingDialog != null){
			mCancelBookingDialog.dismiss();
		}
	}
}

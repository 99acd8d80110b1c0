/*
 * Shows a safety-alert prompt for one booking: on creation it displays a spinner with disabled
 * yes/no buttons and fetches the alert message from the server. When the message arrives it
 * replaces the spinner, and the buttons unlock so the passenger's answer can be posted back. Both
 * requests report to this dialog as listener, and two flags record which request is outstanding so
 * onRequestComplete can route the reply. Status -1 and -2 replies and network failures close the
 * dialog and hand over to a logout or message dialog.
 */
package com.bradarix.passenger;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTLogFile;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTShowMessage;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InstaAlertPushAlertDialog extends Dialog implements View.OnClickListener,
		ALTDataRequestListener {
	private TextView mTitleText;
	private ProgressBar mProgressBar;
	private TextView mMessageText;
	private Button mYes, mNo;
	/**
	 * Self-reference assigned in onCreate; the requests and every dismiss go through it, so it is
	 * null until the dialog has been created.
	 */
	private InstaAlertPushAlertDialog mInstaAlertPushAlertDialog = null;
	private String mTitle;
	private String mScreenName = "InstaAlert Push Dialog";
	private String mBookingRefId = "";
	/**
	 * At most one of these is true: each request sets its own flag and clears the other, and a
	 * failure clears both.
	 */
	private boolean isgetMessageCall, isgetStatusResponse;

	public InstaAlertPushAlertDialog(Context context, String msg, String bookingRefId) {
		super(context);
		// A null or empty title falls back to "bradarix". A null booking id becomes "" so the request
		// map never holds null.
		this.mTitle = (msg == null || "".equalsIgnoreCase(msg)) ? "bradarix" : msg;
		mBookingRefId = bookingRefId == null ? "" : bookingRefId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// for removing the title bar above the dialog
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mInstaAlertPushAlertDialog = this;
		mInstaAlertPushAlertDialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.insta_alert_push_alert_view);
		ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO,"Entering Continue Booking Dialog");
		mTitleText = (TextView) mInstaAlertPushAlertDialog.findViewById(R.id.insta_alert_push_alert_title);
		mMessageText = (TextView) mInstaAlertPushAlertDialog.findViewById(R.id.insta_alert_push_alert_message);
		mProgressBar = (ProgressBar) mInstaAlertPushAlertDialog.findViewById(R.id.insta_alert_push_alert_progress);
		mYes = (Button) mInstaAlertPushAlertDialog.findViewById(R.id.insta_alert_push_alert_yes);
		mNo = (Button) mInstaAlertPushAlertDialog.findViewById(R.id.insta_alert_push_alert_no);
		// dialog data sets to their views
		HandleViewsUtils.TextView_SetText(mTitleText, mTitle);
		//making visibility according to request
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.VISIBLE);
		if (mMessageText!= null)
			mMessageText.setVisibility(View.GONE);
		// The buttons start disabled so no answer can be posted before the alert message has
		// loaded; progressGetMessageResponse enables them.
		if (mYes != null) {
			mYes.setOnClickListener(this);
			mYes.setEnabled(false);
		}

		if (mNo != null) {
			mNo.setOnClickListener(this);
			mNo.setEnabled(false);
		}
		progressGetMessage();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.insta_alert_push_alert_no:
				ALTLogFile.WriteToLog(mScreenName , ALTLogFile.TYPE_INFO , "Continue pressed");
				progressUpdatetoServer("no");
				break;
			case R.id.insta_alert_push_alert_yes:
				ALTLogFile.WriteToLog(mScreenName , ALTLogFile.TYPE_INFO , "Cancel Pressed");
				progressUpdatetoServer("yes");
				break;
		}
	}

	/**
	 * Requests the alert text with type "safetyAlert". When offline it only shows a crouton, so
	 * the spinner keeps running and the buttons stay disabled until the dialog is closed.
	 */
	private void progressGetMessage() {
		if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
			Map<String, String> postParamMap = new HashMap<String, String>();
			postParamMap.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
			postParamMap.put("bookingRefId", mBookingRefId);
			postParamMap.put("type", "safetyAlert");
			isgetMessageCall = true;
			isgetStatusResponse = false;
			AsterRideUtils.executeRequest(AsterRideConstant.URL.GET_RIDE_SAFETY_ALERT_MESSAGE.getURL(), postParamMap, mInstaAlertPushAlertDialog);
		} else
			ALTShowMessage.showMessage(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_ERR_MSG, ALTConstants.CROUTON_ALERT);
	}

	/**
	 * Posts the passenger's choice, "yes" or "no", for the booking. The reply is routed to
	 * progressUpdatetoServerResponse through the flags set here.
	 */
	private void progressUpdatetoServer(final String action) {
		if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
			Map<String, String> postParamMap = new HashMap<String, String>();
			postParamMap.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
			postParamMap.put("action", action);
			postParamMap.put("bookingRefId", mBookingRefId);
			isgetMessageCall = false;
			isgetStatusResponse = true;
			AsterRideUtils.executeRequest(AsterRideConstant.URL.RIDE_SAFETY_ALERT_STATUS_UPDATE.getURL(), postParamMap, mInstaAlertPushAlertDialog);
		} else
			ALTShowMessage.showMessage(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_ERR_MSG, ALTConstants.CROUTON_ALERT);
	}
	/**
	 * On status "1" the message text is filled in. The spinner swap and button enabling sit inside
	 * the progress-bar null check, so they run only when that view exists. Any other status closes
	 * the dialog and shows the server message in a separate dialog.
	 */
	private void progressGetMessageResponse(JSONObject jsonObj)
	{
		if (jsonObj.optString("status").equalsIgnoreCase("1")) {
			HandleViewsUtils.TextView_SetText(mMessageText, jsonObj.optJSONObject("data").optString("message"));
			if (mProgressBar != null){
				mProgressBar.setVisibility(View.GONE);
				if (mMessageText!= null)
					mMessageText.setVisibility(View.VISIBLE);
				if (mYes != null)
					mYes.setEnabled(true);
				if (mNo != null)
					mNo.setEnabled(true);
			}
		} else {
			mInstaAlertPushAlertDialog.dismiss();
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), "Insta Alert");
		}
	}

	/**
	 * Both branches close the dialog. On success, a confirm crouton appears only when the server
	 * sent a non-empty message.
	 */
	private void progressUpdatetoServerResponse(JSONObject jsonObj) {
		if (jsonObj.optString("status").equalsIgnoreCase("1")) {
			mInstaAlertPushAlertDialog.dismiss();
			if (!jsonObj.optJSONObject("data").optString("message").equalsIgnoreCase(""))
				ALTShowMessage.showMessage(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), ALTConstants.CROUTON_CONFIRM);
		} else {
			mInstaAlertPushAlertDialog.dismiss();
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data")
					.optString("message"), "Insta Alert");
		}
	}

	@Override
	public void onRequestComplete(String result, boolean isGoogleResult) {
		// A result that does not parse yields null and is ignored, leaving the dialog open in
		// whatever state it had.
		JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
		if (jsonObj != null) {
			if (jsonObj.optString("status").equalsIgnoreCase("-1")) {
				mInstaAlertPushAlertDialog.dismiss();
				LogoutDialog logoutDialog = new LogoutDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), false);
				logoutDialog.setCancelable(false);
				logoutDialog.show();
			} else if (jsonObj.optString("status").equalsIgnoreCase("-2")) {
				mInstaAlertPushAlertDialog.dismiss();

				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data")
						.optString("message"), "");
			} else {
				// The status-update flag is checked first; whichever request ran last decides how
				// the reply is read.
				if (isgetStatusResponse) {
					progressUpdatetoServerResponse(jsonObj);
				} else if (isgetMessageCall) {
					progressGetMessageResponse(jsonObj);
				}
			}
		}
	}

	@Override
	public void onRequestFailure(String exception) {
		// Clearing both flags means a late reply would match neither branch in onRequestComplete.
		mInstaAlertPushAlertDialog.dismiss();
		isgetMessageCall = false;
		isgetStatusResponse = false;
		ALTShowMessage.showMessage(ALTCommonUtils.currentActivity, ALTConstants.CONNECTION_ERR_MSG,
				ALTConstants.CROUTON_ALERT);
	}
}

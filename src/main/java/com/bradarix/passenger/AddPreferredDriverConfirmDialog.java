/*
 * Confirmation dialog for adding a preferred driver. On Yes, it posts passengerId, driverId, type
 * "ADD" and the sign-up flag to the manage-preferred-driver endpoint, with itself as the listener.
 * When the request ends it dismisses itself and shows the server's message. On success during
 * sign-up, that message dialog carries an intent to the vehicle preference screen. The constructor
 * only stores the texts and flags; views are bound in onCreate.
 */
package com.bradarix.passenger;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTProgressDialog;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddPreferredDriverConfirmDialog extends Dialog implements ALTDataRequestListener,
		View.OnClickListener {
	/**
	 * Assigned in onCreate and used there as the click and network listener.
	 */
	private AddPreferredDriverConfirmDialog mAddPreferredDriverConfirmDialog = null;
	private final String mScreenName = "Add Preferred Driver";
	private String mMessageText = "";
	private String mTitleText = "";
	private String mDriverId = "";
	/**
	 * Sent to the server as the string "true" or "false". It also decides whether a successful add
	 * moves on to the vehicle preference screen.
	 */
	private boolean isOnSignUp;

	public AddPreferredDriverConfirmDialog(Context context, String messageText, String title,
			String driverId, boolean isOnSignUp) {
		super(context);
		try {
			if ((mAddPreferredDriverConfirmDialog != null)) {
				mAddPreferredDriverConfirmDialog.dismiss();
			}
		} catch (Exception e) {
		}
		mMessageText = messageText;
		mTitleText = title;
		// An empty title falls back to "bradarix". A null title would throw at this call.
		if (mTitleText.equalsIgnoreCase("")) {
			mTitleText = "bradarix";
		}
		mDriverId = driverId;
		this.isOnSignUp = isOnSignUp;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(1);
		mAddPreferredDriverConfirmDialog = this;
		// A transparent window background means only the layout's own drawn content is visible,
		// not the default dialog frame.
		mAddPreferredDriverConfirmDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.add_preferred_driver_confirm_dialog);

		Button mYesButton = (Button) findViewById(R.id.preferred_driver_confirmation_yes);
		Button mNoButton = (Button) findViewById(R.id.preferred_driver_confirmation_no);
		TextView mMessage = (TextView) findViewById(R.id.preferred_driver_confirmation_text);
		TextView mTitle = (TextView) findViewById(R.id.preferred_driver_confirmation_title);
		// Both texts are rendered as HTML, so markup in the formatted message or in the title is
		// interpreted.
		HandleViewsUtils.TextView_SetHTMLContent(mMessage, mMessageText);
		HandleViewsUtils.TextView_SetHTMLContent(mTitle, mTitleText);
		if (mYesButton != null) {
			mYesButton.setOnClickListener(mAddPreferredDriverConfirmDialog);
		}
		if (mNoButton != null) {
			mNoButton.setOnClickListener(mAddPreferredDriverConfirmDialog);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preferred_driver_confirmation_yes:
			processAddPreferredDriverRequest();
			break;
		case R.id.preferred_driver_confirmation_no:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the request that adds the driver as preferred driver
	 */
	private void processAddPreferredDriverRequest() {
		// The dialog is dismissed before the error message is shown, so the message is not left
		// behind it. The same happens when there is no connection.
		if (mDriverId == null || "".equals(mDriverId)) {
			dismiss();
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					ALTConstants.DRIVER_REFERRAL_EMPTY, "Preferred Driver");
		} else {
			if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
				Map<String, String> postParamMap = new HashMap<String, String>();
				postParamMap.put("passengerId",
						AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
				postParamMap.put("driverId", mDriverId);
				postParamMap.put("type", "ADD");
				// For example, true becomes "true".
				postParamMap.put("onSignup", String.valueOf(isOnSignUp));
				ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
				// The dialog stays open while the request runs and closes itself in
				// onRequestComplete or onRequestFailure.
				AsterRideUtils.executeRequest(AsterRideConstant.URL.MANAGE_PREFERRED_DRIVER.getURL(),
						postParamMap, mAddPreferredDriverConfirmDialog);
			} else {
				dismiss();
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
						ALTConstants.NETWORK_ERR_MSG, "bradarix");
			}
		}
	}

	private void getAddDriversResponse(JSONObject jsonObj) {
		if ((jsonObj.optString("status")).equalsIgnoreCase("1")) {
			// The message dialog is given the follow-on intent. Outside sign-up that intent is
			// null.
			AsterRideUtils.showMessageIntentDialog(ALTCommonUtils.currentActivity, jsonObj
					.optJSONObject("data").optString("message"), "", getIntentValue());
		} else {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj
					.optJSONObject("data").optString("message"), "");
		}
	}

	@Override
	public void onRequestComplete(String result, boolean googleRequest) {
		JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
		if (jsonObj != null) {
			if ((jsonObj.optString("status")).equalsIgnoreCase("-1")) {
				AsterRideUtils.showLogoutDialog(ALTCommonUtils.currentActivity, jsonObj
						.optJSONObject("data").optString("message"), false);
			} else if ((jsonObj.optString("status")).equalsIgnoreCase("-2")) {
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj
						.optJSONObject("data").optString("message"), "");
			} else {
				getAddDriversResponse(jsonObj);
			}
		}
		// Dismissed after any completed response, including one that cannot be parsed, and after
		// its result dialog has been requested.
		dismiss();
		ALTProgressDialog.dismissLoader();
	}

	@Override
	public void onRequestFailure(String exception) {
		dismiss();
		ALTProgressDialog.dismissLoader();
		AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
				ALTConstants.NETWORK_SERVER_ERR_MSG, "");
	}

	/**
	 * Only a sign-up flow has a next screen; otherwise null is returned.
	 */
	private Intent getIntentValue() {
		if (isOnSignUp) {
			return ScreenForwordUtils.VehiclePrefScreen("firstTimeSetup");
		}
		return null;
	}
}

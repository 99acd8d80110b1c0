/*
 * Shows a dialog that either offers logout with a cancel option or, when isOption is false, shows
 * a message with a single button that still logs the user out. The message and mode are passed to
 * the constructor and applied in onCreate once the layout exists. The yes button stops ride
 * animations and timers, sends a sign-out request whose reply is ignored, logs out of Facebook,
 * clears the saved login flag and cached booking and coupon data, and disconnects the location
 * client. Dismissal and the jump to the sign-in screen come after the try block, so they run even
 * if one of those steps throws.
 */
package com.bradarix.passenger;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTLog;
import com.bradarix.passenger.data.AdvanceBookingData;
import com.bradarix.passenger.data.CouponCodeData;
import com.bradarix.passenger.data.InstaRideBookingData;
import com.bradarix.passenger.location.ALTLocationClient;
import com.bradarix.passenger.trackride.AdvanceBookingDriverDetailsLayoutUtils;
import com.bradarix.passenger.trackride.DriverDetailsLayoutUtils;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.FacebookCall;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;

import java.util.HashMap;
import java.util.Map;

public class LogoutDialog extends Dialog implements android.view.View.OnClickListener {

	private Button			mYes;
	private Button 			mCancel;
	private LogoutDialog 	mLogoutDialog 		= null;
	private String 			mScreenName 		= "logout";
	private String			mMessage			= "";
	/**
	 * When true, both buttons are shown and the yes button reads "LOGOUT". When false, the cancel
	 * button and its divider are hidden.
	 */
	private boolean			isOption;

	public LogoutDialog(Context context, String message, boolean isOption) {
		super(context);
		this.mMessage	= message;
		this.isOption	= isOption;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.logout_dialog);
		mYes 			= (Button)findViewById(R.id.logout_yes);
		mCancel 		= (Button)findViewById(R.id.logout_cancel);
		mLogoutDialog	= this;
		try {
			if (mLogoutDialog != null) {
				// A ColorDrawable with value 0 is fully transparent, so only the layout's own
				// drawing is visible behind the dialog content.
				mLogoutDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			}
		}
		catch (Exception e) {
		}
		
		TextView 	MLogoutText		= (TextView)findViewById(R.id.logout_text);
		View 		mButtonLineView	= findViewById(R.id.logout_button_view);
		
		if (mYes != null) {
			mYes.setOnClickListener(this);
		}
		// A null or empty message leaves the layout's default text in place.
		if (mMessage != null && !mMessage.equalsIgnoreCase("")) {
			HandleViewsUtils.TextView_SetText(MLogoutText, mMessage);
		}
		if (isOption) {
			HandleViewsUtils.Button_SetText(mYes, "LOGOUT");
			if (mCancel != null) {
				// The cancel listener is attached only in two-button mode; otherwise the button is
				// hidden.
				mCancel.setOnClickListener(mLogoutDialog);
			}
		}
		else {
			HandleViewsUtils.Button_SetVisibility(mCancel, View.GONE);
			if (mButtonLineView != null) {
				mButtonLineView.setVisibility(View.GONE);
			}
		}
		

	}


	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.logout_cancel:
			if (mLogoutDialog != null) {
				mLogoutDialog.dismiss();
			}
			break;
		case R.id.logout_yes:
			try {
				DriverDetailsLayoutUtils.stopAnimation();
				AdvanceBookingDriverDetailsLayoutUtils.stopAnimation();
				InstaRidePreBookingActivity.stopTimers();
				// Passes a null listener, so nothing here handles the sign-out reply.
				processLogout();

				FacebookCall.FaceBookLogout(ALTCommonUtils.currentActivity);

				AsterRideUtils.saveLoginStatus(ALTCommonUtils.currentActivity, false);

				new InstaRideBookingData();

				AdvanceBookingData.clearData();
				AdvanceBookingData.clearAirlineData();

				AdvanceBookingData.clearFareDeatils();
				CouponCodeData.clearCoupon();

				ALTLocationClient gps = ALTLocationClient.getInstance(ALTCommonUtils.currentActivity);
				gps.disconnect(ALTCommonUtils.currentActivity);
			}
			catch (Exception e) {
				// Failures are only logged; the dismissal and navigation below still happen.
				ALTLog.d("Logout Pressed", Log.getStackTraceString(e));
			}
			if (mLogoutDialog != null) {
				mLogoutDialog.dismiss();
			}
			AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.signIn(mScreenName), 1);
			break;
		}
	}

	private void processLogout() {
		Map<String, String> postParamMap 	= new HashMap<String, String>();
		postParamMap.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
		postParamMap.put("apiVersion", AsterRideConstant.API_VERSION);
		AsterRideUtils.executeRequest(AsterRideConstant.URL.SIGN_OUT.getURL(), postParamMap, null);
	}

}

/*
 * Lets the passenger enter a promo code while editing a booked ride, and posts it to the
 * set-promo-code endpoint with editTrip set to "true". onCreate registers itself as
 * ALTCommonUtils.currentActivity and parses an optional "rideObj" extra into the static mRideObj.
 * It also prefills the field from EditRideData and may open a driver-tip, safety-alert or
 * reached-safely dialog, chosen by the page-name extra. Apply runs processPromoCode, which checks
 * the input, connectivity and the stored passenger id before posting. The reply arrives in
 * onRequestComplete, which on status "1" stores the accepted code and message in EditRideData and
 * returns to the edit-ride screen. Cancel and back both forward to the edit-ride screen.
 */
package com.bradarix.passenger;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTProgressDialog;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.data.EditRideData;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * This class is used for applying promocode
 */
public class PromocodeActivity extends FragmentActivity implements View.OnClickListener, ALTDataRequestListener {

	/**
	 * Static, so the last parsed ride object is shared by every instance and outlives this
	 * activity. It is reassigned only when a non-empty "rideObj" extra arrives.
	 */
	public static JSONObject mRideObj = new JSONObject();

	private PromocodeActivity mPromocodeActivity = null;
	private TextView cancelButton, applyButton;
	private EditText promocodeText;
	private ImageView backImage;
	private final String mScreenName = "Promocode Activity";
	private InputMethodManager inputMethodManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mPromocodeActivity = this;
		// Set early because the helpers, dialogs and analytics calls that follow all take
		// currentActivity as their context.
		ALTCommonUtils.currentActivity = mPromocodeActivity;

		setContentView(R.layout.adding_promocode_activity);
		FireBaseConfig.initializeScreenTracker("Promocode_Activity", mPromocodeActivity);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String rideObj = "";
			if (bundle.containsKey("rideObj")) {
				rideObj = bundle.getString("rideObj");
			}
			// A missing or empty extra leaves mRideObj holding whatever an earlier launch stored.
			if (rideObj != null && !"".equals(rideObj)) {
				mRideObj = ALTJSONParser.getJSONFromString(rideObj);
			}
		}

		promocodeText = (EditText) findViewById(R.id.promocode_edittext);
		cancelButton = (TextView) findViewById(R.id.edit_ride_cancel_button);
		applyButton = (TextView) findViewById(R.id.edit_ride_apply_button);
		cancelButton.setOnClickListener(this);
		applyButton.setOnClickListener(this);

		// Prefills a code already chosen for this ride. The cursor is then moved to the end of
		// whatever text is present, which is 0 when the field is empty.
		if (EditRideData.getPromocodeValue() != null && !EditRideData.getPromocodeValue().equalsIgnoreCase("")){
			promocodeText.setText(EditRideData.getPromocodeValue());
		}
		promocodeText.setSelection(promocodeText.getText().length());

		// The page-name extra selects at most one dialog. A missing or unrecognised name opens
		// none, because equalsIgnoreCase returns false for null.
		if (bundle != null) {
			if ("driverTips".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))) {
				ScreenForwordUtils.DriverTipDialog(bundle);
			}
			else if ("safetyAlert".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))) {
				ScreenForwordUtils.SafetyAlertDialog(bundle);
			} else if ("reachedSafetyAlert".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))) {
				ScreenForwordUtils.ReachedSafelyDialog(bundle);
			}
		}
	}

	/**
	 * super.onBackPressed is not called, so back does not simply finish the activity. Instead it
	 * forwards to the edit-ride screen with the code 6.
	 */
	@Override
	public void onBackPressed() {
		FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Promocode_Activity", "Back Button Clicked", "Promocode_Activity");
		AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
				ScreenForwordUtils.EditRideScreen(mScreenName),
				6);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.edit_ride_apply_button:
				FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Promocode_Activity", "Apply Button Clicked", "Promocode_Activity");
				processPromoCode(promocodeText.getText().toString());
				break;

			case R.id.edit_ride_cancel_button:
				FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Promocode_Activity", "Cancel Button Clicked", "Promocode_Activity");
				// The keyboard is hidden before forwarding so it does not stay open over the next
				// screen.
				InputMethodManager imm = (InputMethodManager) getSystemService(
						INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(promocodeText.getWindowToken(), 0);
				onBackPressed();
				break;

			default:
				break;
		}

	}

	/**
	 * This method is called when promocode is applied, before applying it
	 * checks whether EditText is empty or not and calls setPromoCode API for applying promocode.
	 *
	 * @param mPromoCode
	 *            The promocode entered by the user
	 */
	private void processPromoCode(String mPromoCode) {

		// Checks run in order: empty input, then network, then passenger id. Only an exactly empty
		// string counts as empty, so input made only of spaces is still sent.
		if ("".equalsIgnoreCase(mPromoCode)) {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					ALTConstants.EMPTY_PROMOCODE_MSG, "bradarix");
		}
		else if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
			if (ALTCommonUtils.currentActivity != null) {
				// The InputMethodManager is fetched once and cached in the field for later
				// applies.
				if (inputMethodManager == null) {
					inputMethodManager = (InputMethodManager) ALTCommonUtils.currentActivity.getSystemService(
							Context.INPUT_METHOD_SERVICE);
				}
				if (inputMethodManager != null && promocodeText != null) {
					promocodeText.setSelection(0);
					inputMethodManager.hideSoftInputFromWindow(promocodeText.getApplicationWindowToken(),0);
				}
			}
			// A missing or empty passenger id shows a non-cancelable logout dialog instead of
			// sending the request.
			if (!"".equalsIgnoreCase(AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity)) && AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity) != null) {
				ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
				Map<String, String> postParamMap = new HashMap<String, String>();

				postParamMap.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
				postParamMap.put("couponCode", mPromoCode);
				// This flag is what separates this request from the one PromotionFragment sends to
				// the same endpoint, which omits editTrip.
				postParamMap.put("editTrip", "true");

				AsterRideUtils.executeRequest(AsterRideConstant.URL.SETPROMO_CODE.getURL(),
						postParamMap, mPromocodeActivity);
			} else {
				LogoutDialog pDialog = new LogoutDialog(ALTCommonUtils.currentActivity, "Some internal problem please logout and login again", true);
				pDialog.setCancelable(false);
				pDialog.show();
			}
		} else {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					ALTConstants.NETWORK_ERR_MSG, "bradarix");
		}

	}

	/**
	 * The loader is dismissed first. Status "-1" opens a logout dialog, "-2" and "2" show the
	 * server message, and "3" offers a choice between the existing and the new coupon code. Any
	 * other status, or a result that does not parse, only dismisses the loader.
	 */
	@Override
	public void onRequestComplete(String result, boolean googleRequest) {
		ALTProgressDialog.dismissLoader();

		JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
		if (jsonObj != null) {
			JSONObject dataObj = jsonObj.optJSONObject("data");
			if (jsonObj.optString("status").equalsIgnoreCase("1")) {
				String promocodeFare = dataObj.optString("couponCode");
				String promocodeMessage = dataObj.optString("message");

				// The accepted code and message are stored for the edit-ride screen to read after
				// the forward. The estimated fare is reset to "$0.00" at the same time.
				EditRideData.setPromocodeBoolean(false);
				EditRideData.setPromoCodeValue(promocodeFare);
				EditRideData.setPromocodeMessage(promocodeMessage);
				EditRideData.setEstimatedFare("$0.00");
				AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
						ScreenForwordUtils.EditRideScreen(mScreenName),
						6);
			} else if (jsonObj.optString("status").equalsIgnoreCase("-1")) {
				LogoutDialog pDialog = new LogoutDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), false);
				pDialog.setCancelable(false);
				pDialog.show();
			} else if (jsonObj.optString("status").equalsIgnoreCase("-2")) {
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), "");
			} else if (jsonObj.optString("status").equalsIgnoreCase("2")) {
				if (dataObj != null)
					AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), "");
			} else if(jsonObj.optString("status").equalsIgnoreCase("3")){
				AsterRideUtils.applyMessageIntentDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"),jsonObj.optJSONObject("data").optString("existingCouponCode"),jsonObj.optJSONObject("data").optString("newCouponCode"),mPromocodeActivity);
			}

		}

	}

	/**
	 * On failure only the loader is dismissed; no message is shown to the user.
	 */
	@Override
	public void onRequestFailure(String exception) {
		ALTProgressDialog.dismissLoader();
	}


}

/*
 * Promotions menu screen where a passenger applies a promo code to the account outside ride
 * editing. onCreateView inflates the layout into the static mRootView, sets this fragment as the
 * apply button's listener and starts ride tracking; onDestroyView unbinds the drawables and clears
 * mRootView. Apply goes through processPromoCode, which does input, keyboard, network and
 * passenger-id handling, then posts to the set-promo-code endpoint without editTrip.
 * onRequestComplete handles the session statuses "-1" and "-2" itself and passes every other
 * parsed reply to processPromocodeResponse, which picks the dialog the user sees.
 */
package com.bradarix.passenger;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTLog;
import com.draronor.altlib.ALTLogFile;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTProgressDialog;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PromotionFragment extends Fragment implements ALTDataRequestListener, View.OnClickListener {

	private String mScreenName = "Promotion";
	protected PromotionFragment mPromotionFragment = null;

	/**
	 * Static, so one root view is shared by all instances. onCreateView detaches it from any
	 * previous parent before re-inflating, and onDestroyView sets it back to null.
	 */
	private static View mRootView;
	private TextView mPromocodeEditText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		ALTLog.d("ScreenName", mScreenName);
		mPromotionFragment = this;

		if (ALTCommonUtils.currentActivity != null) {
			AsterRideUtils.changeStatusBarColor(ALTCommonUtils.currentActivity,
					getResources().getColor(
							R.color.action_bar_color));
		}
		FireBaseConfig.initializeScreenTracker("Promotions", ALTCommonUtils.currentActivity);
		ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO,
				"Entering Promotion Fragment");
		if (mRootView != null) {
			ViewGroup view = (ViewGroup) mRootView.getParent();
			if (view != null) {
				view.removeView(mRootView);
			}
		}
		try {
			mRootView = inflater.inflate(R.layout.promotion_fragment, container,
					false);
		} catch (InflateException e) {
			// Inflation failure is only logged; the null check below then skips button wiring.
			ALTLog.d(mScreenName, e.getMessage());
		}

		// Setting title to action bar
		AsterRideUtils.setHomeSceenActionBarContent(mRootView, "PROMOTIONS",
				"setTitle");

		if (mRootView != null) {

			mPromocodeEditText = (TextView) mRootView.findViewById(R.id.promotion_fragment_promcode_edittext);

			TextView mApplyButton = (TextView) mRootView.findViewById(R.id.promotion_fragment_promcode_apply_button);
			// The fragment itself is the listener, and onClick dispatches on the view id.
			if (mApplyButton != null)
				mApplyButton.setOnClickListener(mPromotionFragment);

		}

		HomeFragmentActivity.startTrackRide(true, false, true);
		return mRootView;
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Drawables are unbound before the static reference is cleared, releasing their images
		// along with the view. System.gc is only a request to the runtime.
		AsterRideUtils.unbindDrawables(mRootView);
		System.gc();
		mRootView = null;
	}



	/**
	 * This method is called when promocode is applied, before applying it
	 * checks whether EditText is empty or not and calls setPromoCode API for applying promocode.
	 *
	 * @param mPromoCode
	 *            The promocode entered by the user
	 */
	private void processPromoCode(String mPromoCode) {

		// Only an exactly empty string is rejected, and with the registration validation message.
		// The keyboard is hidden before the network check, so it closes even when the device is
		// offline.
		if ("".equalsIgnoreCase(mPromoCode)) {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					ALTConstants.REGISTER_VALIDATION_MSG, "bradarix");

		} else {
			if (ALTCommonUtils.currentActivity != null) {

				InputMethodManager inputMethodManager = (InputMethodManager) ALTCommonUtils.currentActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager != null
						&& mPromocodeEditText != null) {

					inputMethodManager.hideSoftInputFromWindow(
							mPromocodeEditText
									.getApplicationWindowToken(), 0);
				}
			}
			if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {

				// A missing or empty passenger id shows a non-cancelable logout dialog instead of
				// sending the request.
				if(!"".equalsIgnoreCase(AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity)) && AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity)!=null) {
					ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
					Map<String, String> postParamMap = new HashMap<String, String>();

					postParamMap.put("passengerId", AsterRideUtils
							.getPassengerId(ALTCommonUtils.currentActivity));
					postParamMap.put("couponCode", mPromoCode);

					FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Promotions", "Execute promotion apply", "Promotions");
					AsterRideUtils.executeRequest(AsterRideConstant.URL.SETPROMO_CODE.getURL(),
							postParamMap, mPromotionFragment);
				}else {
					LogoutDialog pDialog = new LogoutDialog(ALTCommonUtils.currentActivity, "Some internal problem please logout and login again", true);
					pDialog.setCancelable(false);
					pDialog.show();
				}
			} else {
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
						ALTConstants.NETWORK_ERR_MSG, "bradarix");
			}
		}
	}


	/**
	 * This method is used for displaying dialog according to response we got.
	 *
	 * @param jsonObj
	 *            The object which include data
	 */
	private void processPromocodeResponse(JSONObject jsonObj) {
		// message defaults to "" when the reply has no data object, so each dialog below still
		// gets a non-null string.
		JSONObject dataObj = jsonObj.optJSONObject("data");
		String message = "";
		if (dataObj != null) {
			message = dataObj.optString("message");
		}

		// Status "1" shows the message with an action back to the home menu. Status "3" offers a
		// choice between the existing and new coupon codes. Status "2" and every unlisted status
		// show the message titled "Invalid Promo Code".
		if (jsonObj.optString("status").equalsIgnoreCase("1"))
			AsterRideUtils.showMessageIntentDialog(ALTCommonUtils.currentActivity,
					message, "Accepted", ScreenForwordUtils
							.homeScreenForword(mScreenName,
									AsterRideConstant.FRAGMENT_MENU_HOME));
		else if (jsonObj.optString("status").equalsIgnoreCase("2"))
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					message, "Invalid Promo Code");
		else if(jsonObj.optString("status").equalsIgnoreCase("3")){
			AsterRideUtils.applyMessageIntentDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"),jsonObj.optJSONObject("data").optString("existingCouponCode"),jsonObj.optJSONObject("data").optString("newCouponCode"),mPromotionFragment);
		}
		else
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					message, "Invalid Promo Code");

		// The loader is dismissed here and again by onRequestComplete after this returns.
		ALTProgressDialog.dismissLoader();

	}

	@Override
	public void onRequestComplete(String result, boolean googleRequest) {

		JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
		if (jsonObj != null) {
			// Session-level statuses are handled before the promo-specific ones, so
			// processPromocodeResponse never sees "-1" or "-2".
			if (jsonObj.optString("status").equalsIgnoreCase("-1"))
				AsterRideUtils.showLogoutDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"),false);
			else if (jsonObj.optString("status").equalsIgnoreCase("-2"))
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"),"");
			else {
				processPromocodeResponse(jsonObj);
			}
		}
		// Runs even when the result cannot be parsed, so the loader never stays on screen after a
		// reply.
		ALTProgressDialog.dismissLoader();

	}

	@Override
	public void onRequestFailure(String exception) {
		// On failure only the loader is dismissed; no message is shown.
		ALTProgressDialog.dismissLoader();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.promotion_fragment_promcode_apply_button:
				// A click is ignored when the layout had no promo-code field, because there would
				// be no text to read.
				if (mPromocodeEditText != null){
					FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Promotions", "Apply button clicked", "Promotions");
					processPromoCode(mPromocodeEditText.getText().toString());
				}
				break;

			default:
				break;
		}

	}

}

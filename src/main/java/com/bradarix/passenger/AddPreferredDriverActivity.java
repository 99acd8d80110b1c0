/*
 * Lets a passenger look up a driver by referral code, show that driver's photo, name and vehicle,
 * and open a confirmation dialog that adds them as preferred driver; a checkbox also turns the
 * preferred-driver setting on or off on the server. When started with pageName "firstTimeSetup"
 * and a parsable "driverDetails" JSON extra, the lookup step is skipped: the panel is filled from
 * the extra and the referral entry is hidden. Lookups and setting changes both report to the
 * single onRequestComplete callback, so two flags set just before each request decide how the
 * response is handled. The add request itself is sent by AddPreferredDriverConfirmDialog, which
 * receives mDriverId and the first-time flag.
 */
package com.bradarix.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTLog;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTProgressDialog;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.database.VehicleData;
import com.bradarix.passenger.database.VehicleDataHandler;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.CommonServerUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;
import com.bradarix.passenger.utils.customview.EditTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPreferredDriverActivity extends Activity implements ALTDataRequestListener,
		View.OnClickListener {
	/**
	 * Self reference, passed as the Context for dialogs and database helpers and as the listener
	 * for clicks and network callbacks.
	 */
	private AddPreferredDriverActivity mAddPreferredDriverActivity = null;
	private final String mScreenName = "Add Preferred Driver";
	private EditTextView mReferralCodeEditText;
	private LinearLayout mDriverDetailsView;
	private ImageView mDriverProfileImage;
	private ImageView mDriverVehicleImage;
	private TextView mDriverNameTextView;
	private TextView mDriverVehicleTypeTextView;
	/**
	 * The driver id for this screen instance. Add reads it, and it is set by a successful lookup
	 * or by first-time setup.
	 */
	private String mDriverId = null;
	/**
	 * Set true (and isChangePreferredSettingscall false) right before a referral lookup, so
	 * onRequestComplete sends the response to getDriversInfoResponse.
	 */
	private boolean isGetDriverDetails;
	/**
	 * True only when the screen opened in first-time setup with parsable driver details. It sends
	 * cancel and back to the next setup screen instead of closing, and it is passed to the confirm
	 * dialog as its sign-up flag.
	 */
	private boolean isFirstTimesetup;
	/**
	 * Set true (and isGetDriverDetails false) right before a setting change, so the response only
	 * shows its server message.
	 */
	private boolean isChangePreferredSettingscall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(1);
		mAddPreferredDriverActivity = this;
		// Published globally because the loader, message dialogs and connectivity checks below are
		// all given ALTCommonUtils.currentActivity rather than this field.
		ALTCommonUtils.currentActivity = mAddPreferredDriverActivity;
		AsterRideUtils.changeStatusBarColor(mAddPreferredDriverActivity, getResources().getColor(R.color.action_bar_color));
		CommonServerUtils.pushHandling(getIntent().getExtras());
		setContentView(R.layout.add_preferreddriver_activity);
		CommonServerUtils.pushHandling(getIntent().getExtras());
		FireBaseConfig.initializeScreenTracker("Add_Preferred_Driver", mAddPreferredDriverActivity);
		// header back button
		ImageView mBackImage = (ImageView) findViewById(R.id.preferred_driver_info_header_back_img);
		if (mBackImage != null) {
			mBackImage.setOnClickListener(mAddPreferredDriverActivity);
		}
		TextView mShowDetailsButton = (TextView) findViewById(R.id.add_preferred_driver_get_details_button);
		if (mShowDetailsButton != null) {
			mShowDetailsButton.setOnClickListener(mAddPreferredDriverActivity);
		}
		TextView mCancelButton = (TextView) findViewById(R.id.preferred_driver_info_cancel_button);
		if (mCancelButton != null) {
			mCancelButton.setOnClickListener(mAddPreferredDriverActivity);
		}
		TextView mAddButton = (TextView) findViewById(R.id.preferred_driver_info_add_button);
		if (mAddButton != null) {
			mAddButton.setOnClickListener(mAddPreferredDriverActivity);
		}
		mReferralCodeEditText = (EditTextView) findViewById(R.id.preferred_driver_info_referral_code_value);
		mDriverDetailsView = (LinearLayout) findViewById(R.id.add_driver_referral_driver_details);
		mDriverProfileImage = (ImageView) findViewById(R.id.driver_profile_image);
		mDriverVehicleImage = (ImageView) findViewById(R.id.add_pref_driver_vehicle_image);
		mDriverNameTextView = (TextView) findViewById(R.id.add_pref_driver_name);
		mDriverVehicleTypeTextView = (TextView) findViewById(R.id.add_pref_driver_vehicle_name);
		// With no extras, none of the setup below runs: isFirstTimesetup stays false and the
		// checkbox gets no listener, so toggling it sends nothing.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String mPageName = "";
			if (bundle.containsKey(AsterRideConstant.pageName)) {
				mPageName = bundle.getString(AsterRideConstant.pageName);
			}
			String mDriverDetailsString = null;
			if (bundle.containsKey("driverDetails")) {
				mDriverDetailsString = bundle.getString("driverDetails");
			}
			JSONObject driverDetailsObj = null;
			if (mDriverDetailsString != null) {
				try {
					// If the JSON cannot be parsed, driverDetailsObj stays null, so the screen
					// falls back to the normal referral-lookup mode even when pageName is
					// "firstTimeSetup".
					driverDetailsObj = new JSONObject(mDriverDetailsString);
				} catch (JSONException e) {
					ALTLog.d("JSON Exception", Log.getStackTraceString(e));
					e.printStackTrace();
				}
			}

			// Calling equalsIgnoreCase on the literal keeps this false, with no exception, if the
			// extra holds a null page name.
			if (("firstTimeSetup").equalsIgnoreCase(mPageName) && driverDetailsObj != null) {
				isFirstTimesetup = true;
				// The drawable id is passed as a string, the same form used to reset the profile
				// image to profile_default, so the back icon shows a close icon in this mode.
				AsterRideUtils.setBitmapImage(mBackImage, String.valueOf(R.drawable.close));
				// optString returns "" for a missing key, and processAddPreferredDriverRequest
				// treats "" the same as no driver chosen.
				mDriverId = driverDetailsObj.optString("driverId");
				AsterRideUtils.setBitmapImage(mDriverProfileImage,
						driverDetailsObj.optString("driverImageUrl"));
				HandleViewsUtils.TextView_SetText(mDriverNameTextView,
						driverDetailsObj.optString("name"));
				HandleViewsUtils.TextView_SetText(mDriverVehicleTypeTextView,
						driverDetailsObj.optString("vehicleName"));
				// The vehicle database is opened only for this one lookup and closed at once. If
				// no vehicle matches the type, the vehicle image keeps its layout default.
				VehicleDataHandler vehicleDataHandler = new VehicleDataHandler(
						mAddPreferredDriverActivity);
				vehicleDataHandler.open();
				VehicleData vehicle = vehicleDataHandler.findVehicle(driverDetailsObj
						.optString("vehicleType"));
				vehicleDataHandler.close();
				if (vehicle != null) {
					AsterRideUtils.setBitmapImage(mDriverVehicleImage, vehicle.getSelectionImage());
				}
				if (mDriverDetailsView != null) {
					mDriverDetailsView.setVisibility(View.VISIBLE);
				}
				// The referral entry row is hidden because the driver is already known in this
				// mode.
				LinearLayout mDriverReferralLayout = (LinearLayout) findViewById(R.id.add_preferred_drivers_referral_layout);
				if (mDriverReferralLayout != null) {
					mDriverReferralLayout.setVisibility(View.GONE);
				}
			} else {
				isFirstTimesetup = false;
			}
			// getBoolean returns false when the key is absent, so the box starts unchecked.
			boolean isPreferredDriverChecked = bundle.getBoolean("isCheckedPreferredDriver");
			CheckBox mPreferredDriverCheckBox = (CheckBox) findViewById(R.id.preferred_driver_info_enable);
			if (mPreferredDriverCheckBox != null) {
				// The checked state is set before the listener is attached, so setting the initial
				// value does not send a request to the server.
				mPreferredDriverCheckBox.setChecked(isPreferredDriverChecked);
				mPreferredDriverCheckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								processPreferredDriverSetting(isChecked);
							}
						});
			}
			// These page names are other values of the same pageName key as "firstTimeSetup". Each
			// one opens its dialog on top of this screen.
			if (("driverTips").equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))) {
				ScreenForwordUtils.DriverTipDialog(bundle);
			} else if (("safetyAlert").equalsIgnoreCase(bundle
					.getString(AsterRideConstant.pageName))) {
				ScreenForwordUtils.SafetyAlertDialog(bundle);
			} else if (("reachedSafetyAlert").equalsIgnoreCase(bundle
					.getString(AsterRideConstant.pageName))) {
				ScreenForwordUtils.ReachedSafelyDialog(bundle);
			}
		}
	}

	/**
	 * Sends "YES" or "NO" for the new checkbox state. The reply's message is shown through
	 * onRequestComplete; the checkbox is left as the user set it whatever the outcome.
	 */
	private void processPreferredDriverSetting(boolean isChecked) {
		if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
			Map<String, String> postParamMap = new HashMap<String, String>();
			postParamMap.put("passengerId",
					AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
			if (isChecked) {
				postParamMap.put("check", "YES");
			} else {
				postParamMap.put("check", "NO");
			}
			ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
			isChangePreferredSettingscall = true;
			isGetDriverDetails = false;
			AsterRideUtils.executeRequest(AsterRideConstant.URL.SET_PREFERENCE.getURL(),
					postParamMap, mAddPreferredDriverActivity);
		} else {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					ALTConstants.NETWORK_ERR_MSG, "bradarix");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_preferred_driver_get_details_button:
			processGetDriverDetailsRequest();
			break;
		case R.id.preferred_driver_info_add_button:
			processAddPreferredDriverRequest();
			break;
		case R.id.preferred_driver_info_cancel_button:
			// Cancel acts like back during first-time setup. Otherwise it only clears the shown
			// driver panel, and mDriverId keeps its value.
			if (isFirstTimesetup) {
				AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, getIntentValue(), 7);
			} else {
				AsterRideUtils.setBitmapImage(mDriverProfileImage,
						String.valueOf(R.drawable.profile_default));
				HandleViewsUtils.TextView_SetText(mDriverNameTextView, "");
				HandleViewsUtils.TextView_SetText(mDriverVehicleTypeTextView, "");
				if (mDriverDetailsView != null) {
					mDriverDetailsView.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.preferred_driver_info_header_back_img:
			FireBaseConfig.sendEvent(mAddPreferredDriverActivity, "Add_Preferred_Driver", "Back button pressed",
					"Add_Preferred_Driver");
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Looks up the driver details for the entered referral code
	 */
	private void processGetDriverDetailsRequest() {
		// The helper's result can be null, so it is checked below together with the empty string.
		String referralCode = HandleViewsUtils.EditText_GetText(mReferralCodeEditText);
		if (mReferralCodeEditText != null) {
			// The keyboard is hidden before validating, so the empty-code message or loader is not
			// covered.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mReferralCodeEditText.getWindowToken(), 0);
		}
		// An empty code is rejected locally, with no connectivity check and no request.
		if (referralCode == null || "".equals(referralCode)) {
			AsterRideUtils.showMessageDialog(mAddPreferredDriverActivity,
					ALTConstants.DRIVER_REFERRAL_EMPTY, "Preferred Driver");
		} else {
			if (ALTNetworkUtil.isInternetPresent(mAddPreferredDriverActivity)) {
				Map<String, String> postParamMap = new HashMap<String, String>();
				postParamMap.put("passengerId",
						AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
				postParamMap.put("referralCode", referralCode);
				ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
				// The flags are switched before the request starts, so the response that arrives
				// is read as a lookup result.
				isGetDriverDetails = true;
				isChangePreferredSettingscall = false;
				AsterRideUtils.executeRequest(AsterRideConstant.URL.GET_DRIVER_DETAILS_FROM_REFERRAL.getURL(),
						postParamMap, mAddPreferredDriverActivity);
			} else {
				AsterRideUtils.showMessageDialog(mAddPreferredDriverActivity,
						ALTConstants.NETWORK_ERR_MSG, "bradarix");
			}
		}
	}

	private void processAddPreferredDriverRequest() {
		// A driver id exists only after a successful lookup or first-time setup. Otherwise the
		// same "referral empty" message as the lookup step is shown.
		if (mDriverId == null || "".equals(mDriverId)) {
			AsterRideUtils.showMessageDialog(mAddPreferredDriverActivity,
					ALTConstants.DRIVER_REFERRAL_EMPTY, "Preferred Driver");
		} else {
			if (ALTNetworkUtil.isInternetPresent(mAddPreferredDriverActivity)) {
				// The driver name currently displayed is substituted into the confirmation format,
				// so the dialog names whoever the panel shows.
				AddPreferredDriverConfirmDialog mAddPrefferedDriverConfirmDialog = new AddPreferredDriverConfirmDialog(
						mAddPreferredDriverActivity,
						String.format(
								ALTConstants.DRIVER_REFERRAL_ADD_CONFIRMATION_MESSAGE_FORMAT,
								HandleViewsUtils.TextView_GetText(mDriverNameTextView)),
						"Preferred Driver", mDriverId, isFirstTimesetup);
				// Not cancelable, so only the dialog's Yes or No buttons close it.
				mAddPrefferedDriverConfirmDialog.setCancelable(false);
				mAddPrefferedDriverConfirmDialog.show();
			} else {
				AsterRideUtils.showMessageDialog(mAddPreferredDriverActivity,
						ALTConstants.NETWORK_ERR_MSG, "bradarix");
			}
		}
	}

	private void getDriversInfoResponse(JSONObject jsonObj) {
		// A status other than "1" (and not -1 or -2, which are handled earlier) means the lookup
		// failed. The server message is shown and the details panel and mDriverId are cleared.
		if ((jsonObj.optString("status")).equalsIgnoreCase("1")) {
			// On status "1" without a preferredDriverDetails object, nothing changes and mDriverId
			// keeps any earlier value.
			JSONObject preferredDriverObj = jsonObj.optJSONObject("data").optJSONObject(
					"preferredDriverDetails");
			if (preferredDriverObj != null) {
				mDriverId = preferredDriverObj.optString("driverId");
				AsterRideUtils.setBitmapImage(mDriverProfileImage,
						preferredDriverObj.optString("driverImageUrl"));
				HandleViewsUtils
						.TextView_SetText(mDriverNameTextView, preferredDriverObj.optString("name"));
				HandleViewsUtils.TextView_SetText(mDriverVehicleTypeTextView,
						preferredDriverObj.optString("vehicleName"));
				VehicleDataHandler vehicleDataHandler = new VehicleDataHandler(
						mAddPreferredDriverActivity);
				vehicleDataHandler.open();
				VehicleData vehicle = vehicleDataHandler.findVehicle(preferredDriverObj
						.optString("vehicleType"));
				vehicleDataHandler.close();
				if (vehicle != null) {
					AsterRideUtils.setBitmapImage(mDriverVehicleImage, vehicle.getSelectionImage());
				}
				if (mDriverDetailsView != null) {
					mDriverDetailsView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// On failure the id is cleared together with the panel, so a driver from an earlier
			// lookup cannot still be added.
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj
					.optJSONObject("data").optString("message"), "");
			mDriverId = null;
			AsterRideUtils.setBitmapImage(mDriverProfileImage,
					String.valueOf(R.drawable.profile_default));
			HandleViewsUtils.TextView_SetText(mDriverNameTextView, "");
			HandleViewsUtils.TextView_SetText(mDriverVehicleTypeTextView, "");
			if (mDriverDetailsView != null) {
				mDriverDetailsView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onRequestComplete(String result, boolean googleRequest) {
		// Status "-1" shows the logout dialog and "-2" shows the server message, whichever request
		// was sent. Any other status is routed by the flags: for example, status "0" after a
		// lookup reaches getDriversInfoResponse and clears the panel.
		JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
		if (jsonObj != null) {
			if ((jsonObj.optString("status")).equalsIgnoreCase("-1")) {
				AsterRideUtils.showLogoutDialog(ALTCommonUtils.currentActivity, jsonObj
						.optJSONObject("data").optString("message"), false);
			} else if ((jsonObj.optString("status")).equalsIgnoreCase("-2")) {
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj
						.optJSONObject("data").optString("message"), "");
			} else if (isGetDriverDetails) {
				getDriversInfoResponse(jsonObj);
			} else if (isChangePreferredSettingscall) {
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj
						.optJSONObject("data").optString("message"), "");
			}
		}
		// The loader is dismissed after every completed request, including a result that could not
		// be parsed into JSON.
		ALTProgressDialog.dismissLoader();
	}

	@Override
	public void onRequestFailure(String exception) {
		// The request flags are left as they were. The next request sets both again before it
		// starts.
		ALTProgressDialog.dismissLoader();
		AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
				ALTConstants.NETWORK_SERVER_ERR_MSG, "");
	}

	/**
	 * on back button pressed
	 */
	@Override
	public void onBackPressed() {
		// During first-time setup, back goes to the vehicle preference screen (mode 7). Otherwise
		// it closes, back to the preferred driver list that opened it.
		if (isFirstTimesetup) {
			AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, getIntentValue(), 7);
		} else {
			finish();
		}
	}

	/**
	 * Returns null outside first-time setup. In this class it is only called when isFirstTimesetup
	 * is true.
	 */
	private Intent getIntentValue() {
		Intent profileInfoIntent = null;
		if (isFirstTimesetup) {
			profileInfoIntent = ScreenForwordUtils.VehiclePrefScreen("firstTimeSetup");
		}
		return profileInfoIntent;
	}
}

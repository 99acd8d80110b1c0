/*
 * Finishes a registration that starts from a social sign-in: the first and last name, user id,
 * access token and optional email arrive as intent extras, and the user supplies a mobile number
 * and, if needed, an email. doSignup validates the input and processSignUp builds a login request
 * from the form values, device details and locally synced version data. The same listener callback
 * serves two kinds of request, signup and privacy policy URL lookup, and the isLegal flag, set
 * just before each request, tells onRequestComplete which handler to route the reply to. Pressing
 * back opens the sign-in screen instead of simply closing this one.
 */
package com.bradarix.passenger;

import android.app.Activity;
import android.graphics.Paint;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTDeviceUtils;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTLogFile;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTProgressDialog;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.database.SyncData;
import com.bradarix.passenger.database.SyncDataHandler;
import com.bradarix.passenger.gcm.ALTGCMPushRegisterMessaging;
import com.bradarix.passenger.location.ALTLocationClient;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.CommonServerUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignUpFacebookActivity extends Activity implements View.OnClickListener, ALTDataRequestListener {

	private SignUpFacebookActivity mSignUpFacebookActivity = null;
	private String mFirstName;
	private String mLastName;
	private String mUserId;
	private String mAccessToken;
	private String mEmailId;

	private EditText mEmailEditText;
	private EditText mMobileNoEditText;
	/**
	 * Within this class it is assigned only in processSignUp, just before its text is read, so it
	 * stays null until a signup request has been built.
	 */
	public static EditText mReferralCode;
	private final String mScreenName = "SignUpFacebook";

	/**
	 * True while a privacy policy URL request is pending; processSignUp and getUrlResponse both
	 * reset it to false.
	 */
	private boolean isLegal = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSignUpFacebookActivity = this;
		ALTCommonUtils.currentActivity = mSignUpFacebookActivity;
		FireBaseConfig.initializeScreenTracker("Sign_Up_Facebook", mSignUpFacebookActivity);
		AsterRideUtils.changeStatusBarColor(mSignUpFacebookActivity,
				getResources().getColor(R.color.login_status_bar_color));
		// Passes the incoming extras to the shared push handling before the layout is set.
		CommonServerUtils.pushHandling(getIntent().getExtras());

		setContentView(R.layout.signup_facebook_activity);

		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			// Each missing key falls back to an empty string; if there are no extras at all, these
			// fields stay null.
			mFirstName = mBundle.containsKey("firstName") ? mBundle.getString("firstName") : "";
			mLastName = mBundle.containsKey("lastName") ? mBundle.getString("lastName") : "";
			mUserId = mBundle.containsKey("userId") ? mBundle.getString("userId") : "";
			mAccessToken = mBundle.containsKey("accessToken") ? mBundle.getString("accessToken") : "";
			mEmailId = mBundle.containsKey("email") ? mBundle.getString("email") : "";
		}

		TextView mTernsAndCondTextView = (TextView) findViewById(R.id.signup_facebook_accept_terms_and_cond_text);
		if (mTernsAndCondTextView != null) {
			mTernsAndCondTextView.setPaintFlags(mTernsAndCondTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			mTernsAndCondTextView.setOnClickListener(mSignUpFacebookActivity);
		}

		ImageView mBackImage = (ImageView) findViewById(R.id.sign_up_facebook_header_back_img);
		if (mBackImage != null) {
			mBackImage.setOnClickListener(mSignUpFacebookActivity);
		}

		TextView mSignUpButton = (TextView) findViewById(R.id.signup_facebook_signup_button);
		if (mSignUpButton != null) {
			mSignUpButton.setOnClickListener(mSignUpFacebookActivity);
		}

		TextView mUserNameTextView = (TextView) findViewById(R.id.sign_up_facebook_passenger_name);
		// Shows the full name as first and last name joined by a single space.
		HandleViewsUtils.TextView_SetText(mUserNameTextView, mFirstName + " " + mLastName);

		mEmailEditText = (EditText) findViewById(R.id.signup_facebook_email_value);
		// The email field is hidden only when the extra email matches the pattern; doSignup still
		// reads the value back from that hidden field.
		if (mEmailId != null && ALTConstants.EMAIL_PATTERN.matcher(mEmailId).matches()) {
			HandleViewsUtils.EditText_SetText(mEmailEditText, mEmailId);
			HandleViewsUtils.EditText_SetVisibility(mEmailEditText, View.GONE);
		}

		mMobileNoEditText = (EditText) findViewById(R.id.signup_facebook_mobile_value);
		AsterRideUtils.validateMobile(mMobileNoEditText);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sign_up_facebook_header_back_img:
			FireBaseConfig.sendEvent(mSignUpFacebookActivity, "Sign_Up_Facebook", "Back button pressed",
					"Sign_Up_Facebook");
			onBackPressed();
			break;

		case R.id.signup_facebook_accept_terms_and_cond_text:
			FireBaseConfig.sendEvent(mSignUpFacebookActivity, "Sign_Up_Facebook", "Privacy policy link pressed",
					"Sign_Up_Facebook");
			onPrivacyPolicy();
			break;

		case R.id.signup_facebook_signup_button:
			FireBaseConfig.sendEvent(mSignUpFacebookActivity, "Sign_Up_Facebook", "Signup button pressed",
					"Sign_Up_Facebook");
			doSignup();
			break;
		default:
			break;
		}
	}

	private void doSignup() {
		ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO, "Next button Pressed:");
		CheckBox mTermsCheckBox = (CheckBox) findViewById(R.id.signup_facebook_accept_t_and_c_checkbox);
		String mobilenumber = HandleViewsUtils.EditText_GetText(mMobileNoEditText);
		mEmailId = HandleViewsUtils.EditText_GetText(mEmailEditText);
		// Checks run in a fixed order and only the first failure is reported: empty fields, then
		// the email pattern, then the mobile format, then the terms checkbox.
		if (mEmailId == null || "".equals(mEmailId) || mobilenumber == null || "".equals(mobilenumber)) {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.REGISTER_VALIDATION_MSG,
					"bradarix");
		} else if (!ALTConstants.EMAIL_PATTERN.matcher(mEmailId).matches()) {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.REGISTER_EMAIL_VALIDATION_MSG,
					"bradarix");
		} else if (mobilenumber.length() != 12 || (mobilenumber.substring(0, 2).equals("00"))) {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, "Invalid mobile number", "bradarix");
		} else if (!HandleViewsUtils.CheckBox_GetChecked(mTermsCheckBox)) {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					ALTConstants.REGISTER_TERMS_AND_CONDITIONS_VALIDATION_MSG, "bradarix");
		} else {
			processSignUp(mEmailId, mobilenumber);
		}
	}

	private void processSignUp(String email, String mobilenumber) {
		// With no network an error dialog is shown; if the location client or the location fix is
		// null, the method returns without a loader, a request or a message.
		if (ALTNetworkUtil.isInternetPresent(mSignUpFacebookActivity)) {
			ALTLocationClient mLocationClient = ALTLocationClient.getInstance(mSignUpFacebookActivity);
			if (mLocationClient != null) {
				Location mLocation = mLocationClient.getLocation(mSignUpFacebookActivity, true);
				if (mLocation != null) {
					SyncDataHandler sync = new SyncDataHandler(mSignUpFacebookActivity);
					// The handler is opened before reading; only the first stored record supplies
					// the vehicle and content versions further down.
					sync.open();

					ArrayList<SyncData> syncList = sync.getAllComments();

					String osVersion = android.os.Build.VERSION.RELEASE;
					String UDID = ALTDeviceUtils.getmd5HashUUID(mSignUpFacebookActivity);
					String deviceModel = ALTCommonUtils.getDeviceName();

					Map<String, String> postParamMap = new HashMap<String, String>();
					postParamMap.put("email", email);
					postParamMap.put("mode", "2");
					postParamMap.put("mobile", mobilenumber);
					postParamMap.put("firstName", mFirstName);
					postParamMap.put("lastName", mLastName);
					postParamMap.put("userId", mUserId);
					postParamMap.put("accessToken", mAccessToken);

					mReferralCode = (EditText) findViewById(R.id.signup_facebook_referral_code_value);
					// The referral code is added only when the field holds non-empty text;
					// otherwise the key is left out.
					if (mReferralCode != null && !mReferralCode.getText().toString().equals("")) {
						postParamMap.put("referralCode", mReferralCode.getText().toString());
					}

					String regId = ALTGCMPushRegisterMessaging
							.getRegistrationId(ALTCommonUtils.currentActivity);
					// A missing registration id is sent as an empty string, so the regId key is
					// present in every signup request.
					if (regId == null) {
						regId = "";
					}
					postParamMap.put("regId", regId);
					postParamMap.put("deviceToken", UDID);
					postParamMap.put("deviceModel", deviceModel);
					postParamMap.put("deviceVersion", osVersion);
					postParamMap.put("appId", AsterRideConstant.getAppId(mSignUpFacebookActivity));
					postParamMap.put("socialNetworkType", "1");
					String uniqueId = AsterRideUtils.getDeviceUniqueId(mSignUpFacebookActivity);
					// uniqueId is left out entirely when the device id lookup returns null.
					if (uniqueId != null)
						postParamMap.put("uniqueId", uniqueId);
					// Version values are sent only when the list is non-empty and its first entry
					// is not null.
					if (syncList != null && syncList.size() > 0 && syncList.get(0) != null) {
						postParamMap.put("vehicleVersion", syncList.get(0).getVehicleVersion());
						postParamMap.put("contentVersion", syncList.get(0).getContentVersion());
					}
					// Cleared before the request so that the reply is routed to login processing
					// and not to getUrlResponse.
					isLegal = false;
					ALTProgressDialog.showLoader(mSignUpFacebookActivity);
					FireBaseConfig.sendEvent(mSignUpFacebookActivity, "Sign_Up_Facebook", "Execute signup process",
							"Sign_Up_Facebook");
					// The signup is posted to the LOGIN URL with the fixed mode "2" and
					// socialNetworkType "1" added earlier.
					AsterRideUtils.executeRequest(AsterRideConstant.URL.LOGIN.getURL(), postParamMap, mSignUpFacebookActivity);
					// only parameter names are logged, the values contain the access token
					ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO, "Execute Server Call Login...URL = "
							+ AsterRideConstant.URL.LOGIN.getURL() + "params" + postParamMap.keySet());
				}
			}
		} else {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_ERR_MSG, "bradarix");
		}
	}

	@Override
	public void onBackPressed() {
		// Does not call super; it forwards from the current activity to the sign-in screen with
		// request code 1.
		AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.signIn(mScreenName), 1);
	}

	private void onPrivacyPolicy() {
		if (ALTNetworkUtil.isInternetPresent(mSignUpFacebookActivity)) {
			// Set before the request is sent so that onRequestComplete passes the reply to
			// getUrlResponse.
			isLegal = true;
			Map<String, String> postParamMap = new HashMap<String, String>();
			ALTProgressDialog.showLoader(mSignUpFacebookActivity);
			postParamMap.put("type", "passenger");
			postParamMap.put("appId", AsterRideConstant.getAppId(mSignUpFacebookActivity));
			FireBaseConfig.sendEvent(mSignUpFacebookActivity, "Sign_Up_Facebook", "Execute privacy policy url",
					"Sign_Up_Facebook");
			AsterRideUtils.executeRequest(AsterRideConstant.URL.GET_LEGAL_URL.getURL(), postParamMap, mSignUpFacebookActivity);
		} else {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_ERR_MSG, "bradarix");
		}
	}

	private void getUrlResponse(JSONObject jsonObj) {
		isLegal = false;
		// Reads data.url from the reply; an empty url leads to the network error dialog instead of
		// the terms dialog.
		String privacyPolicyurl = jsonObj.optJSONObject("data").optString("url");
		ALTProgressDialog.dismissLoader();
		if (!privacyPolicyurl.equalsIgnoreCase("")) {
			AsterRideUtils.showTermsAndConditionsDialog(mSignUpFacebookActivity, privacyPolicyurl);
		} else {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_ERR_MSG, "bradarix");
		}
	}

	public void onRequestComplete(String result, boolean googleRequest) {
		ALTProgressDialog.dismissLoader();
		JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
		if (jsonObj != null) {
			// Statuses "-1" and "-2" are checked before isLegal, so they apply to signup and URL
			// replies alike: "-1" opens the logout dialog and "-2" shows data.message.
			if (jsonObj.optString("status").equalsIgnoreCase("-1")) {
				AsterRideUtils.showLogoutDialog(mSignUpFacebookActivity, jsonObj.optJSONObject("data").optString("message"), false);
			} else if (jsonObj.optString("status").equalsIgnoreCase("-2")) {
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), "");
			} else if (!isLegal) {
				CommonServerUtils commonServerUtils = new CommonServerUtils();
				// Any other signup reply goes to the shared login processing with this screen's
				// name and the fixed arguments false, "" and null.
				commonServerUtils.processLoginResponse(jsonObj, mSignUpFacebookActivity, mScreenName, false, "", null);
			} else {
				getUrlResponse(jsonObj);
			}
		}
	}

	public void onRequestFailure(String exception) {
		// A failure only closes the loader: no message is shown and isLegal keeps its value until
		// the next request sets it.
		ALTProgressDialog.dismissLoader();
	}

}

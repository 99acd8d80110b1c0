/*
 * Runs the passenger sign-up screen. The sign-up button checks the form and then posts a
 * registration request carrying the MD5 of the password; the terms link instead requests the
 * privacy policy URL. Both requests report to the same onRequestComplete, so the isLegal flag
 * records which one is outstanding and decides where a response with an unrecognised status goes.
 * Status codes in the response lead to a logout dialog, a message, a keep-or-override screen, the
 * activation-code screen or the shared login handling.
 */
package com.bradarix.passenger;

import android.app.Activity;
import android.graphics.Paint;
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

public class SignUpActivity extends Activity implements View.OnClickListener, ALTDataRequestListener {

  private final String mScreenName = "SignUp";

  /**
   * Alias of this, set in onCreate and passed wherever the helpers need a context or a listener.
   */
  private SignUpActivity mSignUpActivity = null;

  private EditText mMobileNoEditText = null;

  /**
   * Looked up again on every registration attempt; its text is sent as referralCode only when it
   * is non-empty.
   */
  public static EditText mReferralCode = null;

  /**
   * The five *Pass fields hold the values of the last registration request, with the password as
   * its MD5 hash, so a status 3 response can forward them next to the server's own name and
   * mobile.
   */
  private String firstnamePass;

  private String lastnamePass;

  private String mobilenumberPass;

  private String passwordPass;

  private String mailPass;

  /**
   * True only while a privacy-policy request is outstanding: set in onPrivacyPolicy, cleared in
   * createSignupRequest and getUrlResponse, and read by onRequestComplete to tell the two response
   * kinds apart.
   */
  private boolean isLegal = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.sign_up_activity);
    mSignUpActivity = this;
    // Registers this screen as the current activity, which onBackPressed, the push id lookup and
    // the response navigation read back.
    ALTCommonUtils.currentActivity = mSignUpActivity;
    CommonServerUtils.pushHandling(getIntent().getExtras());
    FireBaseConfig.initializeScreenTracker("Sign_Up", mSignUpActivity);
    AsterRideUtils.changeStatusBarColor(mSignUpActivity, getResources().getColor(R.color.action_bar_color));

    TextView mSignUpButton = (TextView) findViewById(R.id.signup_button);
    if (mSignUpButton != null) {
      mSignUpButton.setOnClickListener(mSignUpActivity);
    }

    TextView mTernsAndCondTextView = (TextView) findViewById(R.id.sign_up_accept_terms_and_cond_text);
    if (mTernsAndCondTextView != null) {
      // OR-ing in UNDERLINE_TEXT_FLAG keeps the view's existing paint flags and only adds the
      // underline.
      mTernsAndCondTextView.setPaintFlags(mTernsAndCondTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
      mTernsAndCondTextView.setOnClickListener(mSignUpActivity);
    }
    ImageView mBackImage = (ImageView) findViewById(R.id.sign_up_header_back_img);
    if (mBackImage != null) {
      mBackImage.setOnClickListener(mSignUpActivity);
    }

    mMobileNoEditText = (EditText) findViewById(R.id.signup_mobile_value);
    AsterRideUtils.validateMobile(mMobileNoEditText);
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  /**
   * The checks run in order and stop at the first failure, each showing its own message dialog.
   * They test for an empty field, a confirmation that differs from the password, a password length
   * outside 8 to 16, an email that does not match EMAIL_PATTERN, and a bad mobile number, then
   * check that the terms box is ticked. Only when everything passes is the acceptance saved and
   * the request built.
   */
  private void doSignup() {
    ALTLogFile
        .WriteToLog(mScreenName, ALTLogFile.TYPE_INFO, "SignUp button Pressed: Validation Starts");
    EditText mFirstName = null, mLastName = null, mEmail = null, mPassword = null, mCnfPassword =
        null;
    CheckBox mTermsCheckBox = null;
    mFirstName = (EditText) findViewById(R.id.signup_first_name_value);
    mLastName = (EditText) findViewById(R.id.signup_last_name_value);
    mEmail = (EditText) findViewById(R.id.signup_email_value);
    mPassword = (EditText) findViewById(R.id.signup_password_value);
    mCnfPassword = (EditText) findViewById(R.id.signup_confirm_password_value);
    if (mMobileNoEditText == null) {
      mMobileNoEditText = (EditText) findViewById(R.id.signup_mobile_value);
    }

    mTermsCheckBox = (CheckBox) findViewById(R.id.signin_facebook_accept_t_and_c_checkbox);
    String fName = HandleViewsUtils.EditText_GetText(mFirstName);
    String lName = HandleViewsUtils.EditText_GetText(mLastName);
    String email = HandleViewsUtils.EditText_GetText(mEmail);
    String mobileNumber = HandleViewsUtils.EditText_GetText(mMobileNoEditText);
    String password = HandleViewsUtils.EditText_GetText(mPassword);
    String cnfpassword = HandleViewsUtils.EditText_GetText(mCnfPassword);
    // The mobile number is not part of this emptiness check; an empty one fails the length test
    // below.
    if (fName.equals("") || lName.equals("") || email.equals("") || password.equals("")) {
      ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO, "Validation Failure: Empty Fields");
      AsterRideUtils.showMessageDialog(mSignUpActivity, ALTConstants.REGISTER_VALIDATION_MSG,
          "Ridely");

    } else if (password != null && !password.equalsIgnoreCase(cnfpassword)) {
      ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO, "Validation Failure: Empty Fields");
      AsterRideUtils.showMessageDialog(mSignUpActivity,
          ALTConstants.REGISTER_PASSWORD_VALIDATION_MSG, "Ridely");

    } else if (password.length() < 8 || password.length() > 16) {
      ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO,
          "Validation Failure:Passsword Validation");
      AsterRideUtils.showMessageDialog(mSignUpActivity,
          ALTConstants.REGISTER_PASSWORDTEXT_VALIDATION_MSG, "Ridely");

    } else if (!ALTConstants.EMAIL_PATTERN.matcher(email).matches()) {
      AsterRideUtils.showMessageDialog(mSignUpActivity, ALTConstants.REGISTER_EMAIL_VALIDATION_MSG,
          "Ridely");

    } else if (mobileNumber.length() != 12 || mobileNumber.substring(0, 2).equals("00")) {
      AsterRideUtils.showMessageDialog(mSignUpActivity, ALTConstants.REGISTER_MOBILE_NO_VALIDATION_MSG,
          "Ridely");
      ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO,
          "Validation Failure: Mobile Number Validation");

    } else {
      ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO, "Validation Scuess");
      if (mTermsCheckBox.isChecked()) {
        AsterRideUtils.saveLegalAccept(mSignUpActivity, true);
        createSignupRequest(fName, lName, email, password, mobileNumber);
      } else {
        AsterRideUtils.showMessageDialog(mSignUpActivity,
            ALTConstants.REGISTER_TERMS_AND_CONDITIONS_VALIDATION_MSG, "Ridely");
      }

    }
  }

  /**
   * Without a network connection it shows NETWORK_ERR_MSG. When the location client is missing or
   * returns no location, nothing is sent and no message is shown.
   */
  private void createSignupRequest(String fName, String lName, String email, String password,
      String mobilenumber) {
    if (ALTNetworkUtil.isInternetPresent(mSignUpActivity)) {
      ALTLocationClient mLocationClient = ALTLocationClient.getInstance(mSignUpActivity);
      if (mLocationClient != null) {
        if (mLocationClient.getLocation(mSignUpActivity, true) != null) {
          // Only this hash goes into the request and the *Pass fields. savePassword below receives
          // the entered password itself.
          String md5Pwd = ALTCommonUtils.getMD5String(password);

          {
            firstnamePass = fName;
            lastnamePass = lName;
            mobilenumberPass = mobilenumber;
            passwordPass = md5Pwd;
            mailPass = email;
            String vehicleVersion = "";
            String contentVersion = "";
            // The stored sync rows are read only to attach the first row's vehicle and content
            // versions, and the handler is closed straight after the read.
            SyncDataHandler sync = new SyncDataHandler(mSignUpActivity);
            sync.open();
            ArrayList<SyncData> syncList = sync.getAllComments();
            sync.close();
            // Save the uiPassword in preference.
            AsterRideUtils.savePassword(mSignUpActivity, password);
            Map<String, String> postParams = new HashMap<String, String>();

            postParams.put("appId", AsterRideConstant.getAppId(mSignUpActivity));

            postParams.put("firstName", fName);
            postParams.put("lastName", lName);

            postParams.put("email", email);
            postParams.put("mobile", mobilenumber);
            mReferralCode = (EditText) findViewById(R.id.signup_referral_code_value);
            if (mReferralCode != null && !mReferralCode.getText().toString().equals("")) {
              postParams.put("referralCode", mReferralCode.getText().toString());
            }

            // A missing push registration id is sent as an empty string, so regId is always in the
            // request.
            String regId = ALTGCMPushRegisterMessaging.getRegistrationId(ALTCommonUtils.currentActivity);
            if (regId == null) {
              regId = "";
            }
            postParams.put("regId", regId);

            postParams.put("password", md5Pwd);
            String uniqueId = AsterRideUtils.getDeviceUniqueId(mSignUpActivity);
            if (uniqueId != null) {
              postParams.put("uniqueId", uniqueId);
            }

            // With a null or empty list, or a null first row, vehicleVersion and contentVersion
            // are left out of the request rather than sent empty.
            if (syncList != null && syncList.size() > 0) {
              if (syncList.get(0) != null) {
                vehicleVersion = syncList.get(0).getVehicleVersion();
                contentVersion = syncList.get(0).getContentVersion();
                postParams.put("vehicleVersion", vehicleVersion);
                postParams.put("contentVersion", contentVersion);

              }
            }
            // Reset before sending so the register response reaches the login handling. This
            // matters because onRequestFailure does not clear the flag after a failed
            // privacy-policy request.
            isLegal = false;
            FireBaseConfig
            .sendEvent(mSignUpActivity, "Sign_Up", "Execute signup process", "Sign_Up");
            ALTProgressDialog.showLoader(mSignUpActivity);
            AsterRideUtils.executeRequest(AsterRideConstant.URL.REGISTER.getURL(), postParams,
                mSignUpActivity);
            // Keep the password hash out of the log
            Map<String, String> logParams = new HashMap<String, String>(postParams);
            // The key is removed from a copy, so the map already handed to executeRequest keeps
            // it.
            logParams.remove("password");
            ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO,
                "Execute Server Request SignUp... URL = " + AsterRideConstant.URL.REGISTER.getURL() + "..Params="
                + logParams);

          }

        }
      }
    } else {
      AsterRideUtils.showMessageDialog(mSignUpActivity, ALTConstants.NETWORK_ERR_MSG,
          "Ridely");

    }

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.sign_up_header_back_img:
        FireBaseConfig.sendEvent(mSignUpActivity, "Sign_Up", "Back button pressed", "Sign_Up");
        onBackPressed();
        break;

      case R.id.signup_button:
        FireBaseConfig.sendEvent(mSignUpActivity, "Sign_Up", "Signup button pressed", "Sign_Up");
        doSignup();
        break;
      case R.id.sign_up_accept_terms_and_cond_text:
        FireBaseConfig.sendEvent(mSignUpActivity, "Sign_Up", "Privacy policy link pressed", "Sign_Up");
        onPrivacyPolicy();
        break;

      default:
        break;
    }
  }

  @Override
  public void onBackPressed() {
    AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
        ScreenForwordUtils.signIn("SignUp"), 1);
  }

  /**
   * Sets isLegal before sending so that the reply is routed to getUrlResponse. The request asks
   * for the legal URL of type "passenger" for this app id.
   */
  private void onPrivacyPolicy() {
    if (ALTNetworkUtil.isInternetPresent(mSignUpActivity)) {
	  isLegal=true;
      Map<String, String> postParamMap = new HashMap<String, String>();
      ALTProgressDialog.showLoader(mSignUpActivity);
      String type = "passenger";
      postParamMap.put("type", type);
      postParamMap.put("appId", AsterRideConstant.getAppId(mSignUpActivity));

      FireBaseConfig.sendEvent(mSignUpActivity, "Sign_Up", "Execute privacy policy request", "Sign_Up");
      AsterRideUtils.executeRequest(AsterRideConstant.URL.GET_LEGAL_URL.getURL(), postParamMap,
          mSignUpActivity);
    } else {
      AsterRideUtils.showMessageDialog(mSignUpActivity, ALTConstants.NETWORK_ERR_MSG,
          "Ridely");
    }
  }

  /**
   * Clears isLegal first so that later responses go back to the sign-up handling. An empty url in
   * data shows the network error message instead of the terms dialog.
   */
  private void getUrlResponse(JSONObject jsonObj) {
	  isLegal = false;
	  String privacyPolicyurl = jsonObj.optJSONObject("data").optString("url");
	  ALTProgressDialog.dismissLoader();
      if (!privacyPolicyurl.equalsIgnoreCase("")) {
        AsterRideUtils.showTermsAndConditionsDialog(mSignUpActivity, privacyPolicyurl);
      } else {
        AsterRideUtils.showMessageDialog(mSignUpActivity, ALTConstants.NETWORK_ERR_MSG,
            "Ridely");
      }
  }

  /**
   * Statuses are compared as strings, ignoring case. "-1" shows the logout dialog and "-2" a plain
   * message. "3" and "6" each pick a screen or a message from a boolean in data. Any other status
   * goes to processLoginResponse when isLegal is false and to getUrlResponse when it is true.
   * Because the status checks come first, a privacy-policy reply with one of these four statuses
   * is handled by them and isLegal stays set. A result that does not parse only dismisses the
   * loader.
   */
  @Override
  public void onRequestComplete(String result, boolean googleRequest) {

    ALTProgressDialog.dismissLoader();
    JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
    JSONObject dataObj = jsonObj != null ? jsonObj.optJSONObject("data") : null;

    if (jsonObj != null) {
      if (jsonObj.optString("status").equalsIgnoreCase("-1")) {

        // show logout UI Interface
        AsterRideUtils.showLogoutDialog(mSignUpActivity,
            jsonObj.optJSONObject("data").optString("message"), false);

      } else if (jsonObj.optString("status").equalsIgnoreCase("-2")) {

        // show Normal UI Interface
        AsterRideUtils.showMessageDialog(mSignUpActivity,
            jsonObj.optJSONObject("data").optString("message"), "");

      } else if (jsonObj.optString("status").equalsIgnoreCase("3")) {

        // show Signup Dialog

        Boolean dialog = dataObj.optBoolean("showKeepOverridePopup");
        if (dialog) {

          String firstName = dataObj.optString("firstName");
          String lastName = dataObj.optString("lastName");
          String mobileNumber = dataObj.optString("mobile");

          // Sends the server's first name, last name and mobile together with the values this
          // screen sent, with request value 7; SignUpDialog's constructor takes the same nine
          // values in the same order.
          AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
              ScreenForwordUtils.signupDialogActivity("SignUp", firstName, lastName, mobileNumber,
                  firstnamePass, lastnamePass, mobilenumberPass, passwordPass, mailPass), 7);

        } else {
          AsterRideUtils.showMessageDialog(mSignUpActivity,
              jsonObj.optJSONObject("data").optString("message"), "");
        }

      } else if (jsonObj.optString("status").equalsIgnoreCase("6")) {
        // The mail and password for the activation screen come from the response, not from the
        // form.
        String mail = dataObj.optString("passengerMail");
        String password = dataObj.optString("passengerPassword");
        dataObj.optString("activationCode");
        Boolean activateBoolean = dataObj.optBoolean("showActivationPopUp");
        String message = dataObj.optString("activationScreenMessage");
        if (activateBoolean) {

          AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
              ScreenForwordUtils.activationCodeActivity("signup", mail, password, false, message),
              7);

        } else {
          AsterRideUtils.showMessageDialog(mSignUpActivity, "Internal Error has occured",
              "Ridely");
        }

      } else if (isLegal == false) {
        // Hand the signup response to the common login handling
        CommonServerUtils commonServerUtils = new CommonServerUtils();
        commonServerUtils.processLoginResponse(jsonObj, mSignUpActivity, mScreenName, false, "", null);
      } else
    	  getUrlResponse(jsonObj);

    }
  }

  @Override
  public void onRequestFailure(String exception) {

    ALTProgressDialog.dismissLoader();
  }

}

/*
 * Shows the user's previous first name, last name and mobile number beside new values passed in
 * through intent extras, and lets the user resend registration with either set. onCreate reads the
 * extras into fields before intializationView copies them into the text views, so that order must
 * hold. Both buttons post to the same register URL with the overRide and keep flags set in
 * opposite ways. The reply comes back through onRequestComplete, which either forwards to the
 * activation screen using the mail and password returned by the server or shows a dialog.
 */
package com.bradarix.passenger;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTLogFile;
import com.draronor.altlib.ALTProgressDialog;
import com.draronor.altlib.ALTShowMessage;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignUpDialogActivity extends Activity implements View.OnClickListener, ALTDataRequestListener {

	/**
	 * Holds this activity so it can be passed both as a context and as the click and request
	 * listener.
	 */
	private SignUpDialogActivity mSignUpDialogActivity = null;
	TextView preFirstNameText;
	TextView preLastNameText;
	TextView preMobilNumberText;
	TextView newFirstNameText;
	TextView newLastNameText;
	TextView newMobilNumberText;
	TextView updateButton;
	TextView keepPreviousButton;

	String preFirstNameValue;
	String preLastNameValue;
	String preMobilNumberValue;
	String newFirstNameValue;
	String newLastNameValue;
	String newMobilNumberValue;
	String mail;
	String password;
	ImageView mBackImage;
	 String mScreenName = "SignUp dialog Activity";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSignUpDialogActivity = this;
		// Publishes this screen as the library's current activity, which the response handlers
		// below use as the target for dialogs and screen changes.
		ALTCommonUtils.currentActivity = mSignUpDialogActivity;
		AsterRideUtils.changeStatusBarColor(mSignUpDialogActivity, getResources().getColor(R.color.action_bar_color));
		setContentView(R.layout.signup_dialog_activity);

		Bundle bundle = getIntent().getExtras();
		// Must run before intializationView, because that method copies these fields into the text
		// views.
		getValueFromBundle(bundle);
		intializationView();

	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	private void getValueFromBundle(Bundle bundle) {
		preFirstNameValue = bundle.getString("preFirstName");
		preLastNameValue = bundle.getString("preLastName");
		preMobilNumberValue = bundle.getString("preMobile");

		newFirstNameValue = bundle.getString("newFirstName");
		newLastNameValue = bundle.getString("newLastName");
		newMobilNumberValue = bundle.getString("newMobile");
		// Only the new number has its dashes removed, so "555-123-4567" is both shown and sent as
		// "5551234567", while the previous number is displayed exactly as received.
		newMobilNumberValue = newMobilNumberValue.replaceAll("-", "");

		mail = bundle.getString("mail");
		password = bundle.getString("password");
	}

	private void intializationView() {
		mBackImage = (ImageView) findViewById(R.id.sign_up_header_back_img);
		// Only the back image is null-checked; the button and text view lookups below are used
		// without a check.
		if (mBackImage != null) {
			mBackImage.setOnClickListener(mSignUpDialogActivity);
		}
		
		updateButton = (TextView) findViewById(R.id.updateButton);
		keepPreviousButton = (TextView) findViewById(R.id.keepButton);
		preFirstNameText = (TextView) findViewById(R.id.prefirstNameValue);

		preLastNameText = (TextView) findViewById(R.id.prelastNameValue);

		preMobilNumberText = (TextView) findViewById(R.id.premobileValue);

		newFirstNameText = (TextView) findViewById(R.id.newfirstNameValue);

		newLastNameText = (TextView) findViewById(R.id.newlastNameValue);

		newMobilNumberText = (TextView) findViewById(R.id.newmobileValue);

		preFirstNameText.setText(preFirstNameValue);
		preLastNameText.setText(preLastNameValue);
		preMobilNumberText.setText(preMobilNumberValue);

		newFirstNameText.setText(newFirstNameValue);
		newLastNameText.setText(newLastNameValue);
		newMobilNumberText.setText(newMobilNumberValue);

		updateButton.setOnClickListener(this);
		keepPreviousButton.setOnClickListener(this);
	}

	public void onClick(View view) {

		switch (view.getId()) {
		// Sends the new name and mobile together with the stored credentials, with overRide "true"
		// and keep "false".
		case R.id.updateButton:

			ALTProgressDialog.showLoader(mSignUpDialogActivity);
			Map<String, String> postParamsMap = new HashMap<String, String>();
			postParamsMap.put("firstName", newFirstNameValue);
			postParamsMap.put("lastName", newLastNameValue);
			postParamsMap.put("mobile", newMobilNumberValue);
			postParamsMap.put("email", mail);
			postParamsMap.put("password", password);
			postParamsMap.put("overRide", "true");
			postParamsMap.put("keep", "false");

			AsterRideUtils.executeRequest(AsterRideConstant.URL.REGISTER.getURL(), postParamsMap, mSignUpDialogActivity);

			// only parameter names are logged, the values contain the password
			ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO,
					"Execute Sever for signup: URL = " + AsterRideConstant.URL.REGISTER.getURL() + "params="
							+ postParamsMap.keySet());

			break;

		// Sends only email and password, with overRide "false" and keep "true", so no name or
		// mobile values reach the server on this path.
		case R.id.keepButton:

			ALTProgressDialog.showLoader(mSignUpDialogActivity);
			Map<String, String> postParamsMap1 = new HashMap<String, String>();
			postParamsMap1.put("email", mail);
			postParamsMap1.put("password", password);
			postParamsMap1.put("overRide", "false");
			postParamsMap1.put("keep", "true");

			AsterRideUtils.executeRequest(AsterRideConstant.URL.REGISTER.getURL(), postParamsMap1, mSignUpDialogActivity);

			ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO,
					"Execute Sever for signup: URL = " + AsterRideConstant.URL.REGISTER.getURL() + "params="
							+ postParamsMap1.keySet());

			break;
			
		case R.id.sign_up_header_back_img:
			onBackPressed();
			break;

		}
	}

@Override
	public void onRequestComplete(String result, boolean googleRequest) {
		// The loader is dismissed before parsing, so it closes even when the result does not parse
		// into JSON and nothing else happens.
		ALTProgressDialog.dismissLoader();
		JSONObject jsonObject = ALTJSONParser.getJSONFromString(result);
		if (jsonObject != null) {
			// Only status "6" is handled as success; every other status shows the message found
			// under data.message.
			if (jsonObject.optString("status").equalsIgnoreCase("6")) {
				JSONObject dataObjs = jsonObject.optJSONObject("data");
				// These locals shadow the fields, so the activation screen receives the mail and
				// password from the server response rather than from the extras.
				String mail = dataObjs.optString("passengerMail");
				String password = dataObjs.optString("passengerPassword");
				dataObjs.optString("activationCode");
				Boolean activateBoolean = dataObjs.optBoolean("showActivationPopUp");
				String message = dataObjs.optString("activationScreenMessage");
				ALTProgressDialog.dismissLoader();
				
                 // When showActivationPopUp is missing, optBoolean yields false and the internal
                 // error dialog is shown.
                 if (activateBoolean) {

					
					// Forwards from the current activity to the activation screen with origin
					// "signup", the server's message and request code 7.
					AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
							ScreenForwordUtils.activationCodeActivity("signup", mail, password, false,message),
							7);

				} else {
                      AsterRideUtils.showMessageDialog(mSignUpDialogActivity, "Internal Error has occured", "bradarix");
						
					
				}
			} else {
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
						jsonObject.optJSONObject("data").optString("message"), "");
			}

		}

	}

	@Override
	public void onRequestFailure(String exception) {
		// On a failed request the loader is closed and a connection error alert is shown on the
		// current activity.
		ALTProgressDialog.dismissLoader();
		ALTShowMessage.showMessage(ALTCommonUtils.currentActivity, ALTConstants.CONNECTION_ERR_MSG,
				ALTConstants.CROUTON_ALERT);
	}

}

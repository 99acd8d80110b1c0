/*
 * Lets a user finish activating an account by entering an emailed activation code, and resend that
 * code when needed. When the boolean extra "type" is true, the user also sets a new password and
 * confirms it. When it is false, only the code is entered, and the password comes from the
 * launching intent. The screen sends requests through AsterRideUtils.executeRequest with itself as
 * the listener, so every reply comes back in onRequestComplete or onRequestFailure, which hide the
 * loader shown before sending. The intent extras are read in onCreate, and
 * ALTCommonUtils.currentActivity points at this instance, which later dialogs and network checks
 * use as their context.
 */
package com.bradarix.passenger;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTLogFile;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTProgressDialog;
import com.draronor.altlib.ALTShowMessage;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivationCodeActivity  extends Activity implements View.OnClickListener,ALTDataRequestListener {
	private ImageView back_img;
	private TextView header_Title,activation_Title,activateButton,resendButton;
	/**
	 * Holds this same instance, set in onCreate, and is used as the context for loaders and
	 * dialogs and as the request listener.
	 */
	private ActivationCodeActivity mActivationCode=null;

	/**
	 * Nothing in this class reassigns it; it is passed to the screen-forwarding helpers and the
	 * log, and it is tested in onRequestComplete.
	 */
	private static String mScreenName = "ActivationCodeScreen";
	private String mail,signinpassword,signuppassword,confirmPassword,activationCode;
	/**
	 * Filled from extras by getBoolean, which gives false when the key is absent; true selects the
	 * create-password flow.
	 */
	private Boolean type;
	private EditText passwordValue,confirmPasswordValue,activatingCodeValue,signupActivatingCodeValue;
	private LinearLayout siginLayout,signupLayout;
	private String message,page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, because Android rejects window features requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mActivationCode = this;
		// Set before anything else uses currentActivity, since the network checks and message
		// dialogs below take their context from it.
		ALTCommonUtils.currentActivity = mActivationCode;
		setContentView(R.layout.activation_code);
		FireBaseConfig.initializeScreenTracker("Activation",mActivationCode);
		// Reads the extras and sets type, so it must run before onBackPressed or onClick can use
		// that value.
		intializationView();
		Bundle extras = getIntent().getExtras();

		// Expects the launching intent to carry extras. The pageName value can open one extra
		// dialog over this screen; any other value opens none.
		if("driverTips".equalsIgnoreCase(extras.getString(AsterRideConstant.pageName))){
			ScreenForwordUtils.DriverTipDialog(extras);
		}
		else if("safetyAlert".equalsIgnoreCase(extras.getString(AsterRideConstant.pageName))){
			ScreenForwordUtils.SafetyAlertDialog(extras);
		}
		else if("reachedSafetyAlert".equalsIgnoreCase(extras.getString(AsterRideConstant.pageName))){
			ScreenForwordUtils.ReachedSafelyDialog(extras);
		}
	}
	 @Override
	    public void onBackPressed() {
		 FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Activation", "Back button clicked", "Activation");
			// In the create-password flow, back works as normal. Otherwise the user is sent to the
			// sign-up screen, with 7 passed through unchanged.
			if(type){
	        super.onBackPressed();
			}
			else{
				AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,ScreenForwordUtils.signUp(mScreenName),7);
			}
	    }
	 private void intializationView(){
		 Bundle extras = getIntent().getExtras();
		 mail=extras.getString("mail");
		 signuppassword=extras.getString("password");
		 type=extras.getBoolean("type");
		 message=extras.getString("message");
		 back_img=(ImageView)findViewById(R.id.back_img);
		 activation_Title=(TextView)findViewById(R.id.activation_Title);
		 header_Title=(TextView)findViewById(R.id.activation_code_title);
		 activateButton=(TextView)findViewById(R.id.activateButton);
		 resendButton=(TextView)findViewById(R.id.resendButton);
		 siginLayout=(LinearLayout)findViewById(R.id.signinActivation);
		 passwordValue=(EditText)findViewById(R.id.password_value);
		 confirmPasswordValue=(EditText)findViewById(R.id.confirm_password_value);
		 activatingCodeValue=(EditText)findViewById(R.id.activatingCodeValue);
		 signupLayout=(LinearLayout)findViewById(R.id.signupActivation);
		 signupActivatingCodeValue=(EditText)findViewById(R.id.signupActivatingCodeValue);
		 // Only one of the two input layouts is visible at a time, so onClick reads the fields
		 // that belong to the current flow.
		 if(type){
			 siginLayout.setVisibility(View.VISIBLE);
			   header_Title.setText("Create Password");
			   signupLayout.setVisibility(View.GONE);
		   }else{
			   siginLayout.setVisibility(View.GONE);
			   header_Title.setText("Activation");
			   signupLayout.setVisibility(View.VISIBLE);

		   }
		   activation_Title.setText(message);
		    back_img.setOnClickListener(this);
			activateButton.setOnClickListener(this);
			resendButton.setOnClickListener(this);
	 }
	 /**
	  * Posts the code, email, both password values and the app id to the activation URL; callers
	  * pass hashed passwords, or an empty confirm value in the sign-up flow.
	  */
	 public void sendingRequest(String mailValue,String passwordValue,String confirmPasswordValue,String ActivationCodeValue) {

		   String text = ALTConstants.NETWORK_ERR_MSG;
			// With no connection, only an alert is shown and no loader is started, so there is
			// nothing to dismiss.
			if (ALTNetworkUtil
			        .isInternetPresent(ALTCommonUtils.currentActivity)) {

				// The loader stays up until onRequestComplete or onRequestFailure dismisses it.
				ALTProgressDialog.showLoader(mActivationCode);
				String requestUrl = null;
				Map<String, String> postParamsMap = new HashMap<String, String>();

				postParamsMap.put("activationCode",ActivationCodeValue);
				postParamsMap.put("email",mailValue);
				postParamsMap.put("password",passwordValue);
				// The key is sent exactly as spelled here.
				postParamsMap.put("conformPassword",confirmPasswordValue);
				postParamsMap.put("appId", AsterRideConstant.getAppId(mActivationCode));
				requestUrl = AsterRideConstant.URL.ACTIVATIONCODE.getURL();
				AsterRideUtils.executeRequest(requestUrl, postParamsMap, mActivationCode);
				// The params hold password hashes, so they are not written to the log.
				ALTLogFile.WriteToLog(mScreenName,ALTLogFile.TYPE_INFO,"Execute Sever for ActivationCode: URL = "+requestUrl);
			}
			else{
				ALTShowMessage.showMessage(ALTCommonUtils.currentActivity,text,ALTConstants.CROUTON_ALERT);
			}

	 }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.resendButton:
			// Resend posts only the email and app id, to a different URL, and its reply arrives in
			// the same onRequestComplete handler.
			String text = ALTConstants.NETWORK_ERR_MSG;
			if (ALTNetworkUtil
			        .isInternetPresent(ALTCommonUtils.currentActivity)) {

				ALTProgressDialog.showLoader(mActivationCode);
				String requestUrl = null;
				Map<String, String> postParamsMap = new HashMap<String, String>();
				postParamsMap.put("email",mail);
				postParamsMap.put("appId", AsterRideConstant.getAppId(mActivationCode));
				requestUrl = AsterRideConstant.URL.RESEND_ACTIVATION_CODE.getURL();
				AsterRideUtils.executeRequest(requestUrl, postParamsMap, mActivationCode);
				ALTLogFile.WriteToLog(mScreenName,ALTLogFile.TYPE_INFO,"Execute Sever for ActivationCode: URL = "+requestUrl+"params="+postParamsMap);
			}
			else{
				ALTShowMessage.showMessage(ALTCommonUtils.currentActivity,text,ALTConstants.CROUTON_ALERT);
			}
			break;
		case R.id.activateButton:
			// Each check shows one message and returns, so the first failure wins. For example,
			// password "abc", confirm "abc" and an empty code stop at the length check (3 < 8)
			// before the code is looked at.
			if(type){
	    		signinpassword=passwordValue.getText().toString();
				confirmPassword=confirmPasswordValue.getText().toString();
				activationCode=activatingCodeValue.getText().toString();

				if (signinpassword.equalsIgnoreCase("") && confirmPassword.equalsIgnoreCase("") && activationCode.equals("")) {
					AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.REGISTER_VALIDATION_MSG, "Ridewell");
					return;
				}

				if (signinpassword.equalsIgnoreCase("") && confirmPassword.equalsIgnoreCase("")) {
					AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, "Please enter the New password", "Ridewell");
					return;
				}

				if (signinpassword.equalsIgnoreCase("")) {
					AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, "Please enter the New password", "Ridewell");
					return;
				}

				if (confirmPassword.equalsIgnoreCase("")) {
					AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, "Please enter the Confirm password", "Ridewell");
					return;
				}


				// Accepts lengths from 8 to 16 inclusive.
				if (signinpassword.length() < 8 || signinpassword.length() > 16) {
					AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.REGISTER_PASSWORDTEXT_VALIDATION_MSG, "Ridewell");
					return;
				}

				// Matching is exact and case-sensitive, unlike the emptiness checks above, which
				// compare with equalsIgnoreCase.
				if(signinpassword != null && !signinpassword.equals(confirmPassword)){
					AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.REGISTER_PASSWORD_VALIDATION_MSG, "Ridewell");
					return;
				}

				if (activationCode.equals("") || activationCode == null) {
					AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, "Please Enter the Activation Code", "Ridewell");
					return;
				}

				// Only the hashes are sent. The plain signinpassword stays in its field and is
				// handed to the support screen if the reply has status 4.
				String singinMd5Pwd = ALTCommonUtils.getMD5String(signinpassword);
				String confirmMd5Pwd = ALTCommonUtils.getMD5String(confirmPassword);

				sendingRequest(mail,singinMd5Pwd,confirmMd5Pwd,activationCode);
	    	}else{
	    		activationCode=signupActivatingCodeValue.getText().toString();
	    		if (activationCode.equals("") || activationCode == null) {
					AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, "Please Enter the Activation Code", "Ridewell");
					return;
				}
	    		// The sign-up flow sends the password from the extras as it is, together with an
	    		// empty confirm value.
	    		sendingRequest(mail,signuppassword,"",activationCode);
	    	}
			break;
			
		case R.id.back_img:
    		// The header back image runs the same logic as the hardware back button.
    		onBackPressed();
    		break;
		default:
			break;
		}
	}

	/**
	 * Handles the server response of the activation and resend requests.
	 * 
	 * @param jsonString
	 *            the response body
	 * @param googleRequest
	 *            the google request
	 */
	@Override
	public void onRequestComplete(String jsonString, boolean googleRequest) {
		// If the body fails to parse or has no "data" object, no dialog is shown and only the
		// loader is dismissed.
		JSONObject responseJson = ALTJSONParser.getJSONFromString(jsonString);
		JSONObject jsonResponse = responseJson != null ? responseJson.optJSONObject("data") : null;
		// A "resendActivation" key in data marks the reply to be shown as a plain message rather
		// than as a forwarding dialog.
		Boolean hasResendBoolean = jsonResponse != null && jsonResponse.has("resendActivation");
		if (responseJson != null && jsonResponse != null) {
			  // Status is compared as a string; values other than "1" to "4" show nothing.
			  if(responseJson.optString("status").equalsIgnoreCase("1")) {
				
					// mScreenName is a non-empty literal that nothing in this class changes, so
					// this test always passes.
					if(mScreenName != null && !"".equalsIgnoreCase(mScreenName)){
						
						if(hasResendBoolean){
						
							AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonResponse.optString("message"), "Ridewell");
						}
						else
						AsterRideUtils.showMessageIntentDialog(mActivationCode, jsonResponse.optString("message"),"Ridewell", true, responseJson, mScreenName);
					}
					
				 
			}
			else 
			if(responseJson.optString("status").equalsIgnoreCase("2")){
			// Statuses 2 and 3 both show the server message and leave the user on this screen.
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonResponse.optString("message"), "Ridewell");
			}
			else if(responseJson.optString("status").equalsIgnoreCase("3")){
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonResponse.optString("message"), "Ridewell");
			} 
			else if(responseJson.optString("status").equalsIgnoreCase("4")){
				   // Status 4 opens a dialog that leads to the support screen with the email and
				   // the password of the current flow: the typed one in the create-password flow,
				   // or the one from the extras in the sign-up flow.
				   if(type){
				AsterRideUtils.showMessageIntentDialog(ALTCommonUtils.currentActivity, jsonResponse.optString("message"),"Ridewell",ScreenForwordUtils.supportActivity(mScreenName,mail,signinpassword),true,true);
				   }
				   else{
					   AsterRideUtils.showMessageIntentDialog(ALTCommonUtils.currentActivity, jsonResponse.optString("message"),"Ridewell",ScreenForwordUtils.supportActivity(mScreenName,mail,signuppassword),true,true);
					   
				   }
			} 
			
		}
		// Runs for every parsed or unparsed reply, so the loader from sendingRequest or resend is
		// always hidden.
		ALTProgressDialog.dismissLoader();
	}

	/**
	 * Called when the request fails.
	 * 
	 * @param error
	 */
	@Override
	public void onRequestFailure(String error) {
		// On failure the loader is hidden and a generic connection alert is shown instead of the
		// error text.
		ALTProgressDialog.dismissLoader();
		ALTShowMessage.showMessage(mActivationCode, ALTConstants.CONNECTION_ERR_MSG, ALTConstants.CROUTON_ALERT);
		
	}
}

/*
 * Lets a passenger request a password reset by email. onCreate makes this activity the current one
 * in ALTCommonUtils, wires the back and send controls, and routes push-notification extras to a
 * tip, safety-alert or reached-safely dialog by their page name. The send button checks
 * connectivity, then non-empty input, then the email pattern, and only then shows a loader and
 * posts appId and email. onRequestComplete dismisses the loader and chooses a dialog by the
 * reply's status, while back always forwards to sign-in through AsterRideUtils.screenForword.
 */
package com.bradarix.passenger;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.CommonServerUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ResetPasswordActivity extends Activity implements View.OnClickListener, ALTDataRequestListener{

    private ResetPasswordActivity mResetPasswordActivity = null;
    private final String mScreenName	= "ResetPassword";


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mResetPasswordActivity = this;
        // Set early because the later calls in this class read ALTCommonUtils.currentActivity for
        // dialogs and network checks.
        ALTCommonUtils.currentActivity = mResetPasswordActivity;
        AsterRideUtils.changeStatusBarColor(mResetPasswordActivity,getResources().getColor(R.color.action_bar_color));
        // The intent extras are handed to pushHandling before the layout is set; the same extras
        // are read again below to pick a dialog.
        CommonServerUtils.pushHandling(this.getIntent().getExtras());
        this.setContentView(R.layout.reset_password_activity);

        FireBaseConfig.initializeScreenTracker("Reset_Password", mResetPasswordActivity);
        /**
         * Header
         */
        final ImageView mBackImage	= (ImageView)findViewById(R.id.reset_password_header_back_img);
        if(mBackImage != null){
            mBackImage.setOnClickListener(mResetPasswordActivity);
        }
        /**
         * Send Button
         */
        final TextView msendButton		= (TextView)findViewById(R.id.reset_password_send_button);

        if(msendButton != null){
            msendButton.setOnClickListener(mResetPasswordActivity);
        }

        //	Handle push notification
        final Bundle bundle = this.getIntent().getExtras();
        // Each branch compares the pageName extra case-insensitively with the constant as
        // receiver, so a missing value matches nothing and no dialog is shown.
        if("driverTips".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))){
            ScreenForwordUtils.DriverTipDialog(bundle);
        }else if("safetyAlert".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))){
            ScreenForwordUtils.SafetyAlertDialog(bundle);
        }else if("reachedSafetyAlert".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))){
            ScreenForwordUtils.ReachedSafelyDialog(bundle);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void progressForgotPassword(){
        if(ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)){
            final EditText mEmail 		= (EditText)findViewById(R.id.reset_password_email_value);
            final String mEmailval1		= HandleViewsUtils.EditText_GetText(mEmail);
            // Null and empty input are rejected with one message, while a non-empty value that
            // fails EMAIL_PATTERN gets a different one.
            if((mEmailval1!= null && !"".equals(mEmailval1))){
                Pattern emailPat = ALTConstants.EMAIL_PATTERN;
                Matcher matcher = emailPat.matcher(mEmailval1);
                // matches() requires the whole string to fit the pattern, not just part of it.
                if(matcher.matches()){
                    final Map<String, String> postParamMap 	= new HashMap<>();
                    // The loader is shown only when a request will actually be sent; both
                    // onRequestComplete and onRequestFailure dismiss it.
                    ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);

                    postParamMap.put("appId", AsterRideConstant.getAppId(mResetPasswordActivity));
                    postParamMap.put("email", mEmailval1);
                    FireBaseConfig.sendEvent(mResetPasswordActivity, "Reset_Password", "Execute reset password call", "Reset_Password");
                    AsterRideUtils.executeRequest(AsterRideConstant.URL.FORGOT_PASSWORD.getURL(), postParamMap, mResetPasswordActivity);
                }else{
                    AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.LOGIN_EMAIL_VALIDATION_MSG, "bradarix");
                }
            }else{
                AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.FORGOT_PASSWORD_VALIDATION_MSG, "bradarix");
            }
        }else{
            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_ERR_MSG, "bradarix");
        }
    }

    @Override
    public void onBackPressed() {
        // Overrides the default back behaviour, so instead of simply finishing, this screen
        // forwards to the sign-in screen.
        AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.signIn(mScreenName),6);
    }

    @Override
    public void onClick(final View view) {
        switch(view.getId()){
            case R.id.reset_password_header_back_img:
                FireBaseConfig.sendEvent(mResetPasswordActivity, "Reset_Password", "Back button pressed", "Reset_Password");
                ResetPasswordActivity.this.onBackPressed();
                break;
            case R.id.reset_password_send_button:
                FireBaseConfig.sendEvent(mResetPasswordActivity, "Reset_Password", "Reset Password clicked", "Reset_Password");
                progressForgotPassword();
                break;

        }
    }

    @Override
    public void onRequestComplete(final String result,final boolean googleRequest) {
        final JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
        // Dismissed before any status branch so every outcome, including a null parse, clears the
        // loader; it is dismissed once more at the end.
        ALTProgressDialog.dismissLoader();
        if(jsonObj != null){
            final JSONObject dataObj = jsonObj.optJSONObject("data");
            if(jsonObj.optString("status").equalsIgnoreCase("-1")){
                AsterRideUtils.showLogoutDialog(mResetPasswordActivity,jsonObj.optJSONObject("data").optString("message"), false);
            } else if(jsonObj.optString("status").equalsIgnoreCase("-2")){
                AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), "");
            } else if(jsonObj.optString("status").equalsIgnoreCase("1")){
                if(dataObj != null){
                    // Status 1 shows the message with an intent to the sign-in screen; nothing is
                    // shown if the reply has no data object.
                    AsterRideUtils.showMessageIntentDialog(mResetPasswordActivity,dataObj.optString("message"), "bradarix", ScreenForwordUtils.signIn(mScreenName));
                }
            } else if(jsonObj.optString("status").equalsIgnoreCase("4")){
                // Status 4 passes the returned email and password into the support screen intent
                // shown with the message.
                final String mail = dataObj.optString("passengerEmail");
                final String password = dataObj.optString("passengerPassword");
                AsterRideUtils.showMessageIntentDialog(ALTCommonUtils.currentActivity, dataObj.optString("message"), "bradarix", ScreenForwordUtils.supportActivity(mScreenName, mail, password), true, true);
            } else{
                // Any other status shows the data message, but only when a data object is present.
                if(dataObj != null){
                    AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, dataObj.optString("message"), "bradarix");
                }

            }
        }
        ALTProgressDialog.dismissLoader();
    }

    @Override
    public void onRequestFailure(final String exception) {
        // On failure only the loader is dismissed; no message is shown to the user.
        ALTProgressDialog.dismissLoader();
    }
}

/*
 * Asks the user whether to change the account details to the ones just entered or keep the
 * existing ones, showing the server's first name, last name and mobile. Each button dismisses the
 * dialog, shows the loader and posts to the register URL with this dialog as listener. The reply
 * either opens the activation-code screen or shows the server's message.
 */
package com.bradarix.passenger;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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

public class SignUpDialog extends Dialog implements View.OnClickListener, ALTDataRequestListener {

  /**
   * Set to this in onCreate; onClick dismisses and uses the dialog through it.
   */
  private SignUpDialog mSignUpDialog = null;

  private Intent mIntent = null;

  String mScreenName = "SignUp dialog";

  TextView firstNameText;

  TextView lastNameText;

  TextView mobilNumberText;

  TextView change;

  TextView keep;

  Context mContext;

  /**
   * The *Value fields are only displayed, while the *Pass fields are what the buttons send back.
   */
  String firstnameValue;

  String lastnameValue;

  String mobileValue;

  String firstnamePass;

  String lastnamePass;

  String mobilenumberPass;

  String passwordPass;

  String mailPass;

  /**
   * Parameter order matters: the first three are shown in the dialog and the last five are resent.
   * The views do not exist until onCreate, so the constructor only stores values.
   */
  public SignUpDialog(Context context, String firstname, String lastname, String mobilenumber,
      String firstnamePass, String lastnamePass, String mobilenumberPass, String passwordPass,
      String mailPass) {
    super(context);

    try {
      mContext = context;
      if (mSignUpDialog != null) {
        mSignUpDialog.dismiss();
      }
    } catch (Exception e) {
    }

    firstnameValue = firstname;
    lastnameValue = lastname;
    mobileValue = mobilenumber;
    this.firstnamePass = firstnamePass;
    this.lastnamePass = lastnamePass;
    this.mobilenumberPass = mobilenumberPass;
    this.passwordPass = passwordPass;
    this.mailPass = mailPass;

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    mSignUpDialog = this;
    // Makes the window background transparent so that only the layout's own drawing shows.
    mSignUpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    setContentView(R.layout.signup_dialog);
    firstNameText = (TextView) findViewById(R.id.firstNameValue);
    lastNameText = (TextView) findViewById(R.id.lastNameValue);
    mobilNumberText = (TextView) findViewById(R.id.mobileValue);
    firstNameText.setText(firstnameValue);
    lastNameText.setText(lastnameValue);
    mobilNumberText.setText(mobileValue);
    change = (TextView) findViewById(R.id.changeButton);
    keep = (TextView) findViewById(R.id.keepButton);
    change.setOnClickListener(this);
    keep.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // Change sends the full set of details with overRide "true" and keep "false".
      case R.id.changeButton:

        mSignUpDialog.dismiss();
        ALTProgressDialog.showLoader(mContext);
        Map<String, String> postParamsMap = new HashMap<String, String>();

        postParamsMap.put("firstName", firstnamePass);
        postParamsMap.put("lastName", lastnamePass);
        postParamsMap.put("email", mailPass);
        postParamsMap.put("mobile", mobilenumberPass);
        postParamsMap.put("password", passwordPass);
        postParamsMap.put("overRide", "true");
        postParamsMap.put("keep", "false");
        AsterRideUtils.executeRequest(AsterRideConstant.URL.REGISTER.getURL(), postParamsMap,
            mSignUpDialog);
        // Keep the password hash out of the log
        Map<String, String> logParams = new HashMap<String, String>(postParamsMap);
        logParams.remove("password");
        ALTLogFile
            .WriteToLog(
                mScreenName,
                ALTLogFile.TYPE_INFO,
                "Execute Sever for signup: URL = " + AsterRideConstant.URL.REGISTER.getURL() + "params=" + logParams);

        break;
      // Keep sends only the email and password, with overRide "false" and keep "true"; first name,
      // last name and mobile are not sent.
      case R.id.keepButton:
        mSignUpDialog.dismiss();
        ALTProgressDialog.showLoader(mContext);
        Map<String, String> postParamsMapkeep = new HashMap<String, String>();

        postParamsMapkeep.put("email", mailPass);

        postParamsMapkeep.put("password", passwordPass);
        postParamsMapkeep.put("overRide", "false");
        postParamsMapkeep.put("keep", "true");
        AsterRideUtils.executeRequest(AsterRideConstant.URL.REGISTER.getURL(), postParamsMapkeep,
            mSignUpDialog);
        // Keep the password hash out of the log
        Map<String, String> logParamsKeep = new HashMap<String, String>(postParamsMapkeep);
        // As in the change branch, the password is removed only from the logged copy.
        logParamsKeep.remove("password");
        ALTLogFile
            .WriteToLog(
                mScreenName,
                ALTLogFile.TYPE_INFO,
                "Execute Sever for signup: URL = " + AsterRideConstant.URL.REGISTER.getURL() + "params=" + logParamsKeep);
        break;

      default:
        break;
    }

  }

  @Override
  public void onRequestComplete(String result, boolean googleRequest) {
    ALTProgressDialog.dismissLoader();
    JSONObject jsonObject = ALTJSONParser.getJSONFromString(result);
    if (jsonObject != null) {

      if (jsonObject.optString("status").equalsIgnoreCase("6")) {
        JSONObject dataObjs = jsonObject.optJSONObject("data");
        String mail = dataObjs.optString("passengerMail");
        String password = dataObjs.optString("passengerPassword");
        dataObjs.optString("activationCode");
        Boolean activateBoolean = dataObjs.optBoolean("showActivationPopUp");
        String message = dataObjs.optString("activationScreenMessage");
        ALTProgressDialog.dismissLoader();
        if (activateBoolean) {

          AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
              ScreenForwordUtils.activationCodeActivity("signup", mail, password, false, message),
              7);

        } else {
          AsterRideUtils.showMessageDialog(mContext, "Internal Error has occured",
              "Ridely");
        }

      } else {
        AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
            jsonObject.optJSONObject("data").optString("message"), "");
      }
    }

  }

  @Override
  public void onRequestFailure(String exception) {
    ALTProgressDialog.dismissLoader();
    ALTShowMessage.showMessage(ALTCommonUtils.currentActivity, ALTConstants.CONNECTION_ERR_MSG,
        ALTConstants.CROUTON_ALERT);

  }

}

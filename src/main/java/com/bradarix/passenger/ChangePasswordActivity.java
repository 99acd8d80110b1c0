/*
 * Collects the old, new and confirmation passwords, checks them locally and posts a change request
 * with the passenger id and both passwords passed through ALTCommonUtils.getMD5String. Save runs
 * progressChangePassword, which stops at the first failing check. When every check passes, it
 * keeps the typed new password in mNewPassword, shows the loader and sends the request with this
 * activity as listener. The reply arrives in onRequestComplete or onRequestFailure, which dismiss
 * the loader and branch on the reply's status. Dialogs are shown on
 * ALTCommonUtils.currentActivity, a shared static that onCreate points at this activity.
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

import org.json.JSONObject;

/**
 * Settings page that changes the passenger's password: the server checks the old one. Both are
 * sent as MD5, as sign-in sends the password.
 */
public class ChangePasswordActivity extends Activity implements View.OnClickListener, ALTDataRequestListener {

    private ChangePasswordActivity mChangePasswordActivity = null;
    private final String mScreenName = "ChangePassword";
    private EditText mOldPasswordEditText, mNewPasswordEditText, mConfirmPasswordEditText;
    /**
     * Holds the plain new password from sending the request until the reply comes back; it becomes
     * the stored password only when the reply's status is "1".
     */
    private String mNewPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mChangePasswordActivity = this;
        // Set before any dialog can appear, since the validation, the helpers and both server
        // callbacks show their dialogs on this shared activity reference.
        ALTCommonUtils.currentActivity = mChangePasswordActivity;
        AsterRideUtils.changeStatusBarColor(mChangePasswordActivity, getResources().getColor(R.color.action_bar_color));
        CommonServerUtils.pushHandling(getIntent().getExtras());
        setContentView(R.layout.change_password_activity);

        FireBaseConfig.initializeScreenTracker("Change_Password", mChangePasswordActivity);

        mOldPasswordEditText = (EditText) findViewById(R.id.change_password_old_value);
        mNewPasswordEditText = (EditText) findViewById(R.id.change_password_new_value);
        mConfirmPasswordEditText = (EditText) findViewById(R.id.change_password_confirm_value);

        // Listeners are attached only when the layout has the view; onClick then dispatches by
        // view id.
        ImageView mBackImage = (ImageView) findViewById(R.id.change_password_header_back_img);
        if (mBackImage != null) {
            mBackImage.setOnClickListener(mChangePasswordActivity);
        }
        TextView mSaveButton = (TextView) findViewById(R.id.change_password_save_button);
        if (mSaveButton != null) {
            mSaveButton.setOnClickListener(mChangePasswordActivity);
        }

        // pageName picks one of three dialogs a push hand-off can ask for, compared ignoring case;
        // any other value, or a missing one, opens no extra dialog.
        Bundle bundle = getIntent().getExtras();
        if ("driverTips".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))) {
            ScreenForwordUtils.DriverTipDialog(bundle);
        } else if ("safetyAlert".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))) {
            ScreenForwordUtils.SafetyAlertDialog(bundle);
        } else if ("reachedSafetyAlert".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))) {
            ScreenForwordUtils.ReachedSafelyDialog(bundle);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back image and the save button are registered, so no other id reaches this
        // switch with an action.
        switch (view.getId()) {
            case R.id.change_password_header_back_img:
                FireBaseConfig.sendEvent(mChangePasswordActivity, "Change_Password", "Back button pressed", "Change_Password");
                onBackPressed();
                break;
            case R.id.change_password_save_button:
                FireBaseConfig.sendEvent(mChangePasswordActivity, "Change_Password", "Save button clicked", "Change_Password");
                progressChangePassword();
                break;
        }
    }

    private void progressChangePassword() {
        // Checked first, so an offline tap shows the network message without reading or validating
        // the fields.
        if (!ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_ERR_MSG, "bradarix");
            return;
        }
        String oldPassword = HandleViewsUtils.EditText_GetText(mOldPasswordEditText);
        String newPassword = HandleViewsUtils.EditText_GetText(mNewPasswordEditText);
        String confirmPassword = HandleViewsUtils.EditText_GetText(mConfirmPasswordEditText);
        String message = null;
        // Checks run in order and only the first failure sets message, e.g. an empty old password
        // is reported even when the other fields are empty too; null and empty text are treated
        // alike.
        if (oldPassword == null || "".equals(oldPassword)) {
            message = ALTConstants.CHANGE_PASSWORD_EMPTY_OLD_PWD_MSG;
        } else if (newPassword == null || "".equals(newPassword)) {
            message = ALTConstants.CHANGE_PASSWORD_EMPTY_NEW_PWD_MSG;
        } else if (confirmPassword == null || "".equals(confirmPassword)) {
            message = ALTConstants.CHANGE_PASSWORD_EMPTY_CONFORM_PWD_MSG;
        } else if (!newPassword.equals(confirmPassword)) {
            message = ALTConstants.CHANGE_PASSWORD_PASSWORD_VALIDATION_MSG;
        } else if (newPassword.length() < 8 || newPassword.length() > 16) {
            // The same length rule as sign-up.
            message = ALTConstants.REGISTER_PASSWORDTEXT_VALIDATION_MSG;
        }
        // A validation failure is shown under the title "Change Password" and no request is sent.
        if (message != null) {
            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, message, "Change Password");
            return;
        }
        // Kept in plain form because the request carries only its MD5 string, and the reply
        // handler needs the typed value to store.
        mNewPassword = newPassword;
        // The loader stays up until onRequestComplete or onRequestFailure dismisses it.
        ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
        Map<String, String> postParamMap = new HashMap<String, String>();
        postParamMap.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
        postParamMap.put("oldPassword", ALTCommonUtils.getMD5String(oldPassword));
        postParamMap.put("newPassword", ALTCommonUtils.getMD5String(newPassword));
        // Sent with this activity as the listener, so the answer returns through onRequestComplete
        // or onRequestFailure.
        AsterRideUtils.executeRequest(AsterRideConstant.URL.CHANGE_PASSWORD.getURL(), postParamMap, mChangePasswordActivity);
    }

    /**
     * super is not called, so the default finish never runs here; leaving is handled entirely by
     * AsterRideUtils.screenForword.
     */
    @Override
    public void onBackPressed() {
        // Back returns to the settings page of the home screen.
        AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
                ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_SETTINGS), 1);
    }

    @Override
    public void onRequestComplete(String result, boolean googleRequest) {
        // Dismissed first, so the loader closes whatever the reply holds.
        ALTProgressDialog.dismissLoader();
        // When the reply cannot be parsed, jsonObj is null and the only effect is the closed
        // loader.
        JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
        if (jsonObj != null) {
            JSONObject dataObj = jsonObj.optJSONObject("data");
            // message falls back to "" when the data object is missing; the success branch and the
            // last branch then show a stock text instead.
            String message = dataObj != null ? dataObj.optString("message") : "";
            // status is read as a string and matched ignoring case. "-1" opens the logout dialog,
            // "-2" shows the server message with an empty title and "1" is success. Anything else,
            // including a missing status (read as ""), is treated as a wrong current password.
            if (jsonObj.optString("status").equalsIgnoreCase("-1")) {
                AsterRideUtils.showLogoutDialog(mChangePasswordActivity, message, false);
            } else if (jsonObj.optString("status").equalsIgnoreCase("-2")) {
                AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, message, "");
            } else if (jsonObj.optString("status").equalsIgnoreCase("1")) {
                // The stored password follows the new one, as sign-in keeps the typed password.
                AsterRideUtils.savePassword(mChangePasswordActivity, mNewPassword);
                // The home settings intent is handed to the dialog along with the message.
                AsterRideUtils.showMessageIntentDialog(mChangePasswordActivity,
                        "".equals(message) ? ALTConstants.CHANGE_PASSWORD_SUCESS_MSG : message, "Change Password",
                        ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_SETTINGS));
            } else {
                AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
                        "".equals(message) ? ALTConstants.CHANGE_PASSWORD_CURRENT_PASSWORD_VALIDATION_MSG : message, "Change Password");
            }
        }
    }

    @Override
    public void onRequestFailure(String exception) {
        // Any failure shows the generic server error without the exception text, and mNewPassword
        // is not saved.
        ALTProgressDialog.dismissLoader();
        AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_SERVER_ERR_MSG, "bradarix");
    }
}

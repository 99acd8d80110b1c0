/*
 * Lets the passenger edit their name, address and mobile number and saves them to the server.
 * onCreate fills the fields from locally stored profile values and registers this activity for
 * clicks. Depending on a page-name extra, it may also open a driver-tip, safety-alert or
 * reached-safely dialog on top. Save runs progressSaveProfile, which checks connectivity and
 * input, shows the loader and posts the update with this activity as listener. onRequestComplete
 * routes the reply to a logout dialog, a plain message or progressSaveResponse, which stores the
 * returned details and forwards to the home screen's profile fragment.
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
import com.draronor.altlib.ALTLogFile;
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

public class EditProfileActivity extends Activity implements View.OnClickListener, ALTDataRequestListener {

    private EditText mFirstNameEdiText, mLastNameEdiText, mAddressEdiText, mMobileNoEdiText;
    private EditProfileActivity mEditProfileActivity = null;
    private final String mScreenName = "EditProfile";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mEditProfileActivity = this;

        // Shared helpers such as the network check, the loader and the message dialogs take
        // ALTCommonUtils.currentActivity, so it is pointed at this screen before any of them run.
        ALTCommonUtils.currentActivity = mEditProfileActivity;

        AsterRideUtils.changeStatusBarColor(mEditProfileActivity, getResources().getColor(R.color.action_bar_color));

        // Push payload extras are handled before the layout is set.
        CommonServerUtils.pushHandling(getIntent().getExtras());
        setContentView(R.layout.edit_profile_activity);

        FireBaseConfig.initializeScreenTracker("Edit_profile", mEditProfileActivity);

        // Find the EditText views by ID
        mFirstNameEdiText = (EditText) findViewById(R.id.edit_profile_first_name_value);
        mLastNameEdiText = (EditText) findViewById(R.id.edit_profile_last_name_value);
        mAddressEdiText = (EditText) findViewById(R.id.edit_profile_addresss_value);
        mMobileNoEdiText = (EditText) findViewById(R.id.edit_profile_mobile_value);

        ImageView mBackMenu = (ImageView) findViewById(R.id.edit_profile_header_back_img);
        if (mBackMenu != null) {
            mBackMenu.setOnClickListener(mEditProfileActivity);
        }

        TextView mSaveButton = (TextView) findViewById(R.id.edit_profile_save);
        if (mSaveButton != null) {
            mSaveButton.setOnClickListener(mEditProfileActivity);
        }

        // Fields start with the values stored on the device, so saving without changes resends the
        // same data.
        HandleViewsUtils.TextView_SetText(mFirstNameEdiText, AsterRideUtils.getFirstName(mEditProfileActivity));
        HandleViewsUtils.TextView_SetText(mLastNameEdiText, AsterRideUtils.getLastName(mEditProfileActivity));
        HandleViewsUtils.TextView_SetText(mAddressEdiText, AsterRideUtils.getHomeAddress(mEditProfileActivity));
        HandleViewsUtils.TextView_SetText(mMobileNoEdiText, AsterRideUtils.getPassengerMobile(mEditProfileActivity));

        // Moves the cursor to the end of each prefilled value so that typing appends to it.
        if (mFirstNameEdiText != null) {
            mFirstNameEdiText.setSelection(mFirstNameEdiText.getText().length());
        }
        if (mLastNameEdiText != null) {
            mLastNameEdiText.setSelection(mLastNameEdiText.getText().length());
        }
        if (mAddressEdiText != null) {
            mAddressEdiText.setSelection(mAddressEdiText.getText().length());
        }
        if (mMobileNoEdiText != null) {
            mMobileNoEdiText.setSelection(mMobileNoEdiText.getText().length());
        }

        // Applies the shared mobile-number input handling to the field; the length and prefix
        // checks in progressSaveProfile still run at save time.
        AsterRideUtils.validateMobile(mMobileNoEdiText);

        TextView mTakePhoto = (TextView) findViewById(R.id.edit_profile_take_photo);
        if (mTakePhoto != null) {
            mTakePhoto.setOnClickListener(mEditProfileActivity);
        }

        TextView mSelectGalery = (TextView) findViewById(R.id.edit_profile_select_gallery);
        if (mSelectGalery != null) {
            mSelectGalery.setOnClickListener(mEditProfileActivity);
        }


        // The page-name extra selects which dialog, if any, opens over this screen; any other
        // value opens none.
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
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.edit_profile_header_back_img:

                // The analytics event is sent before navigating away.
                FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Edit_profile", "Back button pressed", "Edit_profile");
                onBackPressed();

                break;

            case R.id.edit_profile_save:

                FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Edit_profile", "Save button clicked", "Edit_profile");
                progressSaveProfile();

                break;
        }
    }

    private void progressSaveProfile() {
        // Checks for network connectivity
        if (!ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_ERR_MSG,
                    "RideApp");
            return;
        }

        // First name, last name and mobile are required; an empty field or a missing view shows
        // the registration validation message. Address is optional and may be sent empty.
        if (mFirstNameEdiText == null
                || mFirstNameEdiText.getText().toString().equalsIgnoreCase("")
                || mLastNameEdiText == null
                || mLastNameEdiText.getText().toString().equalsIgnoreCase("")
                || mMobileNoEdiText == null
                || mMobileNoEdiText.getText().toString().equalsIgnoreCase("")) {
            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.REGISTER_VALIDATION_MSG,
                    "RideApp");
            return;
        }

        // The mobile number must be exactly 12 characters and must not start with "00". An
        // 11-character entry fails on length, and a 12-character entry beginning "00" fails on
        // prefix. Because of the short-circuit, substring(0, 2) only runs on a 12-character value.
        if (mMobileNoEdiText.length() != 12
                || mMobileNoEdiText.getText().toString().substring(0, 2).equals("00")) {
            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
                    ALTConstants.REGISTER_MOBILE_NO_VALIDATION_MSG, "RideApp");
            ALTLogFile.WriteToLog("EditProfile", ALTLogFile.TYPE_INFO,
                    "Validation Failure: Mobile Number Validation");
            return;
        }

        // The loader stays up until onRequestComplete or onRequestFailure hides it.
        ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);

        Map<String, String> postParamMap = new HashMap<String, String>();

        postParamMap.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
        postParamMap.put("mobile", mMobileNoEdiText.getText().toString());
        postParamMap.put("firstName", mFirstNameEdiText.getText().toString());
        postParamMap.put("lastName", mLastNameEdiText.getText().toString());

        // The address is added only when its view exists, so the request may leave out that key.
        if (mAddressEdiText != null) {
            postParamMap.put("address", mAddressEdiText.getText().toString());
        }
        FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Edit_profile", "Excecute save profile process", "Edit_profile");
        AsterRideUtils.executeRequest(AsterRideConstant.URL.UPDATE_PASSENGER.getURL(), postParamMap,
                mEditProfileActivity);
    }

    private void progressSaveResponse(JSONObject jsonObj) {

        // On status "1" the four stored profile values are replaced with what the server returned
        // in data.passengerDetails, not with the typed text. A message dialog then leads to the
        // home screen's profile fragment. Other statuses only show the server message.
        if (jsonObj.optString("status")
                .equalsIgnoreCase("1")) {

            AsterRideUtils.saveFirstName(
                    ALTCommonUtils.currentActivity,
                    jsonObj.optJSONObject("data")
                            .optJSONObject("passengerDetails").optString("firstName"));

            AsterRideUtils.saveLastName(
                    ALTCommonUtils.currentActivity,
                    jsonObj.optJSONObject("data")
                            .optJSONObject("passengerDetails").optString("lastName"));

            AsterRideUtils.savePassengerMobile(
                    ALTCommonUtils.currentActivity,
                    jsonObj.optJSONObject("data")
                            .optJSONObject("passengerDetails").optString("mobile"));

            AsterRideUtils.saveHomeAddress(
                    ALTCommonUtils.currentActivity,
                    jsonObj.optJSONObject("data")
                            .optJSONObject("passengerDetails").optString("address"));

            AsterRideUtils.showMessageIntentDialog(mEditProfileActivity,
                    jsonObj.optJSONObject("data").optString(
                            "message"), "Profile", ScreenForwordUtils.homeScreenForword("EditProfile", AsterRideConstant.FRAGMENT_MENU_PROFILE));

        } else {
            AsterRideUtils.showMessageDialog(mEditProfileActivity, jsonObj.optJSONObject(
                    "data").optString("message"), "Profile");
        }
        ALTProgressDialog.dismissLoader();
    }

    @Override
    public void onBackPressed() {
        // Does not call the default back handling; it forwards to the home screen's profile
        // fragment, the same target used after a successful save.
        AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
                ScreenForwordUtils.homeScreenForword("EditProfile", AsterRideConstant.FRAGMENT_MENU_PROFILE), 1);
    }

    @Override
    public void onRequestComplete(String result, boolean googleRequest) {

        // Status "-1" opens the logout dialog with the server message, "-2" shows the message with
        // an empty title, and any other status goes to progressSaveResponse. The loader is hidden
        // afterwards in every case, including an unparseable result.
        JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);

        if (jsonObj != null) {

            if (jsonObj.optString("status").equalsIgnoreCase(
                    "-1")) {

                AsterRideUtils.showLogoutDialog(mEditProfileActivity,
                        jsonObj.optJSONObject("data").optString(
                                "message"), false);

            } else if (jsonObj.optString("status").equalsIgnoreCase(
                    "-2")) {

                AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
                        jsonObj.optJSONObject("data").optString(
                                "message"), "");

            } else {
                progressSaveResponse(jsonObj);
            }
        }
        ALTProgressDialog.dismissLoader();
    }

    @Override
    public void onRequestFailure(String errorData) {
        // A failed request only hides the loader; the typed values stay in the fields for another
        // attempt.
        ALTProgressDialog.dismissLoader();
    }
}

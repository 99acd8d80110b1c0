/*
 * Shows a support form with a type spinner and a message box, checks it, and posts it to the
 * support endpoint with the passenger id and the email from the launching intent. onCreate builds
 * the views and then, depending on the pageName extra, may open one of three dialogs on top. A
 * submit click runs processSubmitForm, which checks network, type and message in that order and
 * shows a loader before sending. The request library then calls onRequestComplete or
 * onRequestFailure, and both dismiss that loader. The chosen type lives in the static
 * mSelectedType, which the spinner listener only displays.
 */
package com.bradarix.passenger;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTProgressDialog;
import com.bradarix.passenger.adapter.SupportSpinnerAdapter;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;
import com.bradarix.passenger.utils.customview.CustomSpinner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//The SupportActivity Screen implementation
public class SupportActivity extends Activity implements View.OnClickListener,
        ALTDataRequestListener {

    // Variable used to store spinner selected value
    public static String mSelectedType = "Select Type";

    // Default spinner text meaning no type has been chosen
    private static final String DEFAULT_SELECTIONTYPE = "Select Type";

    // Spinner used to pick the support type
    public static CustomSpinner mSupportOptionSpinner;

    // Text view showing the selected spinner value
    public static TextView mSupportOptionSpinnerTextView;

    // Constants used to store the screen name
    private final String mScreenName = "SUPPORT";

    // class instance
    protected SupportActivity mSupportActivity = null;

    /**
     * Message box; its text is sent as typed and must not be empty for the form to submit.
     */
    private EditText mMessageEditText;

    /**
     * Filled from the intent extra "mail" in initializeView and sent as passengerEmail with the
     * support request.
     */
    private String mail;
    private String password;

    // Callback method to perform any operations when the activity is starting.
    @Override
    protected void onCreate(final Bundle icicle) {

        super.onCreate(icicle);

        // requestWindowFeature has to run before setContentView, because Android throws once
        // content has been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mSupportActivity = this;

        // Registers this activity as the shared current activity, which every dialog, loader and
        // request call below receives instead of this, so it must be set before any of them run.
        ALTCommonUtils.currentActivity = mSupportActivity;

        setContentView(R.layout.support_activity);

        FireBaseConfig.initializeScreenTracker("Support_Activity",
                mSupportActivity);

        // Reads extras and looks up views, so it must follow setContentView or every findViewById
        // would return null.
        initializeView();

        // The pageName value selects at most one dialog, compared ignoring case; an absent key
        // gives null, which equalsIgnoreCase treats as no match, so no dialog opens.
        Bundle bundle = this.getIntent().getExtras();

        if ("driverTips"
                .equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))) {
            ScreenForwordUtils.DriverTipDialog(bundle);
        } else if ("safetyAlert"
                .equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))) {
            ScreenForwordUtils.SafetyAlertDialog(bundle);
        } else if ("reachedSafetyAlert"
                .equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))) {
            ScreenForwordUtils.ReachedSafelyDialog(bundle);
        }
    }

    // Returns to the sign-in screen when back is pressed.
    @Override
    public void onBackPressed() {
        // to send event to fire base
        FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity,
                "Support_Activity", "Back button clicked", "Support_Activity");

        // Forwards to the sign-in screen built from mScreenName; super.onBackPressed is not called
        // here.
        AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
                ScreenForwordUtils.signIn(mScreenName), 1);

    }

    // Initialize the Views
    private void initializeView() {

        Bundle bundle = this.getIntent().getExtras();

        // Both values come from the same extras bundle that onCreate checks for pageName.
        mail =bundle.getString("mail");

        password =bundle.getString("password");

        TextView submitButton = (TextView) findViewById(R.id.support_submit);

        // The listener is attached only when the layout holds a submit view; its clicks arrive in
        // onClick.
        if (submitButton != null) {
            submitButton.setOnClickListener(mSupportActivity);
        }

        mMessageEditText = (EditText) findViewById(R.id.support_msg);

        mSupportOptionSpinner = (CustomSpinner) findViewById(R.id.support_spinner);

        // Adapter fed with the support_array string resource and two row layouts.
        SupportSpinnerAdapter pickUpSpinnerAdapter = new SupportSpinnerAdapter(
                ALTCommonUtils.currentActivity, R.layout.spinner_text_view,
                R.layout.spinner_item_row, getResources().getStringArray(
                R.array.support_array));

        // Setting the adapter lets the spinner report an initial selection, so the listener below
        // can run before the user touches it.
        mSupportOptionSpinner.setAdapter(pickUpSpinnerAdapter);

        mSupportOptionSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // The position argument is ignored; the text shown comes from the static
                        // mSelectedType, and the text view is looked up again on every selection.
                        // A null or empty value leaves the current text unchanged.
                        mSupportOptionSpinnerTextView = (TextView) SupportActivity.this
                                .findViewById(R.id.spinner_view_text);
                        if (mSelectedType != null
                                && !"".equalsIgnoreCase(mSelectedType)) {
                            HandleViewsUtils.TextView_SetText(
                                    mSupportOptionSpinnerTextView,
                                    mSelectedType);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

    }

    // To process and validate the support form
    private void processSubmitForm() {
        // Checks run in a fixed order (network, then type, then message) and only the first
        // failure is reported, each with its own dialog.
        if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
            // The default text is compared ignoring case, so "select type" also counts as no
            // choice and gives the type error even when a message was typed.
            if (mSelectedType != null
                    && !mSelectedType.equalsIgnoreCase(DEFAULT_SELECTIONTYPE)) {
                // Only an exactly empty string is rejected; any other text, whitespace included,
                // passes.
                if (mMessageEditText != null
                        && !"".equals(mMessageEditText.getText().toString())) {
                    // Shown before the request; both onRequestComplete and onRequestFailure
                    // dismiss it.
                    ALTProgressDialog
                            .showLoader(ALTCommonUtils.currentActivity);
                    Map<String, String> postParamMap = new HashMap<String, String>();
                    postParamMap.put("passengerId",
                            AsterRideUtils
                                    .getPassengerId(ALTCommonUtils.currentActivity));

                    // Marks the request with fromPassengerActivationSupportForm set to the string
                    // "true"; the other two support screens send different flags here.
                    postParamMap.put("fromPassengerActivationSupportForm", "true");

                    postParamMap.put("subject",
                            mSelectedType);

                    postParamMap.put("message",
                            mMessageEditText.getText().toString());

                    // If the intent had no "mail" extra this is null, and HashMap stores the null
                    // value.
                    postParamMap.put("passengerEmail", mail);

                    // This activity is the listener, so the reply arrives in onRequestComplete or
                    // onRequestFailure.
                    AsterRideUtils
                            .executeRequest(
                                    AsterRideConstant.URL.SUPPORT_CALL
                                            .getURL(), postParamMap,
                                    mSupportActivity);

                } else {
                    AsterRideUtils.showMessageDialog(
                            ALTCommonUtils.currentActivity,
                            ALTConstants.SUPPORT_MESSAGE_ERROR_MESSAGE,
                            "bradarix");
                }
            } else {
                AsterRideUtils.showMessageDialog(
                        ALTCommonUtils.currentActivity,
                        ALTConstants.SUPPORT_TYPE_ERROR_MESSAGE,
                        "bradarix");
            }
        } else {
            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
                    ALTConstants.NETWORK_ERR_MSG, "bradarix");
        }

    }

    // To process the response of the support web request
    private void processSubmitResponse(JSONObject jsonObj) {
        if (jsonObj != null) {
            // optString returns "" for a missing status, so a reply without one falls to the error
            // branch instead of throwing.
            if (jsonObj.optString("status").equalsIgnoreCase(
                    "1")) {
                // On status 1 the server's data.message is shown together with the sign-in forward
                // built from mScreenName.
                AsterRideUtils.showMessageIntentDialog(
                        ALTCommonUtils.currentActivity, jsonObj.optJSONObject(
                                "data").optString(
                                "message"),
                        "bradarix", ScreenForwordUtils
                                .signIn(mScreenName));
            } else {
                AsterRideUtils.showMessageDialog(
                        ALTCommonUtils.currentActivity, jsonObj.optJSONObject(
                                "data").optString(
                                "message"),
                        "bradarix");
            }
        }

    }

    // onClick listener for views
    @Override
    public void onClick(View view) {
        // Only the submit view is handled; clicks on any other view do nothing.
        switch (view.getId()) {
            case R.id.support_submit:
                // to send event to fire base
                FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity,
                        "Support", "Submit button pressed", "Support");
                processSubmitForm();
                break;
        }
    }

    /**
     * Callback method to perform any operations when the data request complete.
     *
     * @param result
     *            To store the response result.
     */
    @Override
    public void onRequestComplete(String result, boolean isCompletedInTime) {
        // Status is routed as follows: "-1" opens the logout dialog, "-2" a message dialog with an
        // empty third argument, and anything else goes to processSubmitResponse, where "1" means
        // success and, say, "0" shows data.message as an error.
        JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
        if (jsonObj != null) {
            if (jsonObj.optString("status").equalsIgnoreCase(
                    "-1")) {
                AsterRideUtils.showLogoutDialog(ALTCommonUtils.currentActivity,
                        jsonObj.optJSONObject("data").optString(
                                "message"), false);
            } else if (jsonObj.optString("status")
                    .equalsIgnoreCase("-2")) {
                AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
                        jsonObj.optJSONObject("data").optString(
                                "message"), "");
            } else {
                processSubmitResponse(jsonObj);
            }
        }
        // Runs whatever the status, and also when the result does not parse into JSON, so the
        // loader never stays open after a reply.
        ALTProgressDialog.dismissLoader();
    }

    /**
     *This method is called to notify the listener that the data request failed.
     *
     * @param exception
     *            To store the exception message.
     */
    @Override
    public void onRequestFailure(String exception) {
        // The failure text is ignored; no message is shown, only the loader closed.
        ALTProgressDialog.dismissLoader();

    }

}

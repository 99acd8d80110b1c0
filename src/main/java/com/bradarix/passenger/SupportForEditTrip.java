/*
 * Sends a support message about one booking: the booking reference comes from the launching intent
 * and goes out with the passenger id, the chosen type and the message text. onCreate stores that
 * reference, sets up the views and may open one of three dialogs chosen by pageName. A submit
 * click validates network, type and message, shows a loader and posts to the edit-trip support
 * endpoint. Replies come back through onRequestComplete, which routes on the status field and
 * always closes the loader; success leads to the booking history tab of the home screen.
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
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;
import com.bradarix.passenger.utils.customview.CustomSpinner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//The SupportForEditTrip Screen implementation
public class SupportForEditTrip extends Activity implements View.OnClickListener,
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
    protected SupportForEditTrip supportForEditTrip = null;

    /**
     * Message box; its text must not be empty and is sent unchanged.
     */
    private EditText mMessageEditText;

    /**
     * Booking reference taken from the extra "bookingRefId"; stays null when the intent has no
     * extras or no such key.
     */
    private String bookingRefId;

    // Callback method to perform any operations when the activity is starting.
    @Override
    protected void onCreate(final Bundle icicle) {

        super.onCreate(icicle);

        // Must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        supportForEditTrip = this;

        // Shared current activity used by all dialog, loader and request helpers below, so it is
        // set first.
        ALTCommonUtils.currentActivity = supportForEditTrip;

        setContentView(R.layout.support_activity);

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // Read before initializeView, though only processSubmitForm uses it.
            bookingRefId = extras.getString("bookingRefId");
        }

        // Binds the submit button, message box and spinner, so it must follow setContentView.
        initializeView();

        Bundle bundle = this.getIntent().getExtras();

        // Every dialog branch is skipped when the intent carries no extras; otherwise pageName,
        // compared ignoring case, picks at most one dialog.
        if (bundle != null) {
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

    }

    // Returns to the home screen when back is pressed.
    @Override
    public void onBackPressed() {

        // Back leads to the home screen opened on the booking history fragment instead of the
        // default back behaviour; super.onBackPressed is not called.
        AsterRideUtils.screenForword(
                ALTCommonUtils.currentActivity,
                ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_BOOKING_HISTORY),
                7);


    }

    // Initialize the Views
    private void initializeView() {

        TextView submitButton = (TextView) findViewById(R.id.support_submit);

        // Clicks are routed to onClick only when the layout holds the submit view.
        if (submitButton != null) {
            submitButton.setOnClickListener(supportForEditTrip);
        }

        mMessageEditText = (EditText) findViewById(R.id.support_msg);

        mSupportOptionSpinner = (CustomSpinner) findViewById(R.id.support_spinner);

        // Adapter fed with the support_array string resource and two row layouts.
        SupportSpinnerAdapter pickUpSpinnerAdapter = new SupportSpinnerAdapter(
                ALTCommonUtils.currentActivity, R.layout.spinner_text_view,
                R.layout.spinner_item_row, getResources().getStringArray(
                R.array.support_array));

        mSupportOptionSpinner.setAdapter(pickUpSpinnerAdapter);

        mSupportOptionSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // Ignores position and shows the static mSelectedType, looking up the text
                        // view on each call; a null or empty value leaves the text unchanged.
                        mSupportOptionSpinnerTextView = (TextView) SupportForEditTrip.this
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

    // To process and validate the edit trip support form
    private void processSubmitForm() {
        // Checks run in the order network, type, message, and only the first failure is reported.
        if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
            // The default text is compared ignoring case, so "SELECT TYPE" also means no choice
            // and shows the type error.
            if (mSelectedType != null
                    && !mSelectedType.equalsIgnoreCase(DEFAULT_SELECTIONTYPE)) {
                // Only an exactly empty string is rejected.
                if (mMessageEditText != null
                        && !"".equals(mMessageEditText.getText().toString())) {
                    // The loader stays open until onRequestComplete or onRequestFailure dismisses
                    // it.
                    ALTProgressDialog
                            .showLoader(ALTCommonUtils.currentActivity);
                    Map<String, String> postParamMap = new HashMap<String, String>();
                    postParamMap.put("passengerId",
                            AsterRideUtils
                                    .getPassengerId(ALTCommonUtils.currentActivity));
                    postParamMap.put("subject",
                            mSelectedType);
                    postParamMap.put("message",
                            mMessageEditText.getText().toString());
                    // If no reference arrived with the intent, the map holds a null value under
                    // bookingRefId.
                    postParamMap.put("bookingRefId", bookingRefId);
                    // Flags the request with editTripSupport set to the string "true"; this screen
                    // sends no passengerEmail.
                    postParamMap.put("editTripSupport", "true");
                    // Posts to SUPPORT_EDIT_TRIP with this activity as listener, so the reply
                    // arrives in onRequestComplete.
                    AsterRideUtils
                            .executeRequest(
                                    AsterRideConstant.URL.SUPPORT_EDIT_TRIP
                                            .getURL(), postParamMap,
                                    supportForEditTrip);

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

    // To process the response of the edit trip support web request
    private void processSubmitResponse(JSONObject jsonObj) {
        if (jsonObj != null) {
            // A missing status reads as "" through optString and falls to the error branch.
            if (jsonObj.optString("status").equalsIgnoreCase(
                    "1")) {
                // On success the data.message text is shown with a forward to the home screen's
                // booking history tab and an extra false argument.
                AsterRideUtils.showMessageIntentDialog(
                        ALTCommonUtils.currentActivity, jsonObj.optJSONObject(
                                "data").optString(
                                "message"),
                        "bradarix", ScreenForwordUtils
                                .homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_BOOKING_HISTORY),false);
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
        // Only the submit view is handled, and unlike the other two support screens no analytics
        // event is sent.
        switch (view.getId()) {
            case R.id.support_submit:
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
        // Status "-1" opens the logout dialog, "-2" a message dialog with an empty third argument,
        // and anything else goes to processSubmitResponse, where "1" is success.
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
        // Runs after every branch and also when the result is not JSON, so the loader always
        // closes on a reply.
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
        // The failure text is ignored; only the loader is closed.
        ALTProgressDialog.dismissLoader();

    }

}

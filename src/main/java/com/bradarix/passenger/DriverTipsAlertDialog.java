/*
 * Shows a tip-selection dialog for one booking and sends the chosen tip to the server. The
 * constructor copies the offered tip strings. onCreate then builds either a spinner of those
 * options or, when none are offered, a free-text custom tip field. Pressing Done runs
 * progressUpdateTips, which works out the tip value, checks the booking id and connectivity, posts
 * the request with this dialog as listener and closes the dialog. The reply arrives through
 * onRequestComplete or onRequestFailure, which route to a logout dialog, a message dialog or
 * progressUpdateTipsResponse and hide the shared loader.
 */
package com.bradarix.passenger;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTLogFile;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTProgressDialog;
import com.bradarix.passenger.adapter.DriverTipsSpinnerAdapter;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.customview.CustomSpinner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click listener and as the listener for the update request, so network callbacks
 * still reach this object after it has been dismissed.
 */
@SuppressLint("StaticFieldLeak")
public class DriverTipsAlertDialog extends Dialog implements
        View.OnClickListener, ALTDataRequestListener {

    private TextView mCancel, mDone;
    /**
     * Set to this in onCreate; dismissals and the request listener go through it, so before
     * onCreate it is null and the guarded dismiss calls do nothing.
     */
    private DriverTipsAlertDialog mDriverTipsDialog = null;
    private String mScreenName = "Driver Tips Dialog";
    /**
     * The tip option currently chosen; progressUpdateTips reads it to decide between a listed
     * option and the custom text field. Being static, it is shared by every instance and reset by
     * each onCreate.
     */
    public static String mSelectedType;
    private TextView mErrorMessageTextView;
    private String[] mTipsArray;
    private String mBookingRefId = "";
    private String mMessage = "";
    /**
     * Marker for free entry; when mSelectedType equals it, ignoring case, the tip is read from
     * mTipsText instead of the option text.
     */
    public static final String CUSTOM_TYPE = "Custom Tip Amount";
    public static final String NO_DEFAULT_TYPE = "No, I will select the tip amount on each fare.";
    /**
     * These static view references are overwritten by each onCreate, so they point at the views of
     * the most recently created dialog.
     */
    public static CustomSpinner mDriverTipsOptionSpinner;
    public static TextView mDriverTipsOptionSpinnerTextView;
    public static EditText mTipsText;
    public static RelativeLayout checkboxLayout;
    public static CheckBox default_checkbox;
    private String mTitleText;

    /**
     * Creates the driver tips dialog
     *
     * @param context
     * @param bookingRefId
     * @param tipsArray
     * @param message
     * @param titleText
     */
    public DriverTipsAlertDialog(Context context, String bookingRefId,
                                 String[] tipsArray, String message, String titleText) {
        super(context);
        mBookingRefId = bookingRefId;
        mMessage = message;
        mTitleText = titleText;

        // Restores commas that are encoded as "&quot" in the tip values
        if (tipsArray != null) {

            // The copy is one slot longer than the input, and its last slot stays null; three
            // offered tips give a four-element array whose index 3 is null. A null tipsArray
            // leaves mTipsArray null, which onCreate treats as no options.
            mTipsArray = new String[tipsArray.length + 1];

            for (int i = 0; i < tipsArray.length; i++) {

                // Each occurrence of "&quot" becomes a comma, so an entry such as "1&quot5" is
                // stored as "1,5" before display.
                if (tipsArray[i].contains("&quot")) {
                    mTipsArray[i] = tipsArray[i].replace("&quot", ",");
                } else {
                    mTipsArray[i] = tipsArray[i];
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDriverTipsDialog = this;
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        mDriverTipsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.drivertips_alert_dialog);

        // Writes the log
        ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO, "Entering Continue Booking Dialog");

        TextView mTitle = (TextView) findViewById(R.id.driver_tip_title);
        // A null or empty title falls back to a fixed default text.
        if (mTitleText == null || "".equalsIgnoreCase(mTitleText)) {
            mTitleText = "Satisfied?";
        }
        HandleViewsUtils.TextView_SetText(mTitle, mTitleText);

        TextView mMessageText = (TextView) findViewById(R.id.driver_tips_alert_message);

        // A null message leaves the layout's own text in place.
        if (mMessage != null) {
            HandleViewsUtils.TextView_SetText(mMessageText, mMessage);
        }

        mTipsText = (EditText) findViewById(R.id.driver_tips_alert_tips);
        mDriverTipsOptionSpinner = findViewById(R.id.driver_tips_spinner);

        mCancel = (TextView) mDriverTipsDialog.findViewById(R.id.continue_booking_alert_cancel);
        mDone = (TextView) mDriverTipsDialog.findViewById(R.id.continue_booking_alert_continue);
        mCancel.setOnClickListener(this);
        mDone.setOnClickListener(this);
        checkboxLayout = findViewById(R.id.checkbox_layout);
        default_checkbox = findViewById(R.id.default_checkbox);

        mErrorMessageTextView = (TextView) findViewById(R.id.driver_tips_alert_error_message);

        /**
         * This is used to set the spinner adapter
         */
        if (mTipsArray != null && mTipsArray.length > 1) {
            mSelectedType = mTipsArray[0];

            if (mTipsText != null) {
                // With options available the free-text field is hidden, and its text is only read
                // when mSelectedType equals CUSTOM_TYPE.
                mTipsText.setVisibility(View.GONE);
            }

            if (mDriverTipsOptionSpinner != null) {

                // The adapter is built on ALTCommonUtils.currentActivity rather than the dialog's
                // context, so it depends on that shared activity reference being set.
                DriverTipsSpinnerAdapter pickUpSpinnerAdapter = new DriverTipsSpinnerAdapter(ALTCommonUtils.currentActivity,
                        R.layout.spinner_text_view, R.layout.spinner_item_row, mTipsArray, mScreenName);

                mDriverTipsOptionSpinner.setAdapter(pickUpSpinnerAdapter);

                mDriverTipsOptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // The position argument is not read here. The spinner's text view is
                        // looked up again and shows whatever mSelectedType holds, and a null or
                        // empty value leaves the text unchanged.
                        mDriverTipsOptionSpinnerTextView = (TextView) findViewById(R.id.spinner_view_text);

                        if (mSelectedType != null && !"".equalsIgnoreCase(mSelectedType)) {
                            HandleViewsUtils.TextView_SetText(mDriverTipsOptionSpinnerTextView, mSelectedType);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        } else {
            // Without options the tip can only be typed, so the selection is fixed to the custom
            // marker and the spinner and its divider line are hidden.
            mSelectedType = CUSTOM_TYPE;

            if (mDriverTipsOptionSpinner != null) {
                mDriverTipsOptionSpinner.setVisibility(View.GONE);
                View mLineView = findViewById(R.id.driver_tips_spinner_line_view);

                if (mLineView != null) {
                    mLineView.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public void onClick(View view) {

        // Cancel only dismisses; Done validates and sends through progressUpdateTips, which
        // dismisses the dialog itself once the request is sent.
        switch (view.getId()) {
            case R.id.continue_booking_alert_cancel:
                ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO, "Cancel Pressed");

                if (mDriverTipsDialog != null) {
                    mDriverTipsDialog.dismiss();
                }
                break;
            case R.id.continue_booking_alert_continue:
                ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO, "Done pressed");
                progressUpdateTips();
                break;
        }
    }

    /**
     * This method is used to set the error message
     */

    private void setErrorMessage(String messageStr, boolean visiblityFlag) {

        // Shows the message only when asked to and when it is non-null; any other call hides the
        // error line, which is how a retry clears an earlier error.
        if (mErrorMessageTextView != null) {

            if (visiblityFlag && messageStr != null) {
                mErrorMessageTextView.setVisibility(View.VISIBLE);
                HandleViewsUtils.TextView_SetText(mErrorMessageTextView, messageStr);
            } else {
                mErrorMessageTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This method is used to Update the tips
     */
    public void progressUpdateTips() {

        String mTipsValue = "";

        // Works out the tip with any percent signs removed: an option "15%" sends "15", and custom
        // text "20%" sends "20". A null or empty selection, or an empty custom field, leaves the
        // value empty.
        if (mSelectedType != null && !"".equalsIgnoreCase(mSelectedType)) {

            if (CUSTOM_TYPE.equalsIgnoreCase(mSelectedType)) {

                if (mTipsText != null && !mTipsText.getText().toString().equalsIgnoreCase("")) {
                    mTipsValue = mTipsText.getText().toString().replace("%", "");
                }
            } else {
                mTipsValue = mSelectedType.replace("%", "");
            }
        }

        // The checks run in order, each with its own message. An empty tip shows the empty-tip
        // message, and then a missing booking id or no connectivity both show the network/server
        // message.
        if (mTipsValue != null && !"".equals(mTipsValue)) {

            if (mBookingRefId != null && !"".equalsIgnoreCase(mBookingRefId)) {

                // Clears any previous error before sending.
                setErrorMessage(null, false);

                // Checks for network connectivity
                if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {

                    Map<String, String> postParamMap = new HashMap<String, String>();

                    postParamMap.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
                    postParamMap.put("bookingRefId", mBookingRefId);
                    postParamMap.put("driverTip", mTipsValue);
                    // The checkbox state is sent as the string "true" or "false" under isDefault.
                    if (default_checkbox.isChecked()) {
                        postParamMap.put("isDefault", "true");

                    } else {
                        postParamMap.put("isDefault", "false");
                    }
                    // The loader is shown before the request and is hidden only by the response or
                    // failure callbacks.
                    ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
                    AsterRideUtils.executeRequest(AsterRideConstant.URL.UPDATE_DRIVER_TIPS.getURL(),
                            postParamMap, mDriverTipsDialog);

                    // The dialog closes right after sending, without waiting for the reply; the
                    // reply is still handled by this object.
                    if (mDriverTipsDialog != null) {
                        mDriverTipsDialog.dismiss();
                    }
                } else {
                    setErrorMessage(ALTConstants.NETWORK_SERVER_ERR_MSG, true);
                }
            } else {
                setErrorMessage(ALTConstants.NETWORK_SERVER_ERR_MSG, true);
            }
        } else {
            setErrorMessage(ALTConstants.DRIVER_TIPS_EMPTY_EMPTY_MESSAGE, true);
        }
    }

    // Response handling for the update tips request
    public void progressUpdateTipsResponse(JSONObject jsonObj) {

        // Both status branches show data.message under the "Driver Tips" title, so every status
        // other than -1 and -2 gives the same message dialog before the loader is hidden.
        if (jsonObj.optString("status").equalsIgnoreCase("1")) {
            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data")
                    .optString("message"), "Driver Tips");
        } else {
            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data")
                    .optString("message"), "Driver Tips");
        }
        ALTProgressDialog.dismissLoader();
    }

    @Override
    public void onRequestComplete(String result, boolean GooglePlace) {
        // Status "-1" dismisses this dialog and opens a non-cancelable logout dialog with the
        // server message, hiding the loader before showing it. Status "-2" shows the message with
        // an empty title, and all other statuses go to progressUpdateTipsResponse. An unparseable
        // result only hides the loader.
        JSONObject jsobObj = ALTJSONParser.getJSONFromString(result);
        if (jsobObj != null) {
            if (jsobObj.optString("status").equalsIgnoreCase("-1")) {

                if (mDriverTipsDialog != null) {
                    mDriverTipsDialog.dismiss();
                }

                LogoutDialog logoutDialog = new LogoutDialog(ALTCommonUtils.currentActivity,
                        jsobObj.optJSONObject("data").optString("message"), false);
                logoutDialog.setCancelable(false);
                ALTProgressDialog.dismissLoader();
                logoutDialog.show();

            } else if (jsobObj.optString("status").equalsIgnoreCase("-2")) {

                if (mDriverTipsDialog != null) {
                    mDriverTipsDialog.dismiss();
                }
                AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
                        jsobObj.optJSONObject("data").optString("message"), "");
                ALTProgressDialog.dismissLoader();

            } else {
                progressUpdateTipsResponse(jsobObj);
            }
        } else {
            ALTProgressDialog.dismissLoader();
        }
    }

    @Override
    public void onRequestFailure(String errorData) {
        // A failed request only hides the loader; no error text is shown, since the dialog closed
        // when the request was sent.
        ALTProgressDialog.dismissLoader();
    }


}

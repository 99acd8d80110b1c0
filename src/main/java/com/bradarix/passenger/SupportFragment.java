/*
 * Provides the support form as a fragment inside the home screen: a type spinner and message box
 * whose contents are posted with the passenger id and a fromAppForm flag. onCreateView colours the
 * status bar, inflates the layout into the static mRootView, sets the action bar and binds the
 * views; onDestroyView unbinds and clears that root view. A submit click logs an analytics event,
 * then processSubmitForm validates network, type and message, shows a loader and sends the
 * request. onRequestComplete routes on the status field, success returns to the home tab, and the
 * loader is closed on every reply or failure.
 */
package com.bradarix.passenger;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTLog;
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

//The SupportFragment Screen implementation
public class SupportFragment extends Fragment implements View.OnClickListener,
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
    protected SupportFragment mSupportFragment = null;

    /**
     * Message box; only an exactly empty text is refused by processSubmitForm.
     */
    private EditText mMessageEditText;

    // Root view of the fragment layout
    private static View mRootView = null;

    // Callback method has to be used to do the initialization work for fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ALTLog.d("ScreenName", mScreenName);

        // Kept so the click listener and request listener below can be passed this fragment.
        mSupportFragment = this;

        if (ALTCommonUtils.currentActivity != null) {
            // Only applied when a current activity is set.
            AsterRideUtils.changeStatusBarColor(ALTCommonUtils.currentActivity,
                    getResources().getColor(R.color.action_bar_color));
        }
        FireBaseConfig.initializeScreenTracker("Support", ALTCommonUtils.currentActivity);

        HomeFragmentActivity.startTrackRide(true, false, true);

        // Detach a previously created root view from its parent
        if (mRootView != null) {
            // If an earlier root view is still attached, it is removed from its parent before the
            // field is replaced.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }

        try {
            // Inflated without attaching to container, since the framework adds the returned view
            // itself.
            mRootView = inflater.inflate(R.layout.support_fragment, container,
                    false);

        } catch (InflateException e) {
            // An inflation failure is only logged; mRootView then keeps its earlier value or null,
            // and initializeView does nothing when it is null.
            ALTLog.d("SUPPORT", e.getMessage());
        }
        // Passes the root view and mScreenName to the shared action bar helper.
        AsterRideUtils.setHomeSceenActionBarContent(mRootView,
                mScreenName, "setTitle");


        // Must run after inflation, since every lookup goes through mRootView.
        initializeView();

        return mRootView;
    }

    @Override
    public void onStart() {
        // Only delegates to the superclass.
        super.onStart();
    }

    @Override
    public void onStop() {
        // Only delegates to the superclass.
        super.onStop();
    }

    // Initialize the Views
    private void initializeView() {
        // With no root view no listeners are bound, so submit is unreachable.
        if (mRootView != null) {
            TextView mSubmitButton = (TextView) mRootView
                    .findViewById(R.id.support_submit);
            if (mSubmitButton != null) {
                mSubmitButton.setOnClickListener(mSupportFragment);
            }
            mMessageEditText = (EditText) mRootView
                    .findViewById(R.id.support_msg);

            mSupportOptionSpinner = (CustomSpinner) mRootView
                    .findViewById(R.id.support_spinner);

            // Adapter fed with the support_array string resource and two row layouts.
            SupportSpinnerAdapter pickUpSpinnerAdapter = new SupportSpinnerAdapter(
                    ALTCommonUtils.currentActivity,
                    R.layout.spinner_text_view, R.layout.spinner_item_row,
                    getResources().getStringArray(R.array.support_array));

            mSupportOptionSpinner.setAdapter(pickUpSpinnerAdapter);

            mSupportOptionSpinner
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int position, long id) {
                            // Ignores position and displays the static mSelectedType in the text
                            // view found under the root view; a null or empty value changes
                            // nothing.
                            mSupportOptionSpinnerTextView = (TextView) mRootView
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

    }

    // on destroy a view for garbage collection
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds drawables from the view tree before the reference is dropped, then asks for a
        // garbage collection.
        AsterRideUtils.unbindDrawables(mRootView);
        System.gc();
        // Clearing the static field lets the view tree be collected once this fragment is gone.
        mRootView = null;
    }

    // To process and validate the support form
    private void processSubmitForm() {
        // Checks network, then type, then message, reporting only the first failure.
        if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
            // Compared ignoring case, so any casing of "Select Type" counts as no choice.
            if (mSelectedType != null
                    && !mSelectedType.equalsIgnoreCase(DEFAULT_SELECTIONTYPE)) {
                if (mMessageEditText != null
                        && !"".equals(mMessageEditText.getText().toString())) {
                    // Shown before the request; onRequestComplete and onRequestFailure both
                    // dismiss it.
                    ALTProgressDialog
                            .showLoader(ALTCommonUtils.currentActivity);
                    Map<String, String> postParamMap = new HashMap<String, String>();
                    postParamMap.put("passengerId",
                            AsterRideUtils
                                    .getPassengerId(ALTCommonUtils.currentActivity));
                    // Flags the request with fromAppForm set to the string "true"; no email or
                    // booking reference is sent from this screen.
                    postParamMap.put("fromAppForm",
                            "true");
                    postParamMap.put("subject",
                            mSelectedType);
                    postParamMap.put("message",
                            mMessageEditText.getText().toString());
                    // Posts to SUPPORT_FRAGMENT_CALL with this fragment as listener.
                    AsterRideUtils
                            .executeRequest(
                                    AsterRideConstant.URL.SUPPORT_FRAGMENT_CALL
                                            .getURL(), postParamMap,
                                    mSupportFragment);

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
                    ALTConstants.NETWORK_ERR_MSG,
                    "bradarix");
        }

    }

    // To process the response of the support web request
    private void processSubmitResponse(JSONObject jsonObj) {
        if (jsonObj != null) {
            // optString gives "" for a missing status, so such a reply takes the error branch.
            if (jsonObj.optString("status").equalsIgnoreCase(
                    "1")) {
                // On success the data.message text is shown with a forward to the home screen on
                // its main menu tab.
                AsterRideUtils.showMessageIntentDialog(
                        ALTCommonUtils.currentActivity,
                        jsonObj.optJSONObject("data").optString(
                                "message"),
                        "bradarix",
                        ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME));
            } else {
                AsterRideUtils.showMessageDialog(
                        ALTCommonUtils.currentActivity,
                        jsonObj.optJSONObject("data").optString(
                                "message"),
                        "bradarix");
            }
        }

    }

    // onClick listener for views
    @Override
    public void onClick(View view) {
        // Only the submit view is handled; the analytics event is sent before validation, so it
        // fires even when the form is rejected.
        switch (view.getId()) {
            case R.id.support_submit:
                FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Support", "Submit button pressed", "Support");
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
        // and anything else goes to processSubmitResponse, where "1" means success.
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
                                "message"),
                        "");
            } else {
                processSubmitResponse(jsonObj);
            }
        }
        // Closes the loader after any branch, including a reply that does not parse into JSON.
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

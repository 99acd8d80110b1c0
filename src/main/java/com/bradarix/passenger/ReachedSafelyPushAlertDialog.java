/*
 * Shows a dialog that first fetches a reached-safely message for a booking from the server, then
 * lets the passenger answer Yes or No and posts that answer back. Both requests report to the same
 * callback, onRequestComplete, so the flags isgetMessageCall and isgetStatusResponse record which
 * request was sent last and route the parsed JSON to the matching handler. The buttons stay
 * disabled, and the progress bar visible, until the message request returns status 1. Status -1
 * opens a LogoutDialog, status -2 shows the server message, and a failure or any answer reply
 * dismisses the dialog.
 */
package com.bradarix.passenger;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTLogFile;
import com.draronor.altlib.ALTNetworkUtil;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReachedSafelyPushAlertDialog extends Dialog implements View.OnClickListener, ALTDataRequestListener {

    /**
     * Set to this in onCreate and used both as the request listener and for every dismiss call, so
     * it is null until onCreate has run.
     */
    private ReachedSafelyPushAlertDialog mInstaAlertPushAlertDialog	= null;
    private final String mScreenName							= "InstaAlert Push Dialog";
    private String mTitle;
    private String mBookingRefId							= "";
    private Button mYes,mNo;
    private TextView mTitleText,mMessageText;
    private ProgressBar mProgressBar;
    /**
     * After a request is sent exactly one of these is true: progressGetMessage sets the first,
     * progressUpdatetoServer sets the second, and onRequestFailure clears both.
     */
    private boolean isgetMessageCall,isgetStatusResponse;

    public ReachedSafelyPushAlertDialog(final Context context, final String title,final String bookingRefId) {
        super(context);
        // A null or empty title falls back to "bradarix", and a null booking id becomes an empty
        // string so it can still be posted.
        mTitle				= (title == null || "".equalsIgnoreCase(title))?
                "bradarix" : title;
        mBookingRefId = 	(bookingRefId == null)?"":bookingRefId;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mInstaAlertPushAlertDialog	= this;
        // A ColorDrawable of 0 is fully transparent, so only the layout's own background shows.
        mInstaAlertPushAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.insta_alert_push_alert_view);

        ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO,"Entering Continue Booking Dialog");
        mTitleText  	= (TextView)mInstaAlertPushAlertDialog.findViewById(R.id.insta_alert_push_alert_title);
        mMessageText	= (TextView)mInstaAlertPushAlertDialog.findViewById(R.id.insta_alert_push_alert_message);
        mProgressBar	= (ProgressBar)mInstaAlertPushAlertDialog.findViewById(R.id.insta_alert_push_alert_progress);
        mYes			= (Button)mInstaAlertPushAlertDialog.findViewById(R.id.insta_alert_push_alert_yes);
        mNo				= (Button)mInstaAlertPushAlertDialog.findViewById(R.id.insta_alert_push_alert_no);


        HandleViewsUtils.TextView_SetText(mTitleText, mTitle);

        /**
         * Loading the data
         */

        if(mProgressBar != null){
            mProgressBar.setVisibility(View.VISIBLE);
        }
        if(mMessageText != null){
            mMessageText.setVisibility(View.GONE);
        }
        // Listeners are attached now, but both buttons stay disabled so no answer can be sent
        // before the message has loaded.
        if(mYes != null){
            mYes.setText("Yes");
            mYes.setOnClickListener(this);
            mYes.setEnabled(false);

        }
        if(mNo != null){
            mNo.setText("No");
            mNo.setOnClickListener(this);
            mNo.setEnabled(false);
        }

        // Starts the message fetch as soon as the views are set up; the reply arrives through
        // onRequestComplete.
        progressGetMessage();
    }

    @Override
    public void onClick(final View view) {
        switch(view.getId()){
            case R.id.insta_alert_push_alert_no:
                ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO,"Continue pressed");
                // No dismisses the dialog before sending "distress", while Yes keeps it open until
                // the reply arrives; the reply handler dismisses it in both cases.
                ReachedSafelyPushAlertDialog.this.mInstaAlertPushAlertDialog.dismiss();
                progressUpdatetoServer("distress");
                break;
            case R.id.insta_alert_push_alert_yes:
                ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO,"Cancel Pressed");
                progressUpdatetoServer("safe");
                break;
        }
    }
    private void progressGetMessage(){
        if(ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)){
            final Map<String, String> postParamMap 	= new HashMap<>();
            postParamMap.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
            postParamMap.put("bookingRefId", mBookingRefId);
            postParamMap.put("type", "reachedSafely");
            // The flags are set before executeRequest so they already route the reply when it
            // arrives.
            isgetMessageCall = true;
            isgetStatusResponse = false;
            AsterRideUtils.executeRequest(AsterRideConstant.URL.GET_RIDE_SAFETY_ALERT_MESSAGE.getURL(), postParamMap,mInstaAlertPushAlertDialog);
        }else{
            // Without a connection the request is skipped, and the dialog stays open with the
            // progress bar showing and the buttons disabled.
            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_ERR_MSG, "bradarix");
        }
    }

    private void progressUpdatetoServer(String type){
        if(ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)){
            final Map<String, String> postParamMap = new HashMap<>();
            postParamMap.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
            postParamMap.put("bookingRefId", mBookingRefId);
            // type is "safe" or "distress", as passed by onClick.
            postParamMap.put("action", type);
            isgetMessageCall= false;
            isgetStatusResponse = true;
            AsterRideUtils.executeRequest(AsterRideConstant.URL.SEND_REACHED_SAFELY_MAIL.getURL(), postParamMap, mInstaAlertPushAlertDialog);
        }else{
            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_ERR_MSG, "bradarix");
        }
    }

    private void progressGetMessageResponse(final JSONObject jsonObj){
        if(jsonObj.optString("status").equalsIgnoreCase("1")){
            // The message view and the buttons are switched on inside the progress-bar null check,
            // so they change only when that view was found.
            HandleViewsUtils.TextView_SetText(mMessageText, jsonObj.optJSONObject("data").optString("message"));
            if(mProgressBar != null){
                mProgressBar.setVisibility(View.GONE);
                if(mMessageText != null){
                    mMessageText.setVisibility(View.VISIBLE);
                }
                if(mYes != null){
                    mYes.setEnabled(true);
                }
                if(mNo != null){
                    mNo.setEnabled(true);
                }
            }

        } else {
            // Any status other than 1 closes the dialog and shows the server's message in a
            // separate dialog instead.
            mInstaAlertPushAlertDialog.dismiss();
            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), "Insta Alert");

        }
    }
    private void progressUpdatetoServerResponse(final JSONObject jsonObj){
        // Status 1 and every other status are handled the same way: dismiss, then show the server
        // message under the "Insta Alert" title.
        if(jsonObj.optString("status").equalsIgnoreCase("1")){
            mInstaAlertPushAlertDialog.dismiss();
            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), "Insta Alert");
        }else {
            mInstaAlertPushAlertDialog.dismiss();
            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), "Insta Alert");
        }
    }

    @Override
    public void onRequestComplete(final String result,final boolean googleRequest) {

        final JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
        // A null parse result is ignored, leaving the dialog exactly as it was.
        if (jsonObj != null) {
            // Checked before the flags, so -1 and -2 replies are handled the same way for either
            // request.
            if (jsonObj.optString("status").equalsIgnoreCase("-1")) {
                mInstaAlertPushAlertDialog.dismiss();
                final LogoutDialog logoutDialog = new LogoutDialog(
                        ALTCommonUtils.currentActivity, jsonObj
                        .optJSONObject("data").optString("message"),
                        false);
                logoutDialog.setCancelable(false);
                logoutDialog.show();
            } else if (jsonObj.optString("status").equalsIgnoreCase("-2")) {
                mInstaAlertPushAlertDialog.dismiss();
                AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
                        jsonObj.optJSONObject("data").optString("message"), "");
            } else {
                // isgetStatusResponse is checked first; since each sender sets the flags as a
                // pair, only one branch can apply.
                if(isgetStatusResponse){
                    progressUpdatetoServerResponse(jsonObj);
                }
                else if(isgetMessageCall){
                    progressGetMessageResponse(jsonObj);
                }

            }
        }
    }

    @Override
    public void onRequestFailure(final String exception) {
        // A failure from either request closes the dialog, clears both flags and shows the
        // connection error message.
        mInstaAlertPushAlertDialog.dismiss();
        isgetMessageCall = false;
        isgetStatusResponse = false;
        AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.CONNECTION_ERR_MSG, "bradarix");
    }
}

/*
 * Shows a server-supplied message with two buttons that settle which coupon stays applied. Either
 * button closes the dialog, shows a loader and posts the passenger id, a coupon code and a keep
 * flag to the promo-code endpoint. Override sends the new coupon with keep false, and keep sends
 * the old coupon with keep true. The caller's listener receives the server's reply, and each
 * request is written to the log file.
 */
package com.bradarix.passenger;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTLogFile;
import com.draronor.altlib.ALTProgressDialog;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;

import java.util.HashMap;
import java.util.Map;

public class ApplyDialog extends Dialog implements View.OnClickListener {
    /**
     * Supplied by the caller and handed straight to the request, so this dialog never sees or
     * handles the server's reply.
     */
    ALTDataRequestListener listener;
    TextView message;
    Button override, keep;
    String messageValue;
    Context mContext;
    /**
     * Only one of these is sent per click: oldCoupon for the keep button, newCoupon for the
     * override button.
     */
    String oldCoupon, newCoupon;

    public ApplyDialog(Context context, String message, String oldCoupon, String newCoupon, ALTDataRequestListener listener) {
        super(context);
        this.messageValue = message;
        this.mContext = context;
        this.oldCoupon = oldCoupon;
        this.newCoupon = newCoupon;
        this.listener = listener;
    }

    String mScreenName = "Apply dialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature request fails once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // onClick dismisses through this field, so clicks depend on onCreate having already run.
        mApplyDialog = this;
        // A transparent window background leaves only what the inflated layout draws visible.
        mApplyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.apply_dialog);

        message = (TextView) findViewById(R.id.message);
        override = (Button) findViewById(R.id.overrideButton);
        keep = (Button) findViewById(R.id.keepButton);
        message.setText(messageValue);
        override.setOnClickListener(this);
        keep.setOnClickListener(this);
    }

    private ApplyDialog mApplyDialog = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.overrideButton:
                mApplyDialog.dismiss();
                ALTProgressDialog.showLoader(mContext);
                Map<String, String> postParamsMap2 = new HashMap<String, String>();
                // The passenger id is read through the globally tracked current activity, not
                // through mContext.
                postParamsMap2.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
                postParamsMap2.put("couponCode", newCoupon);
                // The flag is sent as the text "false", since every parameter in the map is a
                // string.
                postParamsMap2.put("keep", "false");
                AsterRideUtils.executeRequest(AsterRideConstant.URL.SETPROMO_CODE.getURL(), postParamsMap2, listener);
                ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO, "Execute Sever for promocode: URL = " +
                        AsterRideConstant.URL.SETPROMO_CODE.getURL() + "params=" + postParamsMap2);
                break;
            case R.id.keepButton:
                mApplyDialog.dismiss();
                ALTProgressDialog.showLoader(mContext);
                Map<String, String> postParamsMap = new HashMap<String, String>();
                postParamsMap.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
                postParamsMap.put("couponCode", oldCoupon);
                // Keeping sends the old code with "true", so the server can tell this apart from
                // an override even though the endpoint is the same.
                postParamsMap.put("keep", "true");
                AsterRideUtils.executeRequest(AsterRideConstant.URL.SETPROMO_CODE.getURL(), postParamsMap, listener);
                ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO, "Execute Sever for promocode: URL = " +
                        AsterRideConstant.URL.SETPROMO_CODE.getURL() + "params=" + postParamsMap);
                break;
            default:
                break;
        }
    }
}

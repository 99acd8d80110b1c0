/*
 * Shows a ride's pickup, destination and vehicle in a dialog, then asks the server for an
 * estimated fare and shows either the amount or an error text. onCreate binds the views and fills
 * them from the ride JSON given to the constructor. It looks up the vehicle image in the local
 * vehicle store, then calls processEstimateFare, which posts only when every required field is
 * present and a connection exists. The dialog is its own request listener: onRequestComplete
 * handles session statuses -1 and -2 itself and passes other replies to
 * progressGetEstimateFareResponse, and onRequestFailure hides the fare row.
 */
package com.bradarix.passenger;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTLog;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTProgressDialog;
import com.bradarix.passenger.database.VehicleData;
import com.bradarix.passenger.database.VehicleDataHandler;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EstimateFareAlertDialog extends Dialog implements ALTDataRequestListener {

    private TextView mTitleText, mEstimateFareTextView, mErrorMessage, mPickupTextView, mDestinationTextView, mVehicleTextView;
    private ImageView mVehicleImageView;
    private String mTitle, mDestinationAddress;
    private LinearLayout mEstimateFareLayout;

    /**
     * Self-reference set in onCreate; it is the listener passed to executeRequest and the target
     * of the OK button's dismiss, and it stays null until onCreate runs.
     */
    private EstimateFareAlertDialog mEstimateFareAlertDialog = null;
    /**
     * Ride JSON read for the keys pickup, vehicleName, vehicleType, bookingRefId and zoneId.
     */
    private JSONObject mRideObj;
    private String mScreenName = "Estimate Fare Dialog";

    /**
     * Only stores the values; nothing is read or shown until onCreate, so title, ride and
     * destination must be supplied here.
     */
    public EstimateFareAlertDialog(Context context, String title, JSONObject rideObj, String destinationAddress) {
        super(context);
        mTitle = title;
        mRideObj = rideObj;
        mDestinationAddress = destinationAddress;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mEstimateFareAlertDialog = this;
        // Colour int 0 is fully transparent, so only the layout's own background shapes are
        // visible around the content.
        mEstimateFareAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.estimate_ride_alert_dialog);

        mTitleText = (TextView) mEstimateFareAlertDialog.findViewById(R.id.estimate_ride_alert_title);
        mPickupTextView = (TextView) mEstimateFareAlertDialog.findViewById(R.id.estimate_ride_pickup_address);
        mDestinationTextView = (TextView) mEstimateFareAlertDialog.findViewById(R.id.estimate_ride_destination_address);
        mVehicleTextView = (TextView) mEstimateFareAlertDialog.findViewById(R.id.estimate_ride_vehicle_name_value);
        mEstimateFareTextView = (TextView) mEstimateFareAlertDialog.findViewById(R.id.estimate_ride_fare);
        mErrorMessage = (TextView) mEstimateFareAlertDialog.findViewById(R.id.estimate_fare_error_message);
        mVehicleImageView = (ImageView) mEstimateFareAlertDialog.findViewById(R.id.estimate_ride_vehicle_image);
        mEstimateFareLayout = (LinearLayout) mEstimateFareAlertDialog.findViewById(R.id.estimate_ride_fare_layout);

        TextView mOkButton = (TextView) mEstimateFareAlertDialog.findViewById(R.id.estimate_fare_ok_button);
        if (mOkButton != null) {
            mOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mEstimateFareAlertDialog != null) {
                        mEstimateFareAlertDialog.dismiss();
                    }
                }
            });
        }

        if (mTitle != null) {
            HandleViewsUtils.TextView_SetHTMLContent(mTitleText, mTitle);
        }

        // Without a ride object only the title is filled, and no fare request is made.
        if (mRideObj != null) {
            if (mPickupTextView != null) {
                HandleViewsUtils.TextView_SetHTMLContent(mPickupTextView, mRideObj.optString("pickup"));
            }

            if (mDestinationTextView != null) {
                HandleViewsUtils.TextView_SetHTMLContent(mDestinationTextView, mDestinationAddress);
            }
            HandleViewsUtils.TextView_SetText(mVehicleTextView, mRideObj.optString("vehicleName"));

            // The vehicle image is found by vehicleType; the handler is opened and closed around
            // that single lookup.
            VehicleDataHandler vehicleDataHandler = new VehicleDataHandler(ALTCommonUtils.currentActivity);
            if (vehicleDataHandler != null) {
                vehicleDataHandler.open();
                VehicleData mVehicleData = vehicleDataHandler.findVehicle(mRideObj.optString("vehicleType"));
                vehicleDataHandler.close();

                // When no stored vehicle matches, the image view keeps whatever the layout set.
                if (mVehicleData != null) {
                    AsterRideUtils.setBitmapImage(mVehicleImageView, mVehicleData.getNormalImage());
                }
            }
            processEstimateFare();
        }
    }

    private void processEstimateFare() {
        // optString returns "" for a missing key, so these checks reject absent values as well as
        // empty ones; zoneId is not checked and is sent as "" when missing.
        if ((mRideObj != null)
                && (!("".equals(mRideObj.optString("bookingRefId"))))
                && (!("".equals(mRideObj.optString("vehicleType"))))
                && (mDestinationAddress != null) && (!("".equals(mDestinationAddress)))
                && (!("".equals(mRideObj.optString("pickup"))))) {

            // When offline, a network error dialog is shown and the fare row keeps its layout
            // content.
            if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
                ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
                Map<String, String> postParamMap = new HashMap<String, String>();
                postParamMap.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
                postParamMap.put("customerId", AsterRideUtils.getCustomerId(ALTCommonUtils.currentActivity));
                postParamMap.put("bookingRefId", mRideObj.optString("bookingRefId"));
                postParamMap.put("from", mRideObj.optString("pickup"));
                postParamMap.put("zoneId", mRideObj.optString("zoneId"));
                postParamMap.put("to", mDestinationAddress);
                postParamMap.put("vehicleType", mRideObj.optString("vehicleType"));
                postParamMap.put("paymentProviderType", AsterRideUtils.getCardProviderType(ALTCommonUtils.currentActivity));
                ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
                // The reply arrives in onRequestComplete or onRequestFailure on this dialog.
                AsterRideUtils.executeRequest(AsterRideConstant.URL.GET_ESTIMATE_FARE.getURL(), postParamMap, mEstimateFareAlertDialog);

            } else {
                AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_ERR_MSG, "RideGo");
            }
        }
    }

    /**
     * Maps the reply status to the view: "1" and "4" put data.estimatedAmount in the fare text.
     * "2" hides the fare row and shows data.padMessage. "3" and any other value hide it and show
     * data.message.
     */
    private void progressGetEstimateFareResponse(JSONObject jsonObj) {
        // If the reply has no data object, the chained optString call throws; the catch only logs
        // it, so the loader is still dismissed below.
        try {
            if (jsonObj.optString("status").equalsIgnoreCase("1")) {

                String mEstimatedfareAmount = jsonObj.optJSONObject("data").optString("estimatedAmount");
                HandleViewsUtils.TextView_SetText(mEstimateFareTextView, mEstimatedfareAmount);
            } else if (jsonObj.optString("status").equalsIgnoreCase("2")) {
                if (mEstimateFareLayout != null) {
                    mEstimateFareLayout.setVisibility(View.GONE);
                }
                HandleViewsUtils.TextView_SetText(mErrorMessage, jsonObj.optJSONObject("data").optString("padMessage"));
            } else if (jsonObj.optString("status").equalsIgnoreCase("3")) {
                if (mEstimateFareLayout != null) {
                    mEstimateFareLayout.setVisibility(View.GONE);
                }
                HandleViewsUtils.TextView_SetText(mErrorMessage, jsonObj.optJSONObject("data").optString("message"));
            } else if (jsonObj.optString("status").equalsIgnoreCase("4")) {
                String mEstimatedfareAmount = jsonObj.optJSONObject("data").optString("estimatedAmount");
                HandleViewsUtils.TextView_SetText(mEstimateFareTextView, mEstimatedfareAmount);
            } else {
                if (mEstimateFareLayout != null) {
                    mEstimateFareLayout.setVisibility(View.GONE);
                }
                HandleViewsUtils.TextView_SetText(mErrorMessage, jsonObj.optJSONObject("data").optString("message"));
            }
        } catch (Exception e) {
            ALTLog.d(mScreenName, Log.getStackTraceString(e));
        }
        ALTProgressDialog.dismissLoader();
    }

    @Override
    public void onRequestComplete(String result, boolean googleRequest) {
        JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
        if (jsonObj != null) {
            // An empty object stands in for a missing data object, so the -1 and -2 branches read
            // "" instead of failing.
            JSONObject dataObj = jsonObj.optJSONObject("data") != null ? jsonObj.optJSONObject("data") : new JSONObject();
            // Status -1 opens the logout dialog with the server message; -2 shows the message in a
            // plain dialog with an empty title.
            if (jsonObj.optString("status").equalsIgnoreCase("-1")) {
                AsterRideUtils.showLogoutDialog(ALTCommonUtils.currentActivity, dataObj.optString("message"), false);
            } else if (jsonObj.optString("status").equalsIgnoreCase("-2")) {
                AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, dataObj.optString("message"), "");
            } else {
                progressGetEstimateFareResponse(jsonObj);
            }
        }
        // Runs even when the result did not parse, so the loader never stays on screen after a
        // reply.
        ALTProgressDialog.dismissLoader();
    }

    @Override
    public void onRequestFailure(String exception) {
        if (mEstimateFareLayout != null) {
            mEstimateFareLayout.setVisibility(View.GONE);
        }
        HandleViewsUtils.TextView_SetText(mErrorMessage, ALTConstants.NETWORK_SERVER_ERR_MSG);
        ALTProgressDialog.dismissLoader();
    }
}

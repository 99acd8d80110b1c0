/*
 * Defines a two-button dialog whose OK action is picked by comparing its title text, ignoring
 * case. "Cross Zone" re-sends the edit-trip request with the cross-zone flags, and "WARNING" sends
 * a card-delete request. With any other title, OK only closes the dialog. Both requests hand their
 * replies to the listener given to the constructor, so the creator handles the result. The token
 * and customer id are set only by the six-argument constructor, and the card path reads them.
 */
package com.bradarix.passenger;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTProgressDialog;
import com.bradarix.passenger.data.EditRideData;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the dialog for showing a simple message with two buttons.
 */
public class TwoButtonMessageDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Context mContext;

	private ALTDataRequestListener listener;

	private TextView messageText;
	private TextView titleText;

	private Button okButton;
	private Button CancelButton;

	private String mScreenName = "crossedZone";

	private String mMessage = "";
	private String mTitle = "";
	private String mToken;
	private String mCustomerId;

	public TwoButtonMessageDialog(Context context, String title,
			String message, ALTDataRequestListener listner) {
		super(context);
		// Only the title, message and listener are kept here, so mToken and mCustomerId stay null,
		// and processCard then leaves out "token" and "btCustomerId".
		this.mContext = context;
		this.mMessage = message;
		this.listener = listner;
		this.mTitle = title;
	}

	public TwoButtonMessageDialog(Context context, String title,
			String message, ALTDataRequestListener listner, String token,
			String customerId) {
		super(context);
		this.mContext = context;
		this.mMessage = message;
		this.listener = listner;
		this.mTitle = title;
		this.mToken = token;
		this.mCustomerId = customerId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_with_two_button);

		titleText = (TextView) findViewById(R.id.title);
		messageText = (TextView) findViewById(R.id.message_text);

		okButton = (Button) findViewById(R.id.okBtn);
		CancelButton = (Button) findViewById(R.id.cancelBtn);

		// The self-reference is set only in onCreate, and both buttons dismiss through it.
		mTwoButtonMessageDialog = this;
		// Any exception from making the window background transparent is caught and ignored, and
		// setup continues.
		try {
			if (mTwoButtonMessageDialog != null) {
				mTwoButtonMessageDialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
			}
		} catch (Exception e) {
		}
		// A null or empty title or message leaves the text from the dialog layout in place.
		if (mTitle != null && !mTitle.equalsIgnoreCase("")) {
			HandleViewsUtils.TextView_SetText(titleText, mTitle);
		}

		if (mMessage != null && !mMessage.equalsIgnoreCase("")) {
			HandleViewsUtils.TextView_SetText(messageText, mMessage);
		}

		okButton.setOnClickListener(this);
		CancelButton.setOnClickListener(this);
	}

	private TwoButtonMessageDialog mTwoButtonMessageDialog = null;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.cancelBtn:

			if (mTwoButtonMessageDialog != null) {
				mTwoButtonMessageDialog.dismiss();
			}
			break;

		case R.id.okBtn:
			this.mTwoButtonMessageDialog.dismiss();
			// The title string selects the action. For example, a title of "warning" matches
			// "WARNING" and deletes the card.
			if (mTitle.equalsIgnoreCase("Cross Zone")) {
				processRequestForCrossedZone();
			} else if (mTitle.equalsIgnoreCase("WARNING")) {
				processCard(mToken, mCustomerId);
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Builds the edit-trip post from the static EditRideData. couponCode and pLatLng are sent only
	 * when their source is non-null, while airlineName and flightNumber fall back to "". pLatLng
	 * is "lat,lng", for example latitude 12.5 and longitude 77.25 give "12.5,77.25". checkCard,
	 * confirmButton and crossZone are always "true", and estimatedFare is always "".
	 */
	private void processRequestForCrossedZone() {

		if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
			ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
			Map<String, String> postParamMap = new HashMap<String, String>();
			postParamMap.put("passengerId", AsterRideUtils
					.getPassengerId(ALTCommonUtils.currentActivity));
			if (EditRideData.getPromocodeValue() != null) {
				postParamMap.put("couponCode",
						EditRideData.getPromocodeValue());
			}

			postParamMap.put("bookingRefId", EditRideData.getBookingRefId());
			postParamMap.put("from", EditRideData.getPickupPlace());
			postParamMap.put("to", EditRideData.getDestinationPlace());
			postParamMap.put("pickupCity", EditRideData.getPickupCity());
			postParamMap.put("appType", "1");
			postParamMap.put("vehicleType", EditRideData.getVehicleType());
			postParamMap.put("pickupTime", EditRideData.getPickuptimeServer());
			postParamMap.put("estimatedFare", "");
			if (EditRideData.getPickUplocation() != null) {
				postParamMap.put("pLatLng", EditRideData.getPickUplocation()
						.getLatitude()
						+ ","
						+ EditRideData.getPickUplocation().getLongitude());
			}
			if (EditRideData.getAirlineName() != null) {
				postParamMap.put("airlineName", EditRideData.getAirlineName());
			} else {
				postParamMap.put("airlineName", "");
			}
			if (EditRideData.getFlightNumber() != null) {
				postParamMap.put("flightNumber", EditRideData.getFlightNumber());
			} else {
				postParamMap.put("flightNumber", "");
			}
			postParamMap.put("checkCard", "true");
			postParamMap.put("confirmButton", "true");
			postParamMap.put("crossZone", "true");

			// The EditRideActivity flags are set before the request is sent, so they are already
			// in place when the listener receives the reply.
			EditRideActivity.isgetFareCall = false;
			EditRideActivity.isConfirmButton = true;
			EditRideActivity.isgetAvailablreVehicle = false;

			AsterRideUtils.executeRequest(
					AsterRideConstant.URL.EDIT_TRIP_DETAILS.getURL(),
					postParamMap, listener);

		} else {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					ALTConstants.NETWORK_ERR_MSG, "bradarix");

		}

	}

	/**
	 * Posts a delete of the saved card. The endpoint depends on the stored card provider type:
	 * "basecommerce", ignoring case, uses BC_GET_CARD_DETAILS, and anything else, including null,
	 * uses GET_CARD_DETAILS. The loader appears only once online and the parameters are built.
	 */
	public void processCard(String token, String customerId) {

		if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {

			Map<String, String> postParamMap = new HashMap<String, String>();
			postParamMap.put("passengerId", AsterRideUtils
					.getPassengerId(ALTCommonUtils.currentActivity));
			postParamMap.put("type", "delete");
			if (token != null) {
				postParamMap.put("token", token);
			}
			if (customerId != null) {
				postParamMap.put("btCustomerId", customerId);
			}
			postParamMap.put("deleteCard", "true");
			ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);

			if (AsterRideUtils
					.getCardProviderType(ALTCommonUtils.currentActivity) != null
					&& AsterRideUtils
							.getCardProviderType(ALTCommonUtils.currentActivity)
							.equalsIgnoreCase("basecommerce")) {
				AsterRideUtils.executeRequest(
						AsterRideConstant.URL.BC_GET_CARD_DETAILS.getURL(),
						postParamMap, listener);
			} else {
				AsterRideUtils.executeRequest(
						AsterRideConstant.URL.GET_CARD_DETAILS.getURL(),
						postParamMap, listener);
			}
		} else {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					ALTConstants.NETWORK_ERR_MSG, "bradarix");
		}
	}
}

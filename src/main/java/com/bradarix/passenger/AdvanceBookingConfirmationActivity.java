/*
 * Shows a confirmed advance booking built from intent extras: reference id, pickup place,
 * destination, pickup time, distance and fare, plus a vehicle name and image looked up by the
 * vehicleType extra in the local vehicle store. Clicks on the header back image, the cancel button
 * and the invite-friends link are routed through one handler. Cancel opens a warning dialog whose
 * follow-up screen depends on the allowed booking menu. Back clears coupon and advance booking
 * data and then forwards to home or to advance booking. As a request listener it reacts to status
 * -1 and -2 responses and dismisses the loader on unparsable results or failure.
 */
package com.bradarix.passenger;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTProgressDialog;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.data.AdvanceBookingData;
import com.bradarix.passenger.data.CouponCodeData;
import com.bradarix.passenger.database.VehicleData;
import com.bradarix.passenger.database.VehicleDataHandler;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.CommonServerUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;

import org.json.JSONObject;

public class AdvanceBookingConfirmationActivity extends Activity implements View.OnClickListener, ALTDataRequestListener {

	private AdvanceBookingConfirmationActivity mAdvanceBookingActivity = null;
	private final String mScreenName = "AdvanceBookingConfimation";
	/**
	 * Stays null when the intent has no extras, which is why the cancel handler checks for both
	 * null and empty.
	 */
	private String mBookingRefId;


	/**
	 * These copies of the extras default to "" when a key is missing, and stay null when there are
	 * no extras at all.
	 */
	private String mVehicleType;
	private String mPickupLoaction;
	private String mPickupTimeValue;
	private String mDestination;
	private String mDistance;
	private String mFare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mAdvanceBookingActivity = this;

		ALTCommonUtils.currentActivity = mAdvanceBookingActivity;

		AsterRideUtils.changeStatusBarColor(mAdvanceBookingActivity, getResources().getColor(R.color.action_bar_color));

		setContentView(R.layout.advance_booking_confirmation_activity);
		FireBaseConfig.initializeScreenTracker("Advance_Booking_Confirmation", mAdvanceBookingActivity);
		CommonServerUtils.pushHandling(getIntent().getExtras());
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Unlike the advance booking screen, showing one of these dialogs does not stop the
			// rest of setup.
			if ("driverTips".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))) {
				ScreenForwordUtils.DriverTipDialog(bundle);
			} else if ("safetyAlert".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))) {
				ScreenForwordUtils.SafetyAlertDialog(bundle);
			} else if ("reachedSafetyAlert".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))) {
				ScreenForwordUtils.ReachedSafelyDialog(bundle);
			}

			// containsKey turns a missing key into ""; a key stored with a null value still yields
			// null.
			mBookingRefId = bundle.containsKey("bookingRefId") ? bundle.getString("bookingRefId") : "";
			mVehicleType = bundle.containsKey("vehicleType") ? bundle.getString("vehicleType") : "";
			mPickupLoaction = bundle.containsKey("pickupLocation") ? bundle.getString("pickupLocation") : "";
			mPickupTimeValue = bundle.containsKey("pickupTime") ? bundle.getString("pickupTime") : "";
			mDestination = bundle.containsKey("destination") ? bundle.getString("destination") : "";
			mDistance = bundle.containsKey("distance") ? bundle.getString("distance") : "";
			mFare = bundle.containsKey("fare") ? bundle.getString("fare") : "";
		}

		TextView mBookingRefIdText = (TextView) findViewById(R.id.advance_booking_cnf_no_text);
		TextView mVehicleTypeText = (TextView) findViewById(R.id.advance_booking_cnf_vehicle_text);
		ImageView mVehcleImage = (ImageView) findViewById(R.id.advance_booking_cnf_vehicle_img);
		TextView mPickupLoactionText = (TextView) findViewById(R.id.advance_booking_cnf_pickup_place_text);
		TextView mDestinationText = (TextView) findViewById(R.id.advance_booking_cnf_destination_text);
		TextView mPickupTime = (TextView) findViewById(R.id.advance_booking_cnf_pickup_time_text);
		TextView mDistanceText = (TextView) findViewById(R.id.advance_booking_cnf_distance_text);
		TextView mFareText = (TextView) findViewById(R.id.advance_booking_cnf_est_fare_text);


		HandleViewsUtils.TextView_SetText(mBookingRefIdText, mBookingRefId);
		HandleViewsUtils.TextView_SetText(mPickupLoactionText, mPickupLoaction);
		HandleViewsUtils.TextView_SetText(mDestinationText, mDestination);
		HandleViewsUtils.TextView_SetText(mPickupTime, mPickupTimeValue);
		HandleViewsUtils.TextView_SetText(mDistanceText, mDistance);
		HandleViewsUtils.TextView_SetText(mFareText, mFare);

		// The handler is opened before findVehicle and closed after the lookup; when no vehicle
		// matches, the name and image keep their layout defaults.
		VehicleDataHandler mVehicleDataHandler = new VehicleDataHandler(mAdvanceBookingActivity);
		mVehicleDataHandler.open();
		VehicleData mVehicle = mVehicleDataHandler.findVehicle(mVehicleType);

		if (mVehicle != null) {

			HandleViewsUtils.TextView_SetText(mVehicleTypeText, mVehicle.getName());
			AsterRideUtils.setBitmapImage(mVehcleImage, mVehicle.getNormalImage());

		}
		HandleViewsUtils.TextView_SetText(mBookingRefIdText, mBookingRefId);

		mVehicleDataHandler.close();

		ImageView mBackButton = (ImageView) findViewById(R.id.advance_booking_cnf_header_back_img);
		// Each listener is attached only when the view exists in the inflated layout.
		if (mBackButton != null) {
			mBackButton.setOnClickListener(mAdvanceBookingActivity);
		}

		TextView mCancelBooking = (TextView) findViewById(R.id.advance_booking_cnf_cancel_button);
		if (mCancelBooking != null) {
			mCancelBooking.setOnClickListener(mAdvanceBookingActivity);
		}

		TextView mInviteFriends = (TextView) findViewById(R.id.advance_booking_cnf_invite_friends);
		if (mInviteFriends != null) {
			mInviteFriends.setOnClickListener(mAdvanceBookingActivity);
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
	public void onRequestComplete(String result, boolean googleRequest) {
		// A null parse result skips every status branch and goes straight to dismissing the
		// loader.
		JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);

		if (jsonObj != null) {

			// "-1" shows the logout dialog and "-2" shows a plain message dialog, both using
			// data.message; any other status is ignored here.
			if (jsonObj.optString("status").equalsIgnoreCase("-1")) {

				JSONObject mDataObj = jsonObj.optJSONObject("data");

				AsterRideUtils.showLogoutDialog(mAdvanceBookingActivity, mDataObj.optString("message"), false);

			} else if (jsonObj.optString("status").equalsIgnoreCase("-2")) {

				JSONObject mDataObject = jsonObj.optJSONObject("data");

				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, mDataObject.optString("message"), "");

			}

		} else {

			ALTProgressDialog.dismissLoader();

		}

	}

	@Override
	public void onRequestFailure(String exception) {
		ALTProgressDialog.dismissLoader();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.advance_booking_cnf_cancel_button:

			// The analytics event needs a non-empty reference id, but the warning dialog below
			// opens either way.
			if (mBookingRefId != null && !"".equals(mBookingRefId)) {
				FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Advance_Booking_Confirmation",
						"Cancel booking button clicked", "Advance_Booking_Confirmation");
			}
			// Allowed menu 1 makes the dialog's follow-up target the home menu; any other value
			// targets the advance booking screen.
			if (AsterRideUtils.getAllowedBookingMenu(mAdvanceBookingActivity) == 1) {
				AsterRideUtils.showCancelBookingWarningDialog(mAdvanceBookingActivity, "AdvanceBookingConfimation", mBookingRefId,
						ALTConstants.CANCEL_BOOKING_WARNING_MESSAGE, "Cancel Booking",
						ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME));
			} else {
				AsterRideUtils.showCancelBookingWarningDialog(mAdvanceBookingActivity, "AdvanceBookingConfimation", mBookingRefId,
						ALTConstants.CANCEL_BOOKING_WARNING_MESSAGE, "Cancel Booking",
						ScreenForwordUtils.advanceBookingScreenForword(mScreenName));
			}

			break;

		case R.id.advance_booking_cnf_header_back_img:
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Advance_Booking_Confirmation", "Back button clicked",
					"Advance_Booking_Confirmation");
			// Reuses onBackPressed so that the header button gets the same data clearing and
			// navigation as the system back key.
			onBackPressed();

			break;

		case R.id.advance_booking_cnf_invite_friends:
			// Opens the home screen on its invite-friends menu, with the same third argument 6
			// used by the back navigation.
			AsterRideUtils.screenForword(mAdvanceBookingActivity,
					ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_INVITE_FRIENDS), 6);

			break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Advance_Booking_Confirmation", "System Back button clicked",
				"Advance_Booking_Confirmation");
		// The coupon, airline, booking and fare data held by these classes are cleared before
		// leaving, so none of it carries over to the next screen.
		CouponCodeData.clearCoupon();
		AdvanceBookingData.clearAirlineData();
		AdvanceBookingData.clearData();
		AdvanceBookingData.clearFareDeatils();

		// Return to home or to advance booking, depending on the allowed booking menu
		if (AsterRideUtils.getAllowedBookingMenu(mAdvanceBookingActivity) == 1) {
			// super.onBackPressed is not called; leaving this screen happens only through
			// screenForword.
			AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
					ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME), 6);
		} else {
			AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
					ScreenForwordUtils.advanceBookingScreenForword(mScreenName), 6);
		}
	}
}

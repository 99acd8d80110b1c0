/*
 * Runs the advance booking screen, where the passenger sets a pickup place, a destination, a
 * pickup date and time, a vehicle type, an optional promo code and optional airline details, then
 * asks for a fare estimate or books. Form values live in the static holders AdvanceBookingData and
 * CouponCodeData, so they survive trips to the search and airline screens; initializeView and
 * setValues redraw the form from them each time the view is rebuilt. Every request sent with this
 * fragment as listener first sets one of five boolean flags true and the others false, and
 * onRequestComplete uses those flags to route the JSON reply to the matching handler. Booking
 * takes two requests: processGetFare sends the fare request, and a successful fare reply calls
 * progressBookRide. Two bottom sheets slide in and out, one for choosing a vehicle and one for
 * substitute vehicles named by a fare reply, and timers post their delayed work back to the UI
 * thread.
 */
package com.bradarix.passenger;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTDeviceUtils;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTLog;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTProgressDialog;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.data.AdvanceBookingData;
import com.bradarix.passenger.data.CouponCodeData;
import com.bradarix.passenger.database.VehicleData;
import com.bradarix.passenger.database.VehicleDataHandler;
import com.bradarix.passenger.location.ALTLocationClient;
import com.bradarix.passenger.location.CurrentLocationDetails;
import com.bradarix.passenger.trackride.AdvanceBookingDriverDetailsLayoutUtils;
import com.bradarix.passenger.trackride.DriverDetailsLayoutUtils;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is the click, date, time and request listener for its own views. Much of its state
 * is static, so the static methods below can reach the current instance and its views without a
 * reference being passed in.
 */
@SuppressLint({"SimpleDateFormat", "RtlHardcoded"})
public class AdvanceBookingFragment extends Fragment implements OnClickListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, ALTDataRequestListener {
    // When this is true as the view is built, setValues skips its automatic vehicle request and
    // initializeView ends by calling processGetFare at once. processGetFare sets it back to false
    // just before it sends the fare request. It is public and static, so it can be set before this
    // fragment is shown.
    public static boolean isDirectGetFare;
    // This is static, so it outlives a single fragment instance. onCreateView detaches the old
    // root from its parent before it inflates a new one, and each method that looks up views
    // returns early while it is null.
    private static View mRootView;
    // This is the most recent instance, set first in onCreateView. It is passed as the listener to
    // views and requests. The static methods progressBookRide, processCancelPreBookingOrder and
    // isVehicleViewOpen reach instance fields through it.
    private static AdvanceBookingFragment mAdvanceBookingFragment = null;
    private final String mScreenName = "Advance booking";
    // progressBookRide sends this as the checkPreviousBookings parameter. It is set back to true
    // when the view is created, after a successful booking, after an unhandled booking status and
    // on the -1 and -2 session statuses. No line in this class sets it to false.
    public static boolean checkPreviousBooking = true;
    // pickup time formats
    private static SimpleDateFormat mPickUpTimeActualDateFormat = new SimpleDateFormat("MMM dd/yyyy hh:mm a");
    // This gives twelve-hour clock text for the time label. The AM/PM marker is shown apart, from
    // mPickUpTimePeriodViewFormat.
    private static SimpleDateFormat mPickUpTimeFormat = new SimpleDateFormat("hh:mm");
    private static SimpleDateFormat mPickUpTimePeriodViewFormat = new SimpleDateFormat("a");
    // The first two characters of this format are the day of the month, and setPickUpTime inserts
    // an ordinal suffix right after them.
    private static SimpleDateFormat mPickUpDayFormat = new SimpleDateFormat("dd MMM, yyyy");
    // This is static so that processCancelPreBookingOrder, which is itself static, can clear and
    // hide it.
    private static TextView getfaremessage;
    private TextView mPromocodeApplyButton, mPromocodeMsg;
    // This is static for the same reason: processCancelPreBookingOrder unchecks it when it resets
    // the form.
    private static CheckBox mPromocodeCheckBox;
    // processGetFare copies these from the airline fields once they pass validation.
    // progressBookRide is static and posts them, and it sends an empty string while either one is
    // still null.
    private static String airlineNameRequest, flightNumberRequest;
    private View mVehicleLayoutView;
    // This is true while either bottom sheet is open. isVehicleViewOpen reads it to decide whether
    // there is anything to close.
    private boolean isVehicleShowing;
    // Each request that has this fragment as listener sets exactly one of these true and the rest
    // false. onRequestComplete tests them in this order: book ride, get fare, estimate fare, promo
    // code, available vehicles.
    private boolean isgetFareCall, isShowFareCall, isBookRIDECall, isPromoCodeCall, isgetAvailablreVehicle;
    // views
    private LinearLayout mVehicleLayout;
    private LinearLayout mVehicleBgTransLayout;
    private LayoutInflater vehicleLayoutInflater;
    // This is the row view that is highlighted in the open vehicle sheet. A row's click handler
    // uses it to clear the old highlight before it marks its own row.
    private View mVehicleView = null;

    private LinearLayout airlineNameLayout, airlineDetaillayout;
    private CheckBox airlineInfoCheckbox;
    private EditText flightNumbervalue;

    private LinearLayout airlineInfoLayout;
    private TextView airlineNamevalue;

    private ImageView mSelectedVehicleImage = null;
    private TextView mSelectedVehicleNameTextView = null;
    // mSelectedVehicle is the vehicle shown on the main form, and mChoosedVehicle is the one
    // highlighted inside the selection sheet. Opening the sheet copies selected into chosen, and
    // tapping the dimmed background copies selected back into chosen, so only a row click changes
    // the form.
    private VehicleData mSelectedVehicle = null, mChoosedVehicle = null;
    private TextView mPickUpTextView, mDestinationTextView;
    private TextView mPickupTimeTextView, mPickupTimePeriodTextView,
            mPickupDayTextView;
    private TextView mEstimatedFare;
    private EditText mPromocodeEditText;
    private RelativeLayout mVehicleOptionLayout;
    private RelativeLayout mPickupTimeOptionLayout;
    private RelativeLayout mPromocodeLayout;
    private ImageView mCloseButton;
    private ProgressBar mPromoCodeProgressBar;
    // This holds the coupon code that a successful promo reply sends back. That text is then
    // written into the promo field.
    private String promocodeFare = "";
    private View mOtherVehicleChooseOptionView;
    private LinearLayout mOtherVehicleLayout;
    private TextView mCancelButton;
    private List<String> list = new ArrayList<String>();

    // vehicle list
    private ArrayList<VehicleData> mVehicleList;
    // This is the working calendar for the two pickers. onDateSet writes the chosen date into it
    // and onTimeSet then adds the hour and minute, so the date step has to run before the time
    // step.
    private Calendar mPickerPickUpTime = Calendar.getInstance();

    private LinearLayout mVehicleContentLayout = null;
    private LinearLayout mProgressLayout = null;

    private InputMethodManager inputMethodManager = null;

    // This is read from the "type" argument. A value of 0 makes the header image a back button to
    // the home screen. Any other value shows the menu icon and the SUPPORT header instead.
    private int mFromType = 0;

    // Builds or rebuilds the screen, and the order of steps matters. The static instance is set
    // first because later steps pass it as listener. The old root is detached before a new
    // inflate. startTrackRide may then open ride tracking, and initializeView binds the views and
    // restores the form. If inflation throws InflateException, the message is logged and the
    // earlier root, already detached, stays in use.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ALTLog.d("ScreenName", mScreenName);
        ALTLog.d("ScreenName", mScreenName);
        mAdvanceBookingFragment = this;
        if (ALTCommonUtils.currentActivity != null) {
            AsterRideUtils.changeStatusBarColor(ALTCommonUtils.currentActivity, getResources().getColor(R.color.action_bar_color));
        }
        // Each new view starts with the previous-booking check turned on again.
        checkPreviousBooking = true;
        // from Type
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // A missing bundle or a missing "type" key both leave mFromType at 0.
            mFromType = bundle.containsKey("type") ? bundle.getInt("type")
                    : 0;
        }
        FireBaseConfig.initializeScreenTracker("Advance_Booking", ALTCommonUtils.currentActivity);
        // The static root may still sit in the container of an earlier instance. It is removed
        // from that parent before the reference is pointed at a newly inflated layout.
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null)
                parent.removeView(mRootView);
        }
        try {
            mRootView = inflater.inflate(
                    R.layout.advance_booking_fragment,
                    container, false);
        } catch (InflateException e) {
            ALTLog.d(mScreenName, e.getMessage());
        }
        ImageView mBackImageView = null;
        if (mRootView != null)
            mBackImageView = (ImageView) mRootView
                    .findViewById(R.id.home_screen_menu_toggle_image);
        // With type 0 the header image acts as a back button, and onClick handles it under
        // home_screen_menu_toggle_image.
        if (mFromType == 0) {
            if (mRootView != null && mBackImageView != null)
                mBackImageView.setOnClickListener(mAdvanceBookingFragment);
        } else {
            AsterRideUtils.setBitmapImage(mBackImageView, String.valueOf(R.drawable.menu));
            AsterRideUtils.setHomeSceenActionBarContent(
                    mRootView, "SUPPORT", "home");
        }

        startTrackRide();
        initializeView();
        return mRootView;
    }

    // Resumes tracking of a ride that has already been accepted, and only while a fragment
    // instance exists. An accepted ride id takes precedence over an accepted advance-booking ride
    // id. At most one tracker is created per call.
    private void startTrackRide() {
        if (mAdvanceBookingFragment != null) {
            // When the last accepted ride id equals the stored advance-booking ride id, the
            // advance-booking id and email are cleared, so that ride is tracked only through the
            // general branch below. equalsIgnoreCase with a null advance-booking id returns false,
            // so nothing is cleared in that case.
            if (AsterRideUtils.getLastAcceptedRideId(ALTCommonUtils.currentActivity) != null
                    && AsterRideUtils.getLastAcceptedRideId(ALTCommonUtils.currentActivity)
                    .equalsIgnoreCase(
                            AsterRideUtils.getLastAdvanceBookingAcceptedRideId(ALTCommonUtils.currentActivity))) {
                AsterRideUtils.saveLastAdvanceBookingAcceptedRideId(ALTCommonUtils.currentActivity, "");
                AsterRideUtils.saveLastAdvanceBookingAcceptedRidePassengerEmail(ALTCommonUtils.currentActivity, "");
            }
            // The advance-booking tracker starts only when there is no non-empty accepted ride id.
            // It receives four arguments here, where the general tracker receives two true flags.
            if (AsterRideUtils.getLastAcceptedRideId(ALTCommonUtils.currentActivity) != null
                    && !"".equals(AsterRideUtils.getLastAcceptedRideId(ALTCommonUtils.currentActivity))) {
                // track ride start
                new DriverDetailsLayoutUtils(ALTCommonUtils.currentActivity, mAdvanceBookingFragment.getFragmentManager(),
                        AsterRideUtils.getLastAcceptedRideId(ALTCommonUtils.currentActivity),
                        AsterRideUtils.getLastAcceptedRidePassengerEmail(ALTCommonUtils.currentActivity),
                        true, true);
            } else if (AsterRideUtils.getLastAdvanceBookingAcceptedRideId(ALTCommonUtils.currentActivity) != null
                    && !"".equals(AsterRideUtils.getLastAdvanceBookingAcceptedRideId(ALTCommonUtils.currentActivity))) {
                // track ride start
                new AdvanceBookingDriverDetailsLayoutUtils(ALTCommonUtils.currentActivity, mAdvanceBookingFragment.getFragmentManager(),
                        AsterRideUtils.getLastAdvanceBookingAcceptedRideId(ALTCommonUtils.currentActivity),
                        AsterRideUtils.getLastAdvanceBookingAcceptedRidePassengerEmail(ALTCommonUtils.currentActivity),
                        true);
            }
        }
    }

    // Starts a location connection when GPS is not connected, before super.onResume. It passes
    // false, while the Book path in onClick passes true for the same call.
    @Override
    public void onResume() {
        if (!ALTLocationClient.isGPSConnected()) {
            ALTLocationClient mLocationClient = ALTLocationClient
                    .getInstance(ALTCommonUtils.currentActivity);
            if (mLocationClient != null) {
                mLocationClient.startConnect(ALTCommonUtils.currentActivity, false);
            }
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Initialize views
     */
    @SuppressLint("RtlHardcoded")
    private void initializeView() {
        // Binds each view and listener, restores the stored airline, fare and promo state, and
        // then calls setValues. Nothing happens when there is no root view.
        if (mRootView == null)
            return;
        // time
        mPickupTimeTextView = (TextView) mRootView
                .findViewById(R.id.advance_booking_pickup_time_text);
        mPickupTimePeriodTextView = (TextView) mRootView
                .findViewById(R.id.advance_booking_pickup_time_prd_txt);
        mPickupDayTextView = (TextView) mRootView
                .findViewById(R.id.advance_booking_pickup_day_txt);
        mCloseButton = (ImageView) mRootView.findViewById(R.id.advance_booking_close);
        mOtherVehicleChooseOptionView = mRootView.findViewById(R.id.vehicle_info_layout);
        // Close
        if (mCloseButton != null)
            mCloseButton.setOnClickListener(mAdvanceBookingFragment);
        // pickup time layout
        mPickupTimeOptionLayout = (RelativeLayout) mRootView
                .findViewById(R.id.advance_booking_pickup_time_option_layout);
        if (mPickupTimeOptionLayout != null)
            mPickupTimeOptionLayout.setOnClickListener(mAdvanceBookingFragment);
        // Estimated fare text view
        mEstimatedFare = (TextView) mRootView
                .findViewById(R.id.advance_booking_estimated_fare);
        // Book now Text view
        TextView mBookNowTextView = (TextView) mRootView
                .findViewById(R.id.advance_booking_book_button);
        if (mBookNowTextView != null)
            mBookNowTextView.setOnClickListener(mAdvanceBookingFragment);
        // get Fare Text view
        TextView mEstimateFareButton = (TextView) mRootView
                .findViewById(R.id.advance_booking_get_fare_button);
        if (mEstimateFareButton != null)
            mEstimateFareButton.setOnClickListener(mAdvanceBookingFragment);
        // pickup
        mPickUpTextView = (TextView) mRootView
                .findViewById(R.id.advance_booking_pickup_address);
        // destination
        mDestinationTextView = (TextView) mRootView
                .findViewById(R.id.advance_booking_destination_address);
        // pickup location layout
        LinearLayout pickupLocationLayout = (LinearLayout) mRootView
                .findViewById(R.id.advance_booking_pickup_layout);
        if (pickupLocationLayout != null)
            pickupLocationLayout
                    .setOnClickListener(mAdvanceBookingFragment);
        // destination
        LinearLayout destinationLocationLayout = (LinearLayout) mRootView
                .findViewById(R.id.advance_booking_destination_layout);
        if (destinationLocationLayout != null)
            destinationLocationLayout
                    .setOnClickListener(mAdvanceBookingFragment);
        // image view
        mSelectedVehicleImage = (ImageView) mRootView
                .findViewById(R.id.advance_booking_selected_vehicle_image);
        // vehicle name
        mSelectedVehicleNameTextView = (TextView) mRootView
                .findViewById(R.id.advance_booking_selected_vehicle_text);
        // vehicle layout
        mVehicleOptionLayout = (RelativeLayout) mRootView
                .findViewById(R.id.advance_booking_vehicle_option_layout);
        // Opening the vehicle sheet here passes sendCall as true, which schedules a fresh request
        // for available vehicles one second later.
        if (mVehicleOptionLayout != null)
            mVehicleOptionLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    setVehicleLayout("show", true);
                }
            });
        // promo code layout and text
        mPromocodeLayout = (RelativeLayout) mRootView
                .findViewById(R.id.advance_booking_promocode_layout);
        mPromocodeCheckBox = (CheckBox) mRootView
                .findViewById(R.id.advance_booking_promocode_checkbox);
        mPromocodeEditText = (EditText) mRootView
                .findViewById(R.id.advance_booking_promocode_edittext);
        mPromocodeApplyButton = (TextView) mRootView
                .findViewById(R.id.advance_booking_promocode_apply_button);
        mPromoCodeProgressBar = (ProgressBar) mRootView
                .findViewById(R.id.advance_booking_promocode_progress);
        mPromocodeMsg = (TextView) mRootView.findViewById(R.id.advance_booking_promocode_msg);
        // The promo spinner starts hidden; processPromoCode shows it while a request is running.
        if (mPromoCodeProgressBar != null)
            mPromoCodeProgressBar.setVisibility(View.GONE);
        getfaremessage = (TextView) mRootView.findViewById(R.id.getfaremessage);

        airlineInfoLayout = (LinearLayout) mRootView.findViewById(R.id.airlineInfoLayout);
        airlineInfoCheckbox = (CheckBox) mRootView.findViewById(R.id.airlineInfo_checkbox);
        airlineDetaillayout = (LinearLayout) mRootView.findViewById(R.id.airlineDetaillayout);
        airlineNameLayout = (LinearLayout) mRootView.findViewById(R.id.airlineName_layout);
        airlineNamevalue = (TextView) mRootView.findViewById(R.id.airline_name_value);
        flightNumbervalue = (EditText) mRootView.findViewById(R.id.flightNumber_value);

        // for boolean of airport is true or false
        if (AdvanceBookingData.isCheckAirport()) {
            // The airline section appears only when AdvanceBookingData marks the trip as an
            // airport trip.
            airlineInfoLayout.setVisibility(View.VISIBLE);
        } else {
            airlineInfoLayout.setVisibility(View.GONE);
        }
        if (airlineInfoCheckbox != null) {
            // This listener is attached before the stored checkbox state is applied below.
            // Restoring a checked state therefore also runs it and shows the detail fields,
            // because CompoundButton calls the listener only when the state actually changes.
            // Unchecking clears the airline name and flight number and records the unchecked
            // state.
            airlineInfoCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                    if (airlineDetaillayout != null) {
                        // if ischecked true then details visible
                        if (ischecked) {
                            airlineDetaillayout.setVisibility(View.VISIBLE);
                            AdvanceBookingData.setCheckedBox(true);
                        } else {
                            airlineDetaillayout.setVisibility(View.GONE);
                            airlineNamevalue.setText("");
                            flightNumbervalue.setText("");
                            AdvanceBookingData.setCheckedBox(false);
                        }
                    }
                }
            });
        }
        // for checkbox value is true or false
        if (AdvanceBookingData.isCheckedBox()) {
            // Restores the airline section from AdvanceBookingData. onClick and the airline-name
            // click save into it before leaving this screen, so typed values survive the round
            // trip.
            airlineInfoCheckbox.setChecked(true);
            airlineDetaillayout.setVisibility(View.VISIBLE);
            if (AdvanceBookingData.getAirlineName() != null && !AdvanceBookingData.getAirlineName().equalsIgnoreCase("")) {
                airlineNamevalue.setText(AdvanceBookingData.getAirlineName());
            }
            if (AdvanceBookingData.getFlightNumber() != null && !AdvanceBookingData.getFlightNumber().equalsIgnoreCase("")) {
                flightNumbervalue.setText(AdvanceBookingData.getFlightNumber());
            }
        } else {
            airlineInfoCheckbox.setChecked(false);
            airlineDetaillayout.setVisibility(View.GONE);
        }
        // Saves the typed flight number first, because the view is rebuilt from AdvanceBookingData
        // on return from Airline_Detail_Activity. The extras tell that activity that the search is
        // for an airline during advance booking.
        airlineNameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AdvanceBookingData.setFlightNumber(flightNumbervalue.getText().toString());
                Intent intent = new Intent(getActivity(), Airline_Detail_Activity.class);
                intent.putExtra(AsterRideConstant.pageName, mScreenName);
                intent.putExtra("bookingType", "advanceBooking");
                intent.putExtra("searchType", "airline");
                getActivity().startActivity(intent);
            }
        });
        // Restores the last estimated fare. The fare message comes back only when one is stored
        // and its flag, set by progressGetEstimateFareResponse, is on.
        if (AdvanceBookingData.getFareAmount() != null && !AdvanceBookingData.getFareAmount().equalsIgnoreCase("")) {
            mEstimatedFare.setText(AdvanceBookingData.getFareAmount());
        }
        if (AdvanceBookingData.getFareMessage() != null && !AdvanceBookingData.getFareMessage().equalsIgnoreCase("") && AdvanceBookingData.isfareMessage()) {
            getfaremessage.setVisibility(View.VISIBLE);
            getfaremessage.setText(AdvanceBookingData.getFareMessage());
            getfaremessage.setTextColor(Color.parseColor("#3cb878"));
        }
        // Checking the box shows the promo row, focuses the field, raises the keyboard and enables
        // the field and Apply button. Unchecking hides the row, clears the message and the code,
        // and hides the keyboard. The input method manager is fetched lazily and kept in a field
        // for the other methods that hide the keyboard.
        if (mPromocodeCheckBox != null)
            mPromocodeCheckBox
                    .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(
                                CompoundButton buttonView, boolean isChecked) {
                            if (inputMethodManager == null) {
                                inputMethodManager = (InputMethodManager) ALTCommonUtils.currentActivity
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                            }

                            if (mPromocodeLayout != null)
                                if (isChecked) {
                                    mPromocodeLayout.setVisibility(View.VISIBLE);
                                    if (inputMethodManager != null)
                                        if (mPromocodeEditText != null) {
                                            mPromocodeEditText.requestFocus();
                                            inputMethodManager
                                                    .showSoftInput(
                                                            mPromocodeEditText,
                                                            InputMethodManager.SHOW_IMPLICIT);
                                        }
                                    if (mPromocodeApplyButton != null)
                                        mPromocodeApplyButton
                                                .setVisibility(View.VISIBLE);
                                    if (mPromocodeEditText != null)
                                        mPromocodeEditText.setEnabled(true);
                                } else {
                                    mPromocodeLayout.setVisibility(View.GONE);
                                    HandleViewsUtils.TextView_SetText(mPromocodeMsg, "");
                                    if (inputMethodManager != null) {
                                        if (mPromocodeEditText != null) {
                                            HandleViewsUtils.EditText_SetText(mPromocodeEditText, "");
                                            inputMethodManager.hideSoftInputFromWindow(mPromocodeEditText.getApplicationWindowToken(), 0);
                                        }
                                    }
                                }
                        }
                    });
        // Logs the tap and sends whatever text is in the field. processPromoCode rejects an empty
        // code by itself.
        if (mPromocodeApplyButton != null)
            mPromocodeApplyButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mPromocodeEditText != null) {
                        FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Advance_Booking",
                                "Apply promo code button clicked", "Advance_Booking");
                        processPromoCode(mPromocodeEditText.getText().toString());
                    }
                }
            });
        // setValues fills the form from stored data. When isDirectGetFare is set, the fare request
        // follows at once and uses the values that setValues has just filled in.
        setValues();
        if (isDirectGetFare)
            processGetFare();
    }

    // Fills the form from AdvanceBookingData and from the local vehicle table, and may start a
    // request for available vehicles. processCancelPreBookingOrder calls it again after it clears
    // the stored data, which puts the form back to its defaults.
    private void setValues() {
        VehicleDataHandler mVehicleDataHandler = new VehicleDataHandler(ALTCommonUtils.currentActivity);
        // The vehicle table is opened only long enough to read all rows into mVehicleList.
        // setOtherVehicleOptionLayoutLayout later uses that list as a fallback.
        mVehicleDataHandler.open();
        // get all vehicle from dataBase
        mVehicleList = mVehicleDataHandler.getAllComments();
        mVehicleDataHandler.close();
        // Vehicle priority is, in order: the type already stored for this booking, then the
        // preferred type when that option is on, then the first row of the table. A null
        // preference matches nothing, because equalsIgnoreCase(null) returns false.
        String preferedVehicle = null;
        if (AsterRideUtils
                .IsPreferedVehicleEnable(ALTCommonUtils.currentActivity)) {
            preferedVehicle = AsterRideUtils
                    .getPreferedVehicleType(ALTCommonUtils.currentActivity);
        }
        // vehicle chosen earlier in this booking
        if (AdvanceBookingData.getVehicleType() != null
                && !"".equals(AdvanceBookingData.getVehicleType())) {
            preferedVehicle = AdvanceBookingData.getVehicleType();
        }
        // search selected vehicle
        for (VehicleData vehicle : mVehicleList) {
            if (vehicle.getType().equalsIgnoreCase(preferedVehicle)) {
                mSelectedVehicle = vehicle;
                // The matched type is written back so that later requests read the same type the
                // form shows.
                AdvanceBookingData.setVehicleType(vehicle.getType());
                break;
            }
        }
        // Falls back to the first stored vehicle and records its type, so the fare and booking
        // checks find a vehicle. With an empty table nothing is selected and the vehicle image and
        // name stay as they were.
        if (mSelectedVehicle == null && mVehicleList != null
                && mVehicleList.size() > 0) {
            mSelectedVehicle = mVehicleList.get(0);
            AdvanceBookingData.setVehicleType(mVehicleList.get(0).getType());
        }
        if (mSelectedVehicle != null) {
            AsterRideUtils.setBitmapImage(mSelectedVehicleImage,
                    mSelectedVehicle.getNormalImage());
            HandleViewsUtils.TextView_SetText(mSelectedVehicleNameTextView,
                    mSelectedVehicle.getName());
        }
        // pickup
        if (AdvanceBookingData.getPickupPlace() != null
                && !"".equals(AdvanceBookingData.getPickupPlace())) {
            HandleViewsUtils.TextView_SetText(mPickUpTextView,
                    AdvanceBookingData.getPickupPlace());
            if (mPickUpTextView != null) {
                mPickUpTextView.setGravity(Gravity.LEFT);
            }
            // The check-vehicle flag makes this a one-time request: it is cleared before the call,
            // so a later rebuild with the same pickup does not repeat it. A direct fare request
            // skips it because processGetFare runs right after.
            if (AdvanceBookingData.isCheckVehicle() && !isDirectGetFare) {
                AdvanceBookingData.setCheckVehicle(false);
                ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
                processGetAvailableVehicle(AdvanceBookingData.getVehicleType());
            }
        } else {
            // pickup
            HandleViewsUtils.TextView_SetText(mPickUpTextView, "");
            // use current location as pickup
            ALTLocationClient mLocationClient = ALTLocationClient
                    .getInstance(ALTCommonUtils.currentActivity);
            // With no stored pickup, the device location becomes the pickup. getAddress is called
            // before CurrentLocationDetails is read. Only when that gives a non-empty address are
            // the pickup place, city, zip and state stored and vehicles requested; otherwise the
            // pickup field stays blank.
            Location mLocation = mLocationClient.getLocation(
                    ALTCommonUtils.currentActivity, true);
            if (mLocation != null) {
                AdvanceBookingData.setPickUplocation(mLocation);
                mLocationClient.getAddress(ALTCommonUtils.currentActivity,
                        false);
                // pickup
                if (CurrentLocationDetails.getCurrentAddress() != null
                        && !"".equals(CurrentLocationDetails
                        .getCurrentAddress())) {
                    AdvanceBookingData
                            .setPickupPlace(CurrentLocationDetails
                                    .getCurrentAddress());
                    AdvanceBookingData.setPickupCity(CurrentLocationDetails
                            .getCurrentCity());
                    AdvanceBookingData
                            .setPickUpZipcode(CurrentLocationDetails
                                    .getCurrentZipCode());
                    AdvanceBookingData.setPickupState(CurrentLocationDetails
                            .getCurrentState());
                    HandleViewsUtils.TextView_SetText(mPickUpTextView,
                            CurrentLocationDetails.getCurrentAddress());
                    // Unlike the stored-pickup branch above, this request is sent without first
                    // showing the loader.
                    processGetAvailableVehicle(AdvanceBookingData
                            .getVehicleType());
                }
            }
        }
        // destination
        if (AdvanceBookingData.getDestinationPlace() != null) {
            HandleViewsUtils.TextView_SetText(mDestinationTextView,
                    AdvanceBookingData.getDestinationPlace());

            if (mDestinationTextView != null) {
                if ("".equals(AdvanceBookingData.getDestinationPlace())) {
                    mDestinationTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                }
                else {
                    mDestinationTextView.setGravity(Gravity.LEFT);
                }
            }
        } else {
            if (mDestinationTextView != null) {
                mDestinationTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            }
        }
        // pickup time
        setPickUpTime();
        // coupon code
        if(CouponCodeData.isHasCouponApplied()) {

            // An applied coupon locks the promo section: the row is shown, the checkbox and Apply
            // button are hidden, the field is disabled, and the stored code and message are
            // displayed, with the message in Color.GREEN.
            if(mPromocodeLayout != null) {
                mPromocodeLayout.setVisibility(View.VISIBLE);
            }

            if(mPromocodeCheckBox != null) {
                mPromocodeCheckBox.setVisibility(View.GONE);
            }

            if(mPromocodeApplyButton != null) {
                mPromocodeApplyButton.setVisibility(View.GONE);
            }

            if(mPromocodeEditText != null) {
                mPromocodeEditText.setEnabled(false);
            }

            HandleViewsUtils.EditText_SetText(mPromocodeEditText, CouponCodeData.getCouponCode());
            HandleViewsUtils.TextView_SetText(mPromocodeMsg, CouponCodeData.getCouponMessage());

            if (mPromocodeMsg != null) {
                mPromocodeMsg.setTextColor(Color.GREEN);
            }
        } else {

            // Without a coupon only the checkbox is offered, and its listener opens the row.
            if(mPromocodeLayout != null) {
                mPromocodeLayout.setVisibility(View.GONE);
            }

            if(mPromocodeCheckBox != null) {
                mPromocodeCheckBox.setVisibility(View.VISIBLE);
            }
        }
    }

    // set pickup time
    private void setPickUpTime() {
        // pickup time
        String dateFormat = null;
        // Makes sure a pickup time exists: an empty stored value is replaced with the current
        // moment in the storage format and saved. The labels and the server time therefore always
        // get a value.
        if (AdvanceBookingData.getPickuptime() != null
                && !"".equals(AdvanceBookingData.getPickuptime())) {
            dateFormat = AdvanceBookingData.getPickuptime();
        } else {
            Calendar mCalendar = Calendar.getInstance();
            Date date = mCalendar.getTime();
            dateFormat = mPickUpTimeActualDateFormat.format(date);
            AdvanceBookingData.setPickuptime(dateFormat);
        }
        try {
            // Parsing the stored string back gives one Date that feeds three display formats and
            // the server format. A string that does not match the storage pattern throws
            // ParseException, which is printed and leaves the labels and the server time as they
            // were.
            Date pickupDate = mPickUpTimeActualDateFormat.parse(dateFormat);
            String mHour = mPickUpTimeFormat.format(pickupDate);
            String mPeriod = mPickUpTimePeriodViewFormat.format(pickupDate);
            String mDay = mPickUpDayFormat.format(pickupDate);
            if (mDay != null) {
                // The suffix comes from the two-digit day. A day beginning with "1" (10 to 19)
                // keeps "th"; otherwise the second digit gives "st", "nd" or "rd", and any other
                // digit keeps "th". For example, "22" becomes "22nd", "13" stays "13th", "03"
                // becomes "03rd" and "25" becomes "25th". The suffix is spliced in after the first
                // two characters.
                String prefix = "th";
                if (!mDay.substring(0, 1).equalsIgnoreCase("1")) {
                    if (mDay.substring(1, 2).equalsIgnoreCase("1"))
                        prefix = "st";
                    else if (mDay.substring(1, 2).equalsIgnoreCase("2"))
                        prefix = "nd";
                    else if (mDay.substring(1, 2).equalsIgnoreCase("3"))
                        prefix = "rd";
                }
                mDay = mDay.substring(0, 2) + prefix
                        + mDay.substring(2, mDay.length());
            }

            HandleViewsUtils.TextView_SetText(mPickupTimeTextView, mHour);
            HandleViewsUtils.TextView_SetText(mPickupTimePeriodTextView,
                    mPeriod);
            HandleViewsUtils.TextView_SetText(mPickupDayTextView, mDay);

            // The server receives a 24-hour form with the year first. For example, a stored time
            // ending 02:30 PM is sent as 14:30. This value, not the label text, is what the checks
            // in onClick and every fare and booking request read.
            DateFormat inputFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm");

            String pickUpTime = inputFormat.format(pickupDate);
            AdvanceBookingData.setPickuptimeServer(pickUpTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    // Checks and sends a promo code. Empty input brings up the validation dialog, and a missing
    // network brings up the network error. Otherwise the keyboard is hidden and, when a passenger
    // id is stored, the code is posted with that id. The Apply button stays hidden and the spinner
    // visible until processPromocodeResponse or onRequestFailure restores them.
    private void processPromoCode(String mPromoCode) {
        // hide key board
        if ("".equalsIgnoreCase(mPromoCode)) {
            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.REGISTER_VALIDATION_MSG,
                    "bradarix");
        } else if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
            if (ALTCommonUtils.currentActivity != null) {
                if (inputMethodManager == null) {
                    inputMethodManager = (InputMethodManager) ALTCommonUtils.currentActivity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                }
                if (inputMethodManager != null)
                    if (mPromocodeEditText != null) {
                        // Moving the cursor to the start before hiding the keyboard leaves the
                        // front of a long code in view.
                        mPromocodeEditText.setSelection(0);
                        inputMethodManager.hideSoftInputFromWindow(
                                mPromocodeEditText.getApplicationWindowToken(),
                                0);
                    }
            }
            // A missing or empty passenger id means the session cannot be used, so a logout dialog
            // that cannot be cancelled is shown and nothing is sent.
            if (!"".equalsIgnoreCase(AsterRideUtils
                    .getPassengerId(ALTCommonUtils.currentActivity))
                    && (AsterRideUtils
                    .getPassengerId(ALTCommonUtils.currentActivity) != null)) {
                ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
                Map<String, String> postParamMap = new HashMap<String, String>();
                postParamMap.put(
                        "passengerId",
                        AsterRideUtils
                                .getPassengerId(ALTCommonUtils.currentActivity));
                postParamMap.put("couponCode", mPromoCode);
                AsterRideUtils.executeRequest(
                        AsterRideConstant.URL.SETPROMO_CODE.getURL(),
                        postParamMap, mAdvanceBookingFragment);
                // The promo flag routes the reply to processPromocodeResponse. Clearing the other
                // flags stops an earlier request type from claiming this reply.
                isgetFareCall = false;
                isShowFareCall = false;
                isBookRIDECall = false;
                isPromoCodeCall = true;
                isgetAvailablreVehicle = false;
                if (mPromoCodeProgressBar != null)
                    mPromoCodeProgressBar.setVisibility(View.VISIBLE);
                if (mPromocodeApplyButton != null)
                    mPromocodeApplyButton.setVisibility(View.GONE);
            } else {
                LogoutDialog logoutDialog = new LogoutDialog(
                        ALTCommonUtils.currentActivity,
                        "Some internal problem please logout and login again",
                        true);
                logoutDialog.setCancelable(false);
                logoutDialog.show();
            }
        } else {
            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
                    ALTConstants.NETWORK_ERR_MSG, "bradarix");
        }
    }

    // Handles the promo reply by status. 1 accepts the code. 2 shows the server message in
    // Color.RED and brings back Apply. 3 passes the existing and new codes to a replace dialog. -1
    // and -2 show a logout dialog or a message. The spinner is hidden afterwards in every case,
    // including an unknown status. When the call comes from onRequestComplete, statuses -1 and -2
    // are already handled there.
    public void processPromocodeResponse(JSONObject jsonObj) {
        ALTProgressDialog.dismissLoader();
        JSONObject dataObj = jsonObj.optJSONObject("data");
        if (jsonObj.optString("status").equalsIgnoreCase("1")) {
            // The field is overwritten with the code in the form the server returns it.
            // CouponCodeData is then built from that text, the coupon id, the message and true.
            // The new object is not kept here; setValues and progressBookRide later read the
            // static CouponCodeData accessors.
            promocodeFare = jsonObj.optJSONObject("data").optString("couponCode");
            mPromocodeEditText.setText(promocodeFare);
            // Promo code response success
            if (mPromocodeEditText != null) {
                new CouponCodeData(mPromocodeEditText.getText().toString(),
                        dataObj.optString("couponId"),
                        dataObj.optString("message"), true);
                HandleViewsUtils.TextView_SetText(mPromocodeMsg,
                        dataObj.optString("message"));

                if (mPromocodeMsg != null) {
                    mPromocodeMsg.setTextColor(Color.parseColor("#3cb878"));
                }
                if (mPromocodeCheckBox != null)
                    mPromocodeCheckBox.setVisibility(View.GONE);
            }
            // Hiding Apply and disabling the field locks the accepted code. This is the same state
            // that setValues rebuilds when a coupon is marked as applied.
            if (mPromocodeApplyButton != null) {
                mPromocodeApplyButton
                    .setVisibility(View.GONE);
            }
            if (mPromocodeEditText != null)
                mPromocodeEditText.setEnabled(false);
            // A fare message left over from an earlier estimate is hidden once a coupon has been
            // accepted.
            if (getfaremessage.getVisibility() == View.VISIBLE) {
                getfaremessage.setVisibility(View.GONE);
            }
        } else if (jsonObj.optString("status").equalsIgnoreCase("-1")) {
            LogoutDialog logoutDialog = new LogoutDialog(
                    ALTCommonUtils.currentActivity, jsonObj
                    .optJSONObject("data").optString("message"),
                    false);
            logoutDialog.setCancelable(false);
            logoutDialog.show();
            if (mPromocodeApplyButton != null)
                mPromocodeApplyButton
                        .setVisibility(View.VISIBLE);
        } else if (jsonObj.optString("status").equalsIgnoreCase("-2")) {
            AsterRideUtils.showMessageDialog(
                    ALTCommonUtils.currentActivity,
                    jsonObj.optJSONObject("data").optString("message"), "");
            if (mPromocodeApplyButton != null)
                mPromocodeApplyButton
                        .setVisibility(View.VISIBLE);
        } else if (jsonObj.optString("status").equalsIgnoreCase("2")) {
            if (dataObj != null) {
                HandleViewsUtils.TextView_SetText(mPromocodeMsg,
                        dataObj.optString("message"));

                if (mPromocodeMsg != null) {
                    mPromocodeMsg.setTextColor(Color.RED);
                }
            }
            if (mPromocodeApplyButton != null)
                mPromocodeApplyButton
                        .setVisibility(View.VISIBLE);
        } else if (jsonObj.optString("status").equalsIgnoreCase("3")) {
            // Status 3 hands the message and both coupon codes to a dialog that has this fragment
            // as its target. Apply stays hidden on this path.
            AsterRideUtils.applyMessageIntentDialog(
                    ALTCommonUtils.currentActivity, jsonObj
                    .optJSONObject("data").optString("message"), jsonObj
                    .optJSONObject("data").optString("existingCouponCode"),
                    jsonObj.optJSONObject("data").optString("newCouponCode"),
                    mAdvanceBookingFragment);
        }
        if (mPromoCodeProgressBar != null)
            mPromoCodeProgressBar.setVisibility(View.GONE);
    }

    // Shows or hides the vehicle sheet. A type of "show", in any case, opens it, and any other
    // value hides it. sendCall matters only when showing, where it schedules a fresh request for
    // available vehicles.
    private void setVehicleLayout(String type, boolean sendCall) {
        if (mRootView == null)
            return;
        // Sizing runs only the first time. The sheet is pinned to the bottom at the screen height
        // divided by 1.8, so a 1920-pixel screen gives 1066, or at 500 when the screen size is
        // unknown. The keyboard is hidden on this first pass only.
        if (mVehicleLayout == null) {
            if (ALTCommonUtils.currentActivity != null) {
                if (inputMethodManager == null) {
                    inputMethodManager = (InputMethodManager) ALTCommonUtils.currentActivity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                }
                if (inputMethodManager != null)
                    if (mPromocodeEditText != null)
                        inputMethodManager
                                .hideSoftInputFromWindow(
                                        mPromocodeEditText
                                                .getApplicationWindowToken(),
                                        0);
            }
            mVehicleLayout = (LinearLayout) mRootView
                    .findViewById(R.id.advance_booking_vehiclelayout);

            Point screeneSizePoint = ALTDeviceUtils
                    .getScreenSize(ALTCommonUtils.currentActivity);
            int height = 500;
            if (screeneSizePoint != null) {
                height = (int) (screeneSizePoint.y / 1.8);
            }
            RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, height));
            mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mVehicleLayout.setLayoutParams(mLayoutParams);
        }
        // The dimmed background is looked up once. A tap on it is handled in onClick as a cancel
        // that restores the selected vehicle.
        if (mVehicleBgTransLayout == null) {
            mVehicleBgTransLayout = (LinearLayout) mRootView
                    .findViewById(R.id.advance_booking_vehiclelayout_trans);
            if (mVehicleBgTransLayout != null)
                mVehicleBgTransLayout.setOnClickListener(mAdvanceBookingFragment);
        }
        // The inflater is fetched once and shared with addVehicle and the substitute-vehicle
        // sheet.
        if (vehicleLayoutInflater == null)
            vehicleLayoutInflater = (LayoutInflater) ALTCommonUtils.currentActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if ("show".equalsIgnoreCase(type)) {
            if (mVehicleLayout != null && vehicleLayoutInflater != null) {
                // Old content is removed so that repeated opens do not stack layouts. The new
                // layout's content and progress containers are kept in fields, where addVehicle
                // fills the first and hides the second.
                mVehicleLayout.removeAllViews();
                // set Selected vehicle
                if (mSelectedVehicle != null)
                    mChoosedVehicle = mSelectedVehicle;
                mVehicleLayoutView = vehicleLayoutInflater.inflate(
                        R.layout.vehicle_selection_option_layout,
                        mVehicleLayout, false);
                if (mVehicleLayoutView != null) {
                    mVehicleContentLayout = (LinearLayout) mVehicleLayoutView
                            .findViewById(R.id.vehicle_layout_content);
                    mProgressLayout = (LinearLayout) mVehicleLayoutView.findViewById(R.id.vehicle_selection_loading_layout);
                    // The request starts one second after opening, on the UI thread, with a null
                    // type, so it carries no vehicleType parameter. The reply reaches addVehicle,
                    // which fills this sheet.
                    if (sendCall) {
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            public void run() {
                                if (ALTCommonUtils.currentActivity != null) {
                                    ALTCommonUtils.currentActivity
                                            .runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    processGetAvailableVehicle(null);
                                                }
                                            });
                                }
                            }
                        }, 1000);
                    }
                    Animation animation = AnimationUtils
                            .loadAnimation(
                                    ALTCommonUtils.currentActivity,
                                    R.anim.vehicle_slide_bottom_out);
                    animation.setStartOffset(0);
                    mVehicleLayout.startAnimation(animation);
                    mVehicleLayout.addView(mVehicleLayoutView);
                    // The sheet counts as open as soon as its layout is added, even before any
                    // vehicle rows arrive.
                    isVehicleShowing = true;
                    if (mVehicleBgTransLayout != null) {
                        Animation bgtransAnimation = AnimationUtils
                                .loadAnimation(ALTCommonUtils.currentActivity,
                                        R.anim.fade_in);
                        bgtransAnimation.setStartOffset(0);
                        mVehicleBgTransLayout
                                .startAnimation(bgtransAnimation);

                        mVehicleBgTransLayout
                                .setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // Both animations start now, but the views are hidden and removed only after
            // config_vehicle_animtime milliseconds so that the slide can play; the timer then
            // cancels itself. Without a current activity the content is removed at once.
            if (mVehicleLayout != null) {
                if (mVehicleBgTransLayout != null) {
                    Animation bgtransAnimation = AnimationUtils
                            .loadAnimation(ALTCommonUtils.currentActivity,
                                    R.anim.fade_out);
                    bgtransAnimation.setStartOffset(0);
                    mVehicleBgTransLayout.startAnimation(bgtransAnimation);
                }

                Animation animation = AnimationUtils.loadAnimation(
                        ALTCommonUtils.currentActivity,
                        R.anim.vehicle_slide_bottom_in);
                animation.setStartOffset(0);
                mVehicleLayout.startAnimation(animation);
                if (ALTCommonUtils.currentActivity != null) {
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            ALTCommonUtils.currentActivity
                                    .runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mVehicleBgTransLayout != null)
                                                mVehicleBgTransLayout
                                                        .setVisibility(View.GONE);
                                            if (mVehicleLayout != null)
                                                mVehicleLayout
                                                        .removeAllViews();
                                            if (timer != null) {
                                                timer.cancel();
                                                timer.purge();
                                            }
                                        }
                                    });
                        }
                    },
                            getResources().getInteger(
                                    R.integer.config_vehicle_animtime));
                } else
                    mVehicleLayout.removeAllViews();
            }
            // The open flag is cleared at once, before the delayed removal finishes.
            isVehicleShowing = false;
        }
    }

    // Requests the vehicle types that are available at the pickup. Both a pickup place and a
    // pickup location are needed. If either is missing, or if there is no network, the loader is
    // dismissed, the sheet is closed and a message is shown.
    private void processGetAvailableVehicle(String vehicleType) {
        if (AdvanceBookingData.getPickupPlace() != null
                && !"".equals(AdvanceBookingData.getPickupPlace())
                && AdvanceBookingData.getPickUplocation() != null) {
            if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
                Map<String, String> postParamMap = new HashMap<String, String>();
                postParamMap.put("passengerId",
                        AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
                postParamMap.put(
                        "pLatLng",
                        AdvanceBookingData.getPickUplocation().getLatitude()
                                + ","
                                + AdvanceBookingData.getPickUplocation()
                                .getLongitude());
                postParamMap.put("from", AdvanceBookingData.getPickupPlace());
                // The argument only decides whether a vehicleType parameter is sent; the value
                // sent is the stored AdvanceBookingData type, not the argument.
                if (vehicleType != null && !"".equals(vehicleType)) {

                    postParamMap.put("vehicleType",
                            AdvanceBookingData.getVehicleType());
                }
                postParamMap.put("appType", "1");
                // The zip code is added only when one is stored, so the server may receive the
                // pickup without it.
                if (AdvanceBookingData.getPickUpZipcode() != null
                        && !"".equals(AdvanceBookingData.getPickUpZipcode())) {

                    postParamMap.put("fromZipcode",
                            AdvanceBookingData.getPickUpZipcode());
                }
                // Only the available-vehicle flag is set, so processGetAvailableVehicleResponse
                // receives the reply.
                isgetFareCall = false;
                isShowFareCall = false;
                isBookRIDECall = false;
                isPromoCodeCall = false;
                isgetAvailablreVehicle = true;
                AsterRideUtils.executeRequest(AsterRideConstant.URL.GET_AVAILABLE_VEHICLE.getURL(),
                        postParamMap, mAdvanceBookingFragment);
            } else {
                ALTProgressDialog.dismissLoader();
                setVehicleLayout("hide", false);
                AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
                        ALTConstants.NETWORK_ERR_MSG, "bradarix");
            }
        } else {
            ALTProgressDialog.dismissLoader();
            setVehicleLayout("hide", false);
            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
                    ALTConstants.BOOK_FARE_PICKUP_VALIDATION, "bradarix");
        }
    }

    // Handles clicks on every view that has this fragment as its listener; the vehicle, airline
    // and promo controls use their own anonymous listeners.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Booking needs a connected GPS; otherwise a location connection is started with true
            // and nothing is sent. The fields are checked in the order pickup, destination, server
            // pickup time, vehicle, and the first empty one picks the validation dialog. The
            // booking request itself is sent from the fare reply, not from here.
            case R.id.advance_booking_book_button:
                // book ride
                FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Advance_Booking", "Book button clicked", "Advance_Booking");
                if (ALTLocationClient.isGPSConnected()) {
                    if (AdvanceBookingData.getPickupPlace() != null
                            && !"".equals(AdvanceBookingData.getPickupPlace())) {
                        if (AdvanceBookingData.getDestinationPlace() != null
                                && !""
                                .equals(AdvanceBookingData
                                        .getDestinationPlace())) {
                            if (AdvanceBookingData.getPickuptimeServer() != null
                                    && !"".equals(AdvanceBookingData
                                    .getPickuptimeServer())) {
                                if (AdvanceBookingData.getVehicleType() != null
                                        && !"".equals(AdvanceBookingData
                                        .getVehicleType())) {
                                    FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Advance_Booking", "execute process book ride", "Advance_Booking");
                                    processGetFare();
                                } else {
                                    AsterRideUtils
                                            .showMessageDialog(
                                                    ALTCommonUtils.currentActivity,
                                                    ALTConstants.ADVANCE_BOOKING_FLOW_VEHICLE_VALIDATTION,
                                                    mScreenName);
                                }
                            } else {
                                AsterRideUtils
                                        .showMessageDialog(
                                                ALTCommonUtils.currentActivity,
                                                ALTConstants.ADVANCE_BOOKING_FLOW_PICKUP_TIME_VALIDATTION,
                                                mScreenName);
                            }
                        } else {
                            AsterRideUtils
                                    .showMessageDialog(
                                            ALTCommonUtils.currentActivity,
                                            ALTConstants.ADVANCE_BOOKING_FLOW_DESTINATION_VALIDATTION,
                                            mScreenName);

                        }
                    } else {
                        AsterRideUtils
                                .showMessageDialog(
                                        ALTCommonUtils.currentActivity,
                                        ALTConstants.ADVANCE_BOOKING_FLOW_PICKUP_LOCATION_VALIDATTION,
                                        mScreenName);
                    }
                } else {
                    // Without GPS only the connection attempt runs, and the user has to tap Book
                    // again once it is connected.
                    ALTLocationClient mLocationClient = ALTLocationClient
                            .getInstance(ALTCommonUtils.currentActivity);
                    if (mLocationClient != null) {
                        mLocationClient.startConnect(ALTCommonUtils.currentActivity, true);
                    }
                }
                break;
            case R.id.advance_booking_close:

                FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Advance_Booking", "Close button to close available vehicle view", "Advance_Booking");
                // Closes the substitute-vehicle sheet. An empty message and a null array always
                // take the hide branch.
                setOtherVehicleOptionLayoutLayout("hide", null, "");
                break;
            case R.id.advance_booking_destination_layout:
                // The airline entries are saved before the search screen opens, because this view
                // is rebuilt from AdvanceBookingData on return. The pickup case below does not
                // save them.
                AdvanceBookingData.setFlightNumber(flightNumbervalue.getText().toString());
                AdvanceBookingData.setAirlineName(airlineNamevalue.getText().toString());
                FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Advance_Booking", "choose destination clicked", "Advance_Booking");
                // open search screen for dest
                AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
                        ScreenForwordUtils.SearchScreen(mScreenName,
                                "advanceBooking", "destination"), 7);
                break;
            // Runs the same four field checks as Book but does not need GPS, and asks only for an
            // estimate, which does not lead to a booking.
            case R.id.advance_booking_get_fare_button:
                FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Advance_Booking", "Calculate fare button clicked", "Advance_Booking");
                if (AdvanceBookingData.getPickupPlace() != null
                        && !"".equals(AdvanceBookingData.getPickupPlace())) {
                    if (AdvanceBookingData.getDestinationPlace() != null
                            && !"".equals(AdvanceBookingData
                            .getDestinationPlace())) {
                        if (AdvanceBookingData.getPickuptimeServer() != null
                                && !"".equals(AdvanceBookingData
                                .getPickuptimeServer())) {
                            if (AdvanceBookingData.getVehicleType() != null
                                    && !"".equals(AdvanceBookingData
                                    .getVehicleType())) {
                                // process estimate fare
                                processEstimateFare();
                            } else {
                                AsterRideUtils
                                        .showMessageDialog(
                                                ALTCommonUtils.currentActivity,
                                                ALTConstants.ADVANCE_BOOKING_FLOW_VEHICLE_VALIDATTION,
                                                mScreenName);
                            }
                        } else {
                            AsterRideUtils
                                    .showMessageDialog(
                                            ALTCommonUtils.currentActivity,
                                            ALTConstants.ADVANCE_BOOKING_FLOW_PICKUP_TIME_VALIDATTION,
                                            mScreenName);
                        }
                    } else {
                        AsterRideUtils
                                .showMessageDialog(
                                        ALTCommonUtils.currentActivity,
                                        ALTConstants.ADVANCE_BOOKING_FLOW_DESTINATION_VALIDATTION,
                                        mScreenName);
                    }
                } else {
                    AsterRideUtils
                            .showMessageDialog(
                                    ALTCommonUtils.currentActivity,
                                    ALTConstants.ADVANCE_BOOKING_FLOW_PICKUP_LOCATION_VALIDATTION,
                                    mScreenName);
                }
                break;
            case R.id.advance_booking_pickup_layout:
                FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Advance_Booking", "choose Pickup location option clicked", "Advance_Booking");
                // open search screen for pick up
                AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
                        ScreenForwordUtils.SearchScreen(mScreenName,
                                "advanceBooking", "pickup"), 7);
                break;
            case R.id.advance_booking_pickup_time_option_layout:
                // open dialog for pick up time
                FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Advance_Booking", "Choose pickup time option clicked", "Advance_Booking");
                // Only the date picker opens here; onDateSet then opens the time picker.
                dateAndTimePicker();
                break;
            case R.id.advance_booking_vehiclelayout_trans:
                // close vehicle selection
                FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Advance_Booking", "Hide Vehicle view", "Advance_Booking");
                // Tapping outside the sheet drops any highlighted row and keeps the vehicle shown
                // on the form.
                mChoosedVehicle = mSelectedVehicle;
                setVehicleLayout("hide", false);
                break;
            case R.id.home_screen_menu_toggle_image:
                FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Advance_Booking", "Back button clicked", "Advance_Booking");
                AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
                        ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME), 1);
                break;
            // Cancelling from the substitute-vehicle sheet asks for confirmation through a warning
            // dialog before anything else happens.
            case R.id.instaride_prebooking_vehicle_cancel_button:
                FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Advance_Booking", "Booking vehicle selection view cancel button clicked", "Advance_Booking");
                AsterRideUtils.showCancelBookingWarningDialog(ALTCommonUtils.currentActivity, mScreenName, null, ALTConstants.CANCEL_BOOKING_WARNING_MESSAGE, "Cancel Booking", null);
                break;
            default:
                break;
        }
    }


    // dateAndTimePicker dialog open method
    public void dateAndTimePicker() {
        // Opens the date picker at the stored pickup time. Any exception, such as a stored time
        // that fails to parse, is caught and ignored, and no picker appears.
        try {
            Date pickupDate = mPickUpTimeActualDateFormat
                    .parse(AdvanceBookingData.getPickuptime());
            if (pickupDate != null)
                mPickerPickUpTime.setTime(pickupDate);
            else
                mPickerPickUpTime = Calendar.getInstance();

            int year = mPickerPickUpTime.get(Calendar.YEAR);
            int month = mPickerPickUpTime.get(Calendar.MONTH);
            int day = mPickerPickUpTime.get(Calendar.DATE);

            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, year, month, day);
            // Only the year of the stored pickup time and the following year can be chosen.
            datePickerDialog.setYearRange(mPickerPickUpTime.get(Calendar.YEAR), mPickerPickUpTime.get(Calendar.YEAR) + 1);
            datePickerDialog.vibrate(false);
            datePickerDialog.setAccentColor("#7BC143");
            FragmentManager fm = getActivity().getFragmentManager();
            datePickerDialog.show(fm, "datepicker");
            // The dialog is looked up by its tag right after show and given this fragment as its
            // listener again. If the lookup returns null, the listener passed to newInstance is
            // still set.
            DatePickerDialog dpd = (DatePickerDialog) datePickerDialog.getFragmentManager()
                    .findFragmentByTag("datepicker");

            if (dpd != null) {
                dpd.setOnDateSetListener(this);
            }
        } catch (Exception e) {
        }
    }

    // Completes the picker flow. The hour and minute are set on the calendar that onDateSet has
    // already moved to the chosen date; seconds are not changed.
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute,
                          int second) {
        try {
            mPickerPickUpTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mPickerPickUpTime.set(Calendar.MINUTE, minute);
            Date date = mPickerPickUpTime.getTime();

            // pickup must be at least two minutes ahead
            long time = System.currentTimeMillis()
                    + TimeUnit.MINUTES.toMillis(2L);
            if (date.getTime() > time) {
                String pickupdateFormat = mPickUpTimeActualDateFormat
                        .format(date);
                AdvanceBookingData.setPickuptime(pickupdateFormat);
                setPickUpTime();
            } else {
                AsterRideUtils.showMessageDialog(
                        ALTCommonUtils.currentActivity, "Invalid Time", "bradarix");
            }
        } catch (Exception e) {
            ALTLog.d("CalenderPickup Exception", e.getMessage());
        }
    }

    /**
     * Method used to add vehicle to vehicle selection layout
     *
     * @param vehicleArray
     */
    private void addVehicle(JSONArray vehicleArray, String message) {
        // open vehicle view when there is a message
        if (message != null && !"".equals(message)) {
            // A non-empty message opens the sheet without a new request, so the message is visible
            // even when the user did not open the sheet.
            setVehicleLayout("show", false);
        }
        // When there is no content container yet but the sheet and its layout view exist, a new
        // layout is inflated only to get one. That new layout is not added to the sheet here.
        if (mVehicleContentLayout == null && mVehicleLayout != null
                && mVehicleLayoutView != null && vehicleLayoutInflater != null) {
            mVehicleLayoutView = vehicleLayoutInflater.inflate(
                    R.layout.vehicle_selection_option_layout,
                    mVehicleLayout, false);
            if (mVehicleLayoutView != null) {
                mVehicleContentLayout = (LinearLayout) mVehicleLayoutView
                        .findViewById(R.id.vehicle_layout_content);
            }
        }
        if (mVehicleLayoutView != null) {
            if (message != null && !"".equals(message)) {
                // The sheet-level message appears only when there is one; an empty message leaves
                // the message view as it is.
                TextView mMessageText = (TextView) mVehicleLayoutView.findViewById(R.id.vehicle_selection_option_layout_message);
                HandleViewsUtils.TextView_SetVisibility(mMessageText, View.VISIBLE);
                HandleViewsUtils.TextView_SetText(mMessageText, message);
            }
        }
        VehicleDataHandler mVehicleDataHandler = new VehicleDataHandler(
                ALTCommonUtils.currentActivity);
        // Rows are built only when a content container exists. The handler is opened here for the
        // lookups and the fallback list.
        if (mVehicleContentLayout != null && mVehicleDataHandler != null) {
            mVehicleDataHandler.open();
            ArrayList<VehicleData> mVehicleList = new ArrayList<VehicleData>();
            if (vehicleArray != null && vehicleArray.length() > 0) {
                VehicleData mFirstVehicle = null;
                boolean isAvailableVehicle = false;
                // Each returned type is looked up in the local table, and types it does not hold
                // are dropped. Rows keep the server's order. A per-vehicle message from the server
                // is stored on the VehicleData object, which the row later shows.
                for (int i = 0; i < vehicleArray.length(); i++) {
                    JSONObject vehicleObj = vehicleArray.optJSONObject(i);
                    if (vehicleObj != null) {
                        VehicleData vehicle = mVehicleDataHandler.findVehicle(vehicleObj.optString("vehicleType"));
                        if (vehicle != null) {
                            if (i == 0) {
                                mFirstVehicle = vehicle;
                            }
                            if (vehicle.getType() != null &&
                                    vehicle.getType().equals(AdvanceBookingData.getVehicleType())) {
                                if (!isAvailableVehicle)
                                    isAvailableVehicle = true;
                            }
                            if (!"".equals(vehicleObj.optString("message"))) {
                                vehicle.setMessage(vehicleObj.optString("message"));
                            }
                            mVehicleList.add(vehicle);
                        }
                    }
                }
                // If the stored type is not among the returned vehicles, the vehicle at index 0
                // becomes the selection and the form shows it, provided that vehicle was found in
                // the table. For example, a stored type X with returned types Y and Z switches the
                // booking to Y.
                if (!isAvailableVehicle && mFirstVehicle != null) {
                    mSelectedVehicle = mFirstVehicle;
                    AdvanceBookingData.setVehicleType(mFirstVehicle.getType());
                    if (mSelectedVehicle != null) {
                        AsterRideUtils.setBitmapImage(mSelectedVehicleImage,
                                mSelectedVehicle.getNormalImage());
                        HandleViewsUtils.TextView_SetText(mSelectedVehicleNameTextView,
                                mSelectedVehicle.getName());
                    }
                }
            }
            // An empty result, which includes the empty array passed for failed or unsuccessful
            // replies, falls back to every stored vehicle whose mode is "0" or "1".
            if (mVehicleList != null && mVehicleList.size() <= 0) {
                List<VehicleData> vehiclelist = mVehicleDataHandler
                        .getAllComments();
                for (VehicleData vehicle : vehiclelist) {
                    if (vehicle.getMode().equals("0")
                            || vehicle.getMode().equals("1"))
                        mVehicleList.add(vehicle);
                }
            }
            if (mVehicleList != null && mVehicleList.size() > 0) {
                // add vehicle to Layout
                for (final VehicleData vehicle : mVehicleList) {
                    final View mVehicleContentLayoutView = vehicleLayoutInflater
                            .inflate(R.layout.vehicle_row,
                                    mVehicleContentLayout, false);
                    // The row whose type matches the stored type becomes both the selected and the
                    // chosen vehicle. It is then highlighted with its active image, its marker and
                    // the highlight colour; the other rows get their selection image and no
                    // marker.
                    if (AdvanceBookingData.getVehicleType() != null && !"".equals(AdvanceBookingData.getVehicleType()) && vehicle.getType().equalsIgnoreCase(AdvanceBookingData.getVehicleType())) {
                        mSelectedVehicle = vehicle;
                        mChoosedVehicle = vehicle;
                    }
                    final ImageView mVehicleImage = (ImageView) mVehicleContentLayoutView
                            .findViewById(R.id.vehicle_row_image);
                    final TextView mVehicleName = (TextView) mVehicleContentLayoutView
                            .findViewById(R.id.vehicle_row_name);
                    HandleViewsUtils.TextView_SetText(mVehicleName,
                            vehicle.getName());
                    final ImageView mMarkerImage = (ImageView) mVehicleContentLayoutView
                            .findViewById(R.id.vehicle_row_selection_icon);
                    // get vehicle with same type
                    if (mChoosedVehicle != null
                            && mChoosedVehicle.getType().equalsIgnoreCase(
                            vehicle.getType())) {
                        mMarkerImage.setVisibility(View.VISIBLE);
                        mVehicleView = mVehicleContentLayoutView;
                        // update critria
                        AdvanceBookingData.setVehicleType(mChoosedVehicle
                                .getType());
                        AsterRideUtils.setBitmapImage(mVehicleImage,
                                vehicle.getActiveImage());
                        if (mVehicleName != null)
                            mVehicleName.setTextColor(Color
                                    .parseColor("#7BC143"));
                    } else {
                        mMarkerImage.setVisibility(View.GONE);
                        AsterRideUtils.setBitmapImage(mVehicleImage,
                                vehicle.getSelectionImage());
                    }
                    // A server message for a single vehicle is shown under that vehicle's row.
                    if (vehicle.getMessage() != null && !"".equals(vehicle.getMessage())) {
                        TextView mMessageView = (TextView) mVehicleContentLayoutView.findViewById(R.id.vehicle_row_message);
                        if (mMessageView != null) {
                            mMessageView.setVisibility(View.VISIBLE);
                            HandleViewsUtils.TextView_SetText(mMessageView, vehicle.getMessage());
                        }
                    }
                    // A row click highlights this row and resets the old row's name colour, image
                    // and marker. It then makes this vehicle both chosen and selected, updates the
                    // form and the stored type, and closes the sheet. The old row's image is reset
                    // from mChoosedVehicle before that field is reassigned, which is why the order
                    // matters.
                    mVehicleContentLayoutView
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mMarkerImage != null) {
                                        mMarkerImage.setVisibility(View.VISIBLE);
                                    }
                                    if (mVehicleView != null
                                            && mVehicleView != mVehicleContentLayoutView) {
                                        ImageView mLastSelectedMarkerImage = (ImageView) mVehicleView
                                                .findViewById(R.id.vehicle_row_selection_icon);
                                        ImageView mLastVehicleImage = (ImageView) mVehicleView
                                                .findViewById(R.id.vehicle_row_image);
                                        TextView mLastVehicleName = (TextView) mVehicleView
                                                .findViewById(R.id.vehicle_row_name);
                                        if (mLastVehicleName != null)
                                            mLastVehicleName.setTextColor(getResources().getColor(R.color.profile_text_color));
                                        if (mLastVehicleImage != null
                                                && mChoosedVehicle != null) {
                                            AsterRideUtils.setBitmapImage(
                                                    mLastVehicleImage,
                                                    mChoosedVehicle.getSelectionImage());
                                        }
                                        if (mLastSelectedMarkerImage != null)
                                            mLastSelectedMarkerImage
                                                    .setVisibility(View.GONE);
                                    }
                                    mVehicleView = mVehicleContentLayoutView;
                                    mChoosedVehicle = vehicle;
                                    AsterRideUtils
                                            .setBitmapImage(mVehicleImage,
                                                    vehicle.getActiveImage());
                                    if (mVehicleName != null)
                                        mVehicleName.setTextColor(Color
                                                .parseColor("#7BC143"));

                                    mSelectedVehicle = mChoosedVehicle;
                                    if (mSelectedVehicle != null) {
                                        AsterRideUtils.setBitmapImage(
                                                mSelectedVehicleImage,
                                                mSelectedVehicle
                                                        .getNormalImage());
                                        HandleViewsUtils
                                                .TextView_SetText(
                                                        mSelectedVehicleNameTextView,
                                                        mSelectedVehicle
                                                                .getName());
                                        AdvanceBookingData
                                                .setVehicleType(mSelectedVehicle
                                                        .getType());
                                    }
                                    setVehicleLayout("hide", false);
                                }
                            });
                    mVehicleContentLayout.addView(mVehicleContentLayoutView);
                }
            }
        }

        // The loading view may not have been found when the sheet opened, so it is looked up again
        // here before it is hidden.
        if (mProgressLayout == null) {
            if (mVehicleLayoutView == null && vehicleLayoutInflater != null && mVehicleLayout != null)
                mVehicleLayoutView = vehicleLayoutInflater.inflate(R.layout.vehicle_selection_option_layout,
                        mVehicleLayout, false);
            if (mVehicleLayoutView != null)
                mProgressLayout = (LinearLayout) mVehicleLayoutView.findViewById(R.id.vehicle_selection_loading_layout);
        }

        if (mProgressLayout != null)
            mProgressLayout.setVisibility(View.GONE);
    }

    // Opens the time picker and then writes the chosen date into the calendar. The calendar is
    // first reset from the stored pickup time, so its hour and minute seed the time picker. Only
    // afterwards are the new year, month and day written, and onTimeSet combines them with the
    // picked time. The month is set with Calendar.MONTH, the same field that seeded the date
    // picker. Errors are caught and ignored.
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year,
                          int month, int day) {
        try {
            Date pickupDate = mPickUpTimeActualDateFormat
                    .parse(AdvanceBookingData.getPickuptime());
            if (pickupDate != null)
                mPickerPickUpTime.setTime(pickupDate);
            else
                mPickerPickUpTime = Calendar.getInstance();

            int hour = mPickerPickUpTime.get(Calendar.HOUR_OF_DAY);
            int minute = mPickerPickUpTime.get(Calendar.MINUTE);
            int second = mPickerPickUpTime.get(Calendar.SECOND);
            TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                    this, hour, minute, second, false);
            timePickerDialog.vibrate(false);
            timePickerDialog.setAccentColor("#7BC143");
            FragmentManager fm = getActivity().getFragmentManager();
            timePickerDialog.show(fm, "timepicker");
            TimePickerDialog tpd = (TimePickerDialog) timePickerDialog
                    .getFragmentManager().findFragmentByTag("timepicker");
            if (tpd != null) {
                tpd.setOnTimeSetListener(this);
            }

            mPickerPickUpTime.set(Calendar.MONTH, month);
            mPickerPickUpTime.set(Calendar.DATE, day);
            mPickerPickUpTime.set(Calendar.YEAR, year);
        } catch (Exception e) {
        }
    }

    // First step of a booking. It does nothing when pickup, destination, server pickup time or
    // vehicle is empty. It refreshes the address, then needs a current location and a network. A
    // checked promo box needs a code, and a checked airline box needs both a name and a flight
    // number. The fare request is sent with checkCard set to true, and progressGetFareResponse
    // goes on to progressBookRide on success.
    public void processGetFare() {
        if (AdvanceBookingData.getPickupPlace() != null
                && !"".equals(AdvanceBookingData.getPickupPlace())
                && AdvanceBookingData.getDestinationPlace() != null
                && !"".equals(AdvanceBookingData.getDestinationPlace())
                && AdvanceBookingData.getPickuptimeServer() != null
                && !"".equals(AdvanceBookingData.getPickuptimeServer())
                && AdvanceBookingData.getVehicleType() != null
                && !"".equals(AdvanceBookingData.getVehicleType())) {
            ALTLocationClient mLocationClient = ALTLocationClient
                    .getInstance(ALTCommonUtils.currentActivity);
            mLocationClient.getAddress(ALTCommonUtils.currentActivity, false);
            // currentLocation null check
            if (CurrentLocationDetails.getCurrentLocation() != null) {
                if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
                    // These statics keep the airline values for progressBookRide, which runs later
                    // from the fare reply and cannot read the instance fields directly.
                    airlineNameRequest = airlineNamevalue.getText().toString();
                    flightNumberRequest = flightNumbervalue.getText().toString();
                    if (mPromocodeCheckBox.isChecked() && mPromocodeEditText.getText().toString().equalsIgnoreCase("")) {
                        AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
                                "Please enter the promocode", "bradarix");
                    } else if (airlineInfoCheckbox.isChecked() && (airlineNameRequest.equalsIgnoreCase("") || flightNumberRequest.equalsIgnoreCase(""))) {
                        // The dialog names what is missing. For example, a flight number with no
                        // airline name gives "Please choose the airline name", and both empty
                        // gives the general airline message.
                        if (airlineNameRequest.equalsIgnoreCase("") && flightNumberRequest.equalsIgnoreCase("")) {
                            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
                                    "Please enter the airline information", "bradarix");
                        } else if (airlineNameRequest.equalsIgnoreCase("")) {
                            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
                                    "Please choose the airline name", "bradarix");
                        } else {
                            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
                                    "Please enter the flight number", "bradarix");
                        }
                    } else {
                        // Values that pass the checks are stored, so a rebuilt view shows them
                        // again.
                        AdvanceBookingData.setFlightNumber(flightNumberRequest);
                        AdvanceBookingData.setAirlineName(airlineNameRequest);
                        Map<String, String> postParamMap = new HashMap<String, String>();
                        postParamMap.put("passengerId", AsterRideUtils
                                .getPassengerId(ALTCommonUtils.currentActivity));
                        postParamMap.put("customerId", AsterRideUtils
                                .getCustomerId(ALTCommonUtils.currentActivity));
                        postParamMap.put("from",
                                AdvanceBookingData.getPickupPlace());
                        postParamMap.put("to",
                                AdvanceBookingData.getDestinationPlace());
                        postParamMap.put("pickupTime",
                                AdvanceBookingData.getPickuptimeServer());
                        // Zip codes are always put into the map, even when they are null or empty;
                        // unlike the vehicle request, there is no check.
                        postParamMap.put("fromZipcode", AdvanceBookingData.getPickUpZipcode());
                        postParamMap.put("toZipcode", AdvanceBookingData.getDestinationZipcode());
                        postParamMap.put("vehicleType",
                                AdvanceBookingData.getVehicleType());
                        if (AdvanceBookingData.getPickUplocation() != null)
                            postParamMap.put("pLatLng",
                                    AdvanceBookingData.getPickUplocation().getLatitude() + "," + AdvanceBookingData.getPickUplocation().getLongitude());
                        postParamMap.put("appType", "1");
                        if (CurrentLocationDetails.getCurrentLocation() != null)
                            postParamMap.put("cLatLng", CurrentLocationDetails.getCurrentLocation().getLatitude() + "," + CurrentLocationDetails.getCurrentLocation().getLongitude());
                        if (CurrentLocationDetails.getCurrentCity() != null)
                            postParamMap.put("cCity", CurrentLocationDetails.getCurrentCity());
                        if (CurrentLocationDetails.getCurrentState() != null)
                            postParamMap.put("cState", CurrentLocationDetails.getCurrentState());
                        if (CurrentLocationDetails.getCurrentZipCode() != null)
                            postParamMap.put("cZipcode", CurrentLocationDetails.getCurrentZipCode());
                        // The flags are set through the static instance, which is this object when
                        // the call comes from this fragment's own views.
                        mAdvanceBookingFragment.isgetFareCall = true;
                        mAdvanceBookingFragment.isShowFareCall = false;
                        mAdvanceBookingFragment.isBookRIDECall = false;
                        mAdvanceBookingFragment.isPromoCodeCall = false;
                        mAdvanceBookingFragment.isgetAvailablreVehicle = false;
                        postParamMap.put("checkCard", "true");
                        postParamMap.put("paymentProviderType", AsterRideUtils.getCardProviderType(ALTCommonUtils.currentActivity));
                        ALTProgressDialog
                                .showLoader(ALTCommonUtils.currentActivity);
                        // Clearing the direct flag here keeps a later rebuild of the view from
                        // sending the fare request again.
                        isDirectGetFare = false;
                        AsterRideUtils.executeRequest(
                                AsterRideConstant.URL.GET_FARE.getURL(),
                                postParamMap, mAdvanceBookingFragment);
                    }
                } else {
                    AsterRideUtils.showMessageDialog(
                            ALTCommonUtils.currentActivity,
                            ALTConstants.NETWORK_ERR_MSG, "bradarix");
                }

            } else {
                // Without a current location the request is not sent, and a Book Ride dialog asks
                // the user to check GPS.
                AsterRideUtils.showMessageDialog(
                        ALTCommonUtils.currentActivity,
                        "Sorry we cant find your current location please check your gps connection and come back.",
                        "Book Ride");
            }

        }
    }

    // Sends an estimate-only fare request with the same four required fields as processGetFare,
    // but with no location, airline or card checks. It sets only the estimate flag, so the reply
    // goes to progressGetEstimateFareResponse and no booking follows.
    private void processEstimateFare() {
        if (AdvanceBookingData.getPickupPlace() != null
                && !"".equals(AdvanceBookingData.getPickupPlace())
                && AdvanceBookingData.getDestinationPlace() != null
                && !"".equals(AdvanceBookingData.getDestinationPlace())
                && AdvanceBookingData.getPickuptimeServer() != null
                && !"".equals(AdvanceBookingData.getPickuptimeServer())
                && AdvanceBookingData.getVehicleType() != null
                && !"".equals(AdvanceBookingData.getVehicleType())) {
            if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
                // A checked promo box with an empty field stops the request, the same rule that
                // processGetFare applies.
                if (mPromocodeCheckBox.isChecked() && mPromocodeEditText.getText().toString().equalsIgnoreCase("")) {
                    AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
                            "Please enter the promocode", "bradarix");
                } else {
                    ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
                    Map<String, String> postParamMap = new HashMap<String, String>();
                    postParamMap.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
                    postParamMap.put("customerId", AsterRideUtils.getCustomerId(ALTCommonUtils.currentActivity));
                    postParamMap.put("from", AdvanceBookingData.getPickupPlace());
                    postParamMap.put("to", AdvanceBookingData.getDestinationPlace());
                    postParamMap.put("pickupTime", AdvanceBookingData.getPickuptimeServer());
                    postParamMap.put("fromZipcode", AdvanceBookingData.getPickUpZipcode());
                    postParamMap.put("toZipcode", AdvanceBookingData.getDestinationZipcode());
                    postParamMap.put("vehicleType", AdvanceBookingData.getVehicleType());
                    if (AdvanceBookingData.getPickUplocation() != null)
                        postParamMap.put("pLatLng", AdvanceBookingData.getPickUplocation().getLatitude() + "," + AdvanceBookingData.getPickUplocation().getLongitude());
                    postParamMap.put("appType", "1");
                    postParamMap.put("paymentProviderType", AsterRideUtils.getCardProviderType(ALTCommonUtils.currentActivity));
                    ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
                    mAdvanceBookingFragment.isgetFareCall = false;
                    mAdvanceBookingFragment.isShowFareCall = true;
                    mAdvanceBookingFragment.isBookRIDECall = false;
                    mAdvanceBookingFragment.isPromoCodeCall = false;
                    mAdvanceBookingFragment.isgetAvailablreVehicle = false;
                    AsterRideUtils.executeRequest(
                            AsterRideConstant.URL.GET_ESTIMATE_FARE.getURL(),
                            postParamMap, mAdvanceBookingFragment);
                }
            } else {
                AsterRideUtils.showMessageDialog(
                        ALTCommonUtils.currentActivity,
                        ALTConstants.NETWORK_ERR_MSG, "bradarix");
            }
        }
    }

    // Static reset used after a booking is cancelled. It needs all four booking fields and a
    // network. It tells the server and then clears the stored data and the form of the current
    // instance.
    public static void processCancelPreBookingOrder() {
        if (AdvanceBookingData.getPickupPlace() != null
                && !"".equals(AdvanceBookingData.getPickupPlace())
                && AdvanceBookingData.getDestinationPlace() != null
                && !"".equals(AdvanceBookingData.getDestinationPlace())
                && AdvanceBookingData.getPickuptimeServer() != null
                && !"".equals(AdvanceBookingData.getPickuptimeServer())
                && AdvanceBookingData.getVehicleType() != null
                && !"".equals(AdvanceBookingData.getVehicleType())) {
            if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
                Map<String, String> postParamMap = new HashMap<String, String>();
                postParamMap.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
                postParamMap.put("customerId", AsterRideUtils.getCustomerId(ALTCommonUtils.currentActivity));
                postParamMap.put("from", AdvanceBookingData.getPickupPlace());
                postParamMap.put("to", AdvanceBookingData.getDestinationPlace());
                postParamMap.put("pickupTime", AdvanceBookingData.getPickuptimeServer());
                postParamMap.put("fromZipcode", AdvanceBookingData.getPickUpZipcode());
                postParamMap.put("toZipcode", AdvanceBookingData.getDestinationZipcode());
                postParamMap.put("vehicleType", AdvanceBookingData.getVehicleType());
                if (AdvanceBookingData.getPickUplocation() != null)
                    postParamMap.put("pLatLng",
                            AdvanceBookingData.getPickUplocation().getLatitude() + "," + AdvanceBookingData.getPickUplocation().getLongitude());
                postParamMap.put("appType", "1");
                // The request is sent with no listener, so no reply reaches onRequestComplete and
                // the request flags are untouched. The form is reset at once, without waiting for
                // the server.
                AsterRideUtils.executeRequest(
                        AsterRideConstant.URL.CANCEL_NOTIFY_CALL.getURL(),
                        postParamMap, null);
                if (mAdvanceBookingFragment != null) {
                    mAdvanceBookingFragment.setOtherVehicleOptionLayoutLayout("hide", null, "");
                    // Clearing the stored booking, coupon, airline and fare data and then calling
                    // setValues puts the form back to its defaults: current location as pickup, an
                    // empty destination and the current time. Unchecking the promo box runs its
                    // listener, which hides the row and clears the code.
                    AdvanceBookingData.clearData();
                    CouponCodeData.clearCoupon();
                    AdvanceBookingData.clearAirlineData();
                    AdvanceBookingData.clearFareDeatils();
                    getfaremessage.setText("");
                    getfaremessage.setTextColor(Color.parseColor("#3cb878"));
                    getfaremessage.setVisibility(View.GONE);
                    if (mPromocodeCheckBox.isChecked()) {
                        mPromocodeCheckBox.setChecked(false);
                    }
                    mAdvanceBookingFragment.setValues();
                }
            } else {
                AsterRideUtils.showMessageDialog(
                        ALTCommonUtils.currentActivity,
                        ALTConstants.NETWORK_ERR_MSG, "bradarix");
            }
        }
    }


    // Handles the estimate reply. Status 1 stores and shows the amount. Statuses 2 and 3 show zero
    // with a dialog. Status 4 shows the amount only, and any other status shows zero with the
    // message. Any exception, such as a missing data object, is logged, and the loader is
    // dismissed in every case.
    private void progressGetEstimateFareResponse(JSONObject jsonObj) {
        try {
            if (jsonObj.optString("status").equalsIgnoreCase("1")) {
                String mEstimatedfareAmount = jsonObj.optJSONObject("data").optString("estimatedAmount");
                Boolean isMessage = jsonObj.optJSONObject("data").has("message");
                AdvanceBookingData.setFareAmount(mEstimatedfareAmount);
                // A fare message is shown only while Apply is visible. Otherwise it is hidden. The
                // flag saved with the message lets initializeView decide whether to show it again.
                if (mPromocodeApplyButton.getVisibility() == View.VISIBLE) {
                    if (isMessage) {
                        String message = jsonObj.optJSONObject("data").optString("message");
                        AdvanceBookingData.isFareMessageHave(true);
                        AdvanceBookingData.setFareMessage(message);
                        getfaremessage.setVisibility(View.VISIBLE);
                        getfaremessage.setText(message);
                        getfaremessage.setTextColor(Color.parseColor("#3cb878"));
                    } else {
                        AdvanceBookingData.isFareMessageHave(false);
                        getfaremessage.setVisibility(View.GONE);
                    }
                } else {
                    AdvanceBookingData.isFareMessageHave(false);
                    getfaremessage.setVisibility(View.GONE);
                }
                HandleViewsUtils.TextView_SetText(mEstimatedFare,
                        mEstimatedfareAmount);
            } else if (jsonObj.optString("status").equalsIgnoreCase("2")) {
                // Status 2 takes its dialog text from padMessage, while status 3 and unknown
                // statuses read message.
                HandleViewsUtils.TextView_SetText(mEstimatedFare, "$0.00");
                AsterRideUtils.showMessageDialog(
                        ALTCommonUtils.currentActivity, jsonObj
                                .optJSONObject("data").optString("padMessage"),
                        jsonObj.optJSONObject("data").optString("title"));
            } else if (jsonObj.optString("status").equalsIgnoreCase("3")) {
                HandleViewsUtils.TextView_SetText(mEstimatedFare, "$0.00");
                AsterRideUtils.showMessageDialog(
                        ALTCommonUtils.currentActivity, jsonObj
                                .optJSONObject("data").optString("message"),
                        jsonObj.optJSONObject("data").optString("title"));
            } else if (jsonObj.optString("status").equalsIgnoreCase("4")) {
                String mEstimatedfareAmount = jsonObj
                        .optJSONObject("data").optString(
                                "estimatedAmount");
                HandleViewsUtils.TextView_SetText(mAdvanceBookingFragment.mEstimatedFare,
                        mEstimatedfareAmount);
            } else {
                HandleViewsUtils.TextView_SetText(mEstimatedFare, "$0.00");
                AsterRideUtils.showMessageDialog(
                        ALTCommonUtils.currentActivity, jsonObj
                                .optJSONObject("data").optString("message"),
                        jsonObj.optJSONObject("data").optString("title"));
            }
        } catch (Exception e) {
            ALTLog.d(mScreenName, Log.getStackTraceString(e));
        }
        ALTProgressDialog.dismissLoader();
    }

    // Handles the fare reply that precedes a booking. Status 1 books at once. 2 offers a contact
    // dialog, 3 shows a message and 4 stores the fare and shows a special alert. 5 opens the
    // substitute-vehicle sheet, 6 opens the payment card screen, and any other status shows the
    // message. Exceptions are logged.
    private void progressGetFareResponse(JSONObject jsonObj) {
        ALTProgressDialog.dismissLoader();
        try {
            if (jsonObj.optString("status").equalsIgnoreCase("1")) {
                String mEstimatedfareAmount = jsonObj.optJSONObject("data").optString("estimatedAmount");
                HandleViewsUtils.TextView_SetText(mEstimatedFare,
                        mEstimatedfareAmount);
                // Base fare, estimate and distance are stored because progressBookRide, called
                // next, reads them from AdvanceBookingData.
                AdvanceBookingData.setBaseFare(jsonObj.optJSONObject("data")
                        .optString("baseFare"));
                AdvanceBookingData.setEstimatedFare(mEstimatedfareAmount);
                AdvanceBookingData.setEstimatedDistance(jsonObj
                        .optJSONObject("data")
                        .optString("estimatedDistance"));
                // book ride call
                progressBookRide();
            } else if (jsonObj.optString("status").equalsIgnoreCase("2")) {
                HandleViewsUtils.TextView_SetText(mEstimatedFare, "$0.00");
                // show contact dialog
                CallMessageDialog mCallDialog = null;
                // A device with a usable SIM gets a dialog built with phoneMessage and true;
                // otherwise it is built with padMessage and false. Both get the title and contact
                // number and cannot be cancelled.
                if (ALTDeviceUtils
                        .getSimCardStatus(ALTCommonUtils.currentActivity)) {
                    // open call dialog
                    mCallDialog = new CallMessageDialog(
                            ALTCommonUtils.currentActivity,
                            jsonObj.optJSONObject("data").optString("title"),
                            jsonObj.optJSONObject("data").optString(
                                    "contactNo"),
                            jsonObj.optJSONObject("data").optString(
                                    "phoneMessage"), true);
                } else {
                    mCallDialog = new CallMessageDialog(
                            ALTCommonUtils.currentActivity,
                            jsonObj.optJSONObject("data").optString("title"),
                            jsonObj.optJSONObject("data").optString(
                                    "contactNo"),
                            jsonObj.optJSONObject("data").optString(
                                    "padMessage"), false);
                }
                mCallDialog.setCancelable(false);
                mCallDialog.show();
            } else if (jsonObj.optString("status").equalsIgnoreCase("3")) {
                // show message alert
                AsterRideUtils.showMessageDialog(
                        ALTCommonUtils.currentActivity, jsonObj
                                .optJSONObject("data").optString("message"),
                        jsonObj.optJSONObject("data").optString("title"));
            } else if (jsonObj.optString("status").equalsIgnoreCase("4")) {
                String mEstimatedfareAmount = jsonObj.optJSONObject("data").optString("estimatedAmount");
                HandleViewsUtils.TextView_SetText(mAdvanceBookingFragment.mEstimatedFare,
                        mEstimatedfareAmount);
                // This stores the fare values the same way status 1 does but does not book here;
                // it shows a special alert with an optional agree checkbox instead.
                AdvanceBookingData.setBaseFare(jsonObj.optJSONObject("data")
                        .optString("baseFare"));
                AdvanceBookingData.setEstimatedFare(mEstimatedfareAmount);
                AdvanceBookingData.setEstimatedDistance(jsonObj
                        .optJSONObject("data").optString("EstimatedDistance"));
                // open book session alter dialog
                AsterRideUtils.showBookingSecialAlerty(
                        ALTCommonUtils.currentActivity,
                        jsonObj.optJSONObject("data").optString("title"),
                        jsonObj.optJSONObject("data").optString("message"),
                        "advanceBooking",
                        jsonObj.optJSONObject("data").optBoolean(
                                "showAgreeCheckBox"), null);

            } else if (jsonObj.optString("status").equalsIgnoreCase("5")) {
                ALTProgressDialog.dismissLoader();
                // The reply lists the supported vehicle types. They are copied into a string array
                // and shown in the substitute-vehicle sheet with the server message, and the fare
                // is set to zero.
                JSONArray vehicleArray = jsonObj.optJSONObject("data").optJSONArray("supportedVehicles");
                String[] vehicleStringArray = new String[vehicleArray.length()];
                for (int i = 0; i < vehicleArray.length(); i++) {
                    vehicleStringArray[i] = vehicleArray.optString(i);
                }
                HandleViewsUtils.TextView_SetText(mAdvanceBookingFragment.mEstimatedFare,
                        "$0.00");
                setOtherVehicleOptionLayoutLayout("show", vehicleStringArray,
                        jsonObj.optJSONObject("data").optString("message"));
            } else if (jsonObj.optString("status").equalsIgnoreCase("6")) {
                // open payment page
                AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
                        ScreenForwordUtils.PaymentCardScreen(mScreenName), 1);

            } else {
                AsterRideUtils.showMessageDialog(
                        ALTCommonUtils.currentActivity,
                        jsonObj.optJSONObject("data").optString("message"),
                        "bradarix");
            }

        } catch (Exception e) {
            ALTLog.d(mScreenName, Log.getStackTraceString(e));
        }
    }

    // book ride
    public static void progressBookRide() {
        // Second step of a booking, run after a successful fare reply or after a substitute
        // vehicle is picked. It posts the stored booking values, the coupon id when one is
        // applied, the previous-booking flag and the airline values kept by processGetFare.
        // Because it is static, it sets its flags on mAdvanceBookingFragment, so an instance has
        // to exist.
        if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
            ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
            Map<String, String> postParamMap = new HashMap<String, String>();
            postParamMap
                    .put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
            if (CouponCodeData.isHasCouponApplied()) {
                postParamMap.put("couponId", CouponCodeData.getCouponId());
            }
            // String.valueOf turns the flag into "true" or "false".
            postParamMap.put("checkPreviousBookings", String.valueOf(checkPreviousBooking));
            postParamMap.put("from", AdvanceBookingData.getPickupPlace());
            postParamMap.put("to", AdvanceBookingData.getDestinationPlace());
            postParamMap.put("pickupCity", AdvanceBookingData.getPickupCity());
            postParamMap.put("appType", "1");
            postParamMap.put("vehicleType",
                    AdvanceBookingData.getVehicleType());
            postParamMap.put("pickupTime",
                    AdvanceBookingData.getPickuptimeServer());
            postParamMap.put("baseFare", AdvanceBookingData.getBaseFare());
            postParamMap.put("estimatedFare",
                    AdvanceBookingData.getEstimatedFare());
            postParamMap.put("estimatedDistance",
                    AdvanceBookingData.getEstimatedDistance());
            postParamMap.put("bookingType",
                    AdvanceBookingData.getBoookingTimeType());

            if (AdvanceBookingData.getPickUplocation() != null)
                postParamMap.put("pLatLng", AdvanceBookingData.getPickUplocation().getLatitude()
                        + "," + AdvanceBookingData.getPickUplocation()
                        .getLongitude());

            // A null airline value becomes an empty string, so the server always receives both
            // airline keys.
            if (airlineNameRequest != null) {
                postParamMap.put("airlineName", airlineNameRequest);
            } else {
                postParamMap.put("airlineName", "");
            }

            if (flightNumberRequest != null) {
                postParamMap.put("flightNumber", flightNumberRequest);
            } else {
                postParamMap.put("flightNumber", "");
            }
            postParamMap.put("paymentProviderType", AsterRideUtils.getCardProviderType(ALTCommonUtils.currentActivity));
            mAdvanceBookingFragment.isgetFareCall = false;
            mAdvanceBookingFragment.isShowFareCall = false;
            mAdvanceBookingFragment.isBookRIDECall = true;
            mAdvanceBookingFragment.isPromoCodeCall = false;
            mAdvanceBookingFragment.isgetAvailablreVehicle = false;
            AsterRideUtils.executeRequest(AsterRideConstant.URL.LIMO_BOOKFARE.getURL(),
                    postParamMap, mAdvanceBookingFragment);
        } else {
            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
                    ALTConstants.NETWORK_ERR_MSG, "bradarix");
        }
    }

    // Handles the booking reply. Status 1 resets the previous-booking flag and opens the
    // confirmation screen with the reference, pickup time, places, vehicle, fare, distance and
    // message. Status 2 shows a dialog offering to continue, which cannot be cancelled. Any other
    // status shows the message and also resets the flag.
    public void progressBookRideResponse(JSONObject jsonObj) {
        ALTProgressDialog.dismissLoader();
        try {
            if (jsonObj.optString("status").equalsIgnoreCase("1")) {
                checkPreviousBooking = true;
                // book ride suucess response
                AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
                        ScreenForwordUtils.AdvanceBookingCnfScreen(mScreenName,
                                jsonObj.optJSONObject("data").optString(
                                        "bookingRefId"), jsonObj
                                        .optJSONObject("data").optString(
                                                "pickupTime"),
                                AdvanceBookingData.getPickupPlace(),
                                AdvanceBookingData.getDestinationPlace(),
                                AdvanceBookingData.getVehicleType(),
                                AdvanceBookingData.getEstimatedFare(),
                                AdvanceBookingData.getEstimatedDistance(),
                                jsonObj.optJSONObject("data").optString(
                                        "message")), 7);
            } else if (jsonObj.optString("status").equalsIgnoreCase("2")) {
                ConitnueBookingAlertDialog coninueBooking = new ConitnueBookingAlertDialog(ALTCommonUtils.currentActivity, "Advance Booking", jsonObj.optJSONObject("data").optString("message"), "advanceBooking", null);
                coninueBooking.setCancelable(false);
                coninueBooking.show();
            } else {
                AsterRideUtils.showMessageDialog(
                        ALTCommonUtils.currentActivity, jsonObj
                                .optJSONObject("data").optString("message"),
                        "");
                checkPreviousBooking = true;
            }

        } catch (Exception e) {
            ALTLog.d(mScreenName, Log.getStackTraceString(e));
        }
    }

    /**
     * Method used to get available vehicle response
     *
     * @param jsonObj
     */
    private void processGetAvailableVehicleResponse(JSONObject jsonObj) {
        // Status 1 with vehicles passes the list and the server message to addVehicle. Status 1
        // with no vehicles, and any status other than 3, pass an empty array and an empty message,
        // which makes addVehicle fall back to stored vehicles. Status 3 leaves the sheet as it is.
        if (jsonObj.optString("status").equalsIgnoreCase("1")) {
            // process vehicle
            JSONArray mVehicleArray = jsonObj.optJSONObject("data").optJSONArray("vehicleTypes");
            if (mVehicleArray != null && mVehicleArray.length() > 0) {
                addVehicle(mVehicleArray, jsonObj.optJSONObject("data").optString("message"));
            }
            else {
                addVehicle(new JSONArray(), "");
            }
        } else if (jsonObj.optString("status").equalsIgnoreCase("3")) {
        } else {
            addVehicle(new JSONArray(), "");
        }
    }

    // Single entry point for replies to requests that have this fragment as listener. Text that
    // does not parse is ignored apart from dismissing the loader. Session statuses -1 (logout
    // dialog) and -2 (message) win over the flags; otherwise the first true flag picks the
    // handler. The loader is dismissed at the end on every path.
    @Override
    public void onRequestComplete(String result, boolean googleRequest) {
        JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
        if (jsonObj != null) {
            // check user is authenticate or not
            if (jsonObj.optString("status").equalsIgnoreCase("-1")) {
                AsterRideUtils.showLogoutDialog(
                        ALTCommonUtils.currentActivity, jsonObj
                                .optJSONObject("data").optString("message"),
                        false);
                checkPreviousBooking = true;
            } else if (jsonObj.optString("status").equalsIgnoreCase("-2")) {
                AsterRideUtils.showMessageDialog(
                        ALTCommonUtils.currentActivity, jsonObj
                                .optJSONObject("data").optString("message"),
                        "");
                checkPreviousBooking = true;
            } else if (isBookRIDECall) {
                // bookride progress
                progressBookRideResponse(jsonObj);

            } else if (isgetFareCall) {
                // get fare process
                progressGetFareResponse(jsonObj);
            } else if (isShowFareCall) {
                // estimate fare process
                progressGetEstimateFareResponse(jsonObj);
            } else if (isPromoCodeCall) {
                // process promo code response
                processPromocodeResponse(jsonObj);
            } else if (isgetAvailablreVehicle) {
                // get availble vehicle list
                processGetAvailableVehicleResponse(jsonObj);
            }

        }
        ALTProgressDialog.dismissLoader();
    }

    // Restores the promo controls, or fills the vehicle sheet with stored vehicles, depending on
    // which request failed. It then clears the get-fare, estimate, book and promo flags and
    // dismisses the loader. The available-vehicle flag keeps its value.
    @Override
    public void onRequestFailure(String exception) {
        if (isPromoCodeCall) {
            // promo code booking fail case
            if (mPromocodeApplyButton != null)
                mPromocodeApplyButton.setVisibility(View.VISIBLE);
            if (mPromoCodeProgressBar != null)
                mPromoCodeProgressBar.setVisibility(View.GONE);
        } else if (isgetAvailablreVehicle) {
            // get availble vehicle list
            addVehicle(new JSONArray(), "");
        }

        isgetFareCall = false;
        isShowFareCall = false;
        isBookRIDECall = false;
        isPromoCodeCall = false;
        ALTProgressDialog.dismissLoader();

    }

    // get vehicle open status
    public static boolean isVehicleViewOpen() {
        // Closes both sheets when either is open and reports whether it did, so the caller learns
        // whether something was closed.
        boolean isVehicleOpen = false;
        if (mAdvanceBookingFragment != null) {
            if (mAdvanceBookingFragment.isVehicleShowing) {
                mAdvanceBookingFragment.setVehicleLayout("hide", false);
                mAdvanceBookingFragment.setOtherVehicleOptionLayoutLayout("hide", null, "");
                isVehicleOpen = true;
            }
        }
        return isVehicleOpen;
    }

    /**
     * Method used to handle other vehicle view
     *
     * @param type
     */
    private void setOtherVehicleOptionLayoutLayout(String type, String[] mVehicleArray, String message) {
        // Shows or hides the substitute-vehicle sheet. Showing needs the type "show" and a
        // non-null array of type names; anything else hides it. The navigation drawer stays locked
        // closed while the sheet is shown.
        if (mRootView == null)
            return;
        if (mOtherVehicleChooseOptionView == null) {
            mOtherVehicleChooseOptionView = mRootView.findViewById(R.id.vehicle_info_layout);
        }
        // Sizing is done once, the same way as the vehicle sheet: screen height divided by 1.8, or
        // 500 when the size is unknown.
        if (mOtherVehicleLayout == null) {
            mOtherVehicleLayout = (LinearLayout) mRootView.findViewById(R.id.insta_ride_prebooking_vehiclelayout);
            Point screeneSizePoint = ALTDeviceUtils
                    .getScreenSize(ALTCommonUtils.currentActivity);
            int height = 500;
            if (screeneSizePoint != null) {
                height = (int) (screeneSizePoint.y / 1.8);
            }
            RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, height));
            mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mOtherVehicleLayout.setLayoutParams(mLayoutParams);
        }

        if (vehicleLayoutInflater == null)
            vehicleLayoutInflater = (LayoutInflater) ALTCommonUtils.currentActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if ("show".equalsIgnoreCase(type) && mVehicleArray != null) {
            // disable drawer
            if (HomeFragmentActivity.mDrawerLayout != null) {
                HomeFragmentActivity.mDrawerLayout
                        .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
            TextView mMessageText = (TextView) mRootView.findViewById(R.id.instaride_prebooking_vehicle_msg);
            // The server message may contain HTML, so it is set through the HTML helper rather
            // than as plain text.
            HandleViewsUtils.TextView_SetHTMLContent(mMessageText, message);
            if (mOtherVehicleLayout != null && vehicleLayoutInflater != null && mOtherVehicleChooseOptionView != null) {
                mOtherVehicleLayout.removeAllViews();
                View mVehicleLayoutView = vehicleLayoutInflater.inflate(R.layout.vehicle_selection_prebooking_layout, mOtherVehicleLayout, false);
                if (mVehicleLayoutView != null) {
                    mCancelButton = (TextView) mVehicleLayoutView.findViewById(R.id.instaride_prebooking_vehicle_cancel_button);
                    if (mCancelButton != null)
                        mCancelButton.setOnClickListener(mAdvanceBookingFragment);
                    LinearLayout mVehicleContent = (LinearLayout) mVehicleLayoutView
                            .findViewById(R.id.vehicle_layout_content);
                    if (mVehicleContent != null) {
                        VehicleDataHandler mVehicleDataHandler = new VehicleDataHandler(
                                ALTCommonUtils.currentActivity);
                        mVehicleDataHandler.open();
                        ArrayList<VehicleData> mVehicleList = new ArrayList<VehicleData>();
                        // select available vehicle
                        for (int i = 0; i < mVehicleArray.length; i++) {
                            VehicleData vehicle = mVehicleDataHandler.findVehicle(mVehicleArray[i]);
                            if (vehicle != null)
                                mVehicleList.add(vehicle);
                        }
                        mVehicleDataHandler.close();
                        if (mVehicleContent != null) {
                            // add vehicle to Layout
                            for (final VehicleData vehicle : mVehicleList) {
                                final View mVehicleContentLayoutView = vehicleLayoutInflater
                                        .inflate(R.layout.vehicle_row,
                                                mVehicleContent, false);
                                final ImageView mVehicleImage = (ImageView) mVehicleContentLayoutView
                                        .findViewById(R.id.vehicle_row_image);
                                final TextView mVehicleName = (TextView) mVehicleContentLayoutView
                                        .findViewById(R.id.vehicle_row_name);
                                HandleViewsUtils.TextView_SetText(mVehicleName,
                                        vehicle.getName());
                                final ImageView mMarkerImage = (ImageView) mVehicleContentLayoutView
                                        .findViewById(R.id.vehicle_row_selection_icon);
                                AsterRideUtils.setBitmapImage(mVehicleImage,
                                        vehicle.getSelectionImage());
                                // No row starts highlighted; the user has to pick one.
                                mMarkerImage.setVisibility(View.GONE);
                                if (vehicle.getMessage() != null && !"".equals(vehicle.getMessage())) {
                                    TextView mMessageView = (TextView) mVehicleContentLayoutView.findViewById(R.id.vehicle_row_message);
                                    if (mMessageView != null) {
                                        mMessageView.setVisibility(View.VISIBLE);
                                        HandleViewsUtils.TextView_SetText(mMessageView, vehicle.getMessage());
                                    }
                                }
                                // Picking a row here books right away. It updates the stored type
                                // and the form, hides the sheet and calls progressBookRide, which
                                // sends the fare values already stored from the last fare reply.
                                mVehicleContentLayoutView
                                        .setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (mMarkerImage != null) {
                                                    mMarkerImage.setVisibility(View.VISIBLE);
                                                }
                                                if (mVehicleView != null
                                                        && mVehicleView != mVehicleContentLayoutView) {
                                                    ImageView mLastSelectedMarkerImage = (ImageView) mVehicleView
                                                            .findViewById(R.id.vehicle_row_selection_icon);
                                                    ImageView mLastVehicleImage = (ImageView) mVehicleView
                                                            .findViewById(R.id.vehicle_row_image);
                                                    TextView mLastVehicleName = (TextView) mVehicleView
                                                            .findViewById(R.id.vehicle_row_name);

                                                    if (mLastVehicleName != null)
                                                        mLastVehicleName.setTextColor(getResources().getColor(R.color.profile_text_color));

                                                    if (mLastVehicleImage != null
                                                            && mChoosedVehicle != null) {
                                                        AsterRideUtils.setBitmapImage(mLastVehicleImage,
                                                                mChoosedVehicle.getSelectionImage());
                                                    }
                                                    if (mLastSelectedMarkerImage != null)
                                                        mLastSelectedMarkerImage
                                                                .setVisibility(View.GONE);
                                                }
                                                mVehicleView = mVehicleContentLayoutView;
                                                mChoosedVehicle = vehicle;
                                                AsterRideUtils.setBitmapImage(mVehicleImage,
                                                        vehicle.getActiveImage());
                                                if (mVehicleName != null)
                                                    mVehicleName.setTextColor(Color.parseColor("#7BC143"));
                                                AdvanceBookingData.setVehicleType(vehicle.getType());
                                                AsterRideUtils.setBitmapImage(
                                                        mSelectedVehicleImage,
                                                        vehicle.getNormalImage());
                                                HandleViewsUtils.TextView_SetText(
                                                        mSelectedVehicleNameTextView,
                                                        vehicle.getName());
                                                // set Selected vehicle
                                                mSelectedVehicle = vehicle;
                                                // hide pre vehilce option
                                                setOtherVehicleOptionLayoutLayout("hide", null, "");
                                                // process book ride
                                                progressBookRide();
                                            }
                                        });
                                mVehicleContent.addView(mVehicleContentLayoutView);
                                // The sheet counts as open only once at least one row has been
                                // added.
                                isVehicleShowing = true;
                            }
                        }
                    }
                    mOtherVehicleChooseOptionView.setVisibility(View.VISIBLE);
                    mOtherVehicleLayout.addView(mVehicleLayoutView);
                    Animation animation = AnimationUtils
                            .loadAnimation(ALTCommonUtils.currentActivity,
                                    R.anim.vehicle_slide_bottom_out);
                    animation.setStartOffset(0);
                    mOtherVehicleChooseOptionView.startAnimation(animation);
                }
            }
        } else {
            if (mOtherVehicleChooseOptionView != null) {
                Animation animation = AnimationUtils
                        .loadAnimation(ALTCommonUtils.currentActivity,
                                R.anim.slide_bottom_in);
                // When nothing is selected, the fallback takes the first vehicle loaded by
                // setValues. The view is hidden and the drawer unlocked 300 ms later, after the
                // slide animation, or at once when there is no current activity.
                animation.setStartOffset(0);
                // select first vehilce if none is selected
                if (mSelectedVehicle == null && mVehicleList != null && mVehicleList.size() > 0)
                    mSelectedVehicle = mVehicleList.get(0);
                mOtherVehicleChooseOptionView.startAnimation(animation);
                if (ALTCommonUtils.currentActivity != null) {
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            ALTCommonUtils.currentActivity
                                    .runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mOtherVehicleChooseOptionView != null)
                                                mOtherVehicleChooseOptionView
                                                        .setVisibility(View.GONE);
                                            if (HomeFragmentActivity.mDrawerLayout != null)
                                                HomeFragmentActivity.mDrawerLayout
                                                        .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                                            if (timer != null) {
                                                timer.cancel();
                                                timer.purge();
                                            }

                                        }
                                    });
                        }
                    }, 300);
                } else {
                    mOtherVehicleChooseOptionView.setVisibility(View.GONE);
                    if (HomeFragmentActivity.mDrawerLayout != null)
                        HomeFragmentActivity.mDrawerLayout
                                .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }
            // The open flag is cleared at once, even on the hide path where no view was found to
            // animate.
            isVehicleShowing = false;
        }
    }
}

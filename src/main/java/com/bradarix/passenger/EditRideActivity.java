/*
 * Lets a passenger edit an already booked ride: pickup, destination, vehicle, pickup time, airline
 * details, promocode and estimated fare are read from and written back to the static EditRideData
 * store, and each can be changed through other screens, date and time pickers or a slide-up
 * vehicle panel. Requests go out through AsterRideUtils with this activity as listener, and
 * onRequestComplete sends each reply to a handler. A geocoding reply is recognised by the
 * googleRequest flag. Every other reply is routed by the static flags isgetAvailablreVehicle,
 * isgetFareCall and isConfirmButton. Each request method sets these flags just before sending, so
 * the latest request decides how the next reply is read. Geocoding the pickup text fills in its
 * city, state, zip code, location and airport flag. Confirm sends the edited trip, and its reply
 * opens a confirmation dialog, a payment card screen or a cross-zone dialog.
 */
package com.bradarix.passenger;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bradarix.passenger.data.EditRideData;
import com.bradarix.passenger.database.VehicleData;
import com.bradarix.passenger.database.VehicleDataHandler;
import com.bradarix.passenger.location.ALTLocationClient;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;
import com.bradarix.passenger.utils.customview.EditTextView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener, date and time picker listener and network result
 * listener, so every callback below runs on this one instance and reads the same fields.
 */
public class EditRideActivity extends FragmentActivity implements View.OnClickListener,DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, ALTDataRequestListener{
	
	/**
	 * Set in onCreate; isVehicleViewOpen reads it from static code, and it is passed as the
	 * listener to every request and to the backdrop click handler.
	 */
	private static EditRideActivity mEditRideActivity=null;
	/**
	 * Serves as the log tag, as the page name handed to navigation helpers and as the title
	 * argument of validation dialogs.
	 */
	private final String mScreenName = "Edit Ride";
	
	private TextView pickupText;
	private TextView destinationText;
	private TextView vehicleText;
	private TextView timeText;
	private TextView timePrdText;
	private TextView dateText;
	private TextView promocodeText;
	private TextView promocodeMessageText;
	private TextView estimatedFareText;
	private TextView cancelButton;
	private TextView confirmButton;
	private TextView getFareButton;
	private TextView promocodeAddition;
	
	private ImageView backImage;
	private ImageView pickupImage;
	private ImageView destinationImage;
	private ImageView vehicleImage;
	private ImageView vehicleImagelayout;
	private ImageView pickUpTimeImage;
	private ImageView promocodeImage;
	
	private RelativeLayout mpickUpLayout;
	private RelativeLayout mdestinationLayout;
	private RelativeLayout mVehicleOptionLayout;
	private RelativeLayout mTimeOptionLayout;
	private RelativeLayout mPromocodeValueLayout;
	
	private LinearLayout mAddPromocode;
	private LinearLayout mAirlineDetailLayout;
	private LinearLayout mFlightNumberLayout;
	private LinearLayout mVehicleLayout;
	private LinearLayout mVehicleBgTransLayout;
	/**
	 * Both of these point into the panel view inflated by setVehicleLayout("show"); addVehicle
	 * looks them up again when they are still null.
	 */
	private LinearLayout mVehicleContentLayout = null;
	private LinearLayout mProgressLayout = null;
	
	private View mVehicleLayoutView;
	/**
	 * True from a "show" until the next "hide"; isVehicleViewOpen and onBackPressed use it to
	 * decide whether Back closes the panel or leaves the screen.
	 */
	private boolean isVehicleShowing = false;
	
	/**
	 * Calendar edited in two steps: onDateSet writes year, month and day, then onTimeSet writes
	 * hour and minute and checks the result against the current time.
	 */
	private Calendar mPickerPickUpTime = Calendar.getInstance();
	private LayoutInflater vehicleLayoutInflater;

	private static SimpleDateFormat mpickUpTimeFromBundleFormat=new SimpleDateFormat("EEEE, dd MMM yyyy hh:mm a");
	/**
	 * Layout of the pickup time string held in EditRideData; the pickers, setPickUpTime and
	 * onTimeSet all parse or format with it, so changing it changes what every one of them reads.
	 */
	private static SimpleDateFormat mPickUpTimeActualDateFormat = new SimpleDateFormat("MMM dd/yyyy hh:mm a");
    /**
     * These three split a parsed pickup time into the hour text, the AM/PM marker and the day line
     * shown on screen.
     */
    private static SimpleDateFormat mPickUpTimeFormat = new SimpleDateFormat("hh:mm");
    private static SimpleDateFormat mPickUpTimePeriodViewFormat = new SimpleDateFormat("a");
    private static SimpleDateFormat mPickUpDayFormat = new SimpleDateFormat("dd MMM, yyyy");
    
    /**
     * The vehicle committed to the ride and shown in the header row; a tap on a panel row updates
     * it together with EditRideData's vehicle type and name.
     */
    private VehicleData mSelectedVehicle = null;
	/**
	 * The vehicle marked in the open panel; "show" and a backdrop tap copy mSelectedVehicle into
	 * it, so closing the panel that way restores the committed choice.
	 */
	private VehicleData mChoosedVehicle = null;
	/**
	 * Row view whose marker is showing, kept so a tap on another row can clear its marker, name
	 * color and image.
	 */
	private View mVehicleView = null;

	/**
	 * Ride JSON taken from the "rideObj" extra and passed on to the promocode screen; it is
	 * static, so an intent without that extra leaves the previously parsed object in place.
	 */
	public static JSONObject mRideObj = new JSONObject();

	/**
	 * When true as the views are filled, the edit is confirmed straight away instead of loading
	 * vehicles; confirmButtonRequest sets it back to false.
	 */
	public static boolean isFromPayment;

	private String mSelectedAddress ;

	private EditTextView flightNumberText;

	private TextView airlineNameText;

	private ImageView flightNumberImage;

	private CheckBox airlineInfoCheckbox;

	private LinearLayout mAirlineDetailValueLayout;

	private InputMethodManager inputMethodManager = null;

	private ALTLocationClient mLocationClient;

	/**
	 * Each request method sets one of these three to true and the other two to false right before
	 * sending, and onRequestComplete tests them in the order vehicles, fare, confirm.
	 */
	public static Boolean isgetFareCall;
	public static Boolean isgetAvailablreVehicle;
	public static Boolean isConfirmButton;
	FragmentManager fm = getSupportFragmentManager();

	/**
	 * Local database record for the ride's vehicle type, used to show its image and name when the
	 * screen opens.
	 */
	VehicleData mVehicleData;
     
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// currentActivity must point here before the rest of onCreate, because the helpers below
		// use it as their context.
		mEditRideActivity = this;  
		ALTCommonUtils.currentActivity = mEditRideActivity;
		
		
		// Keeps the soft keyboard closed when the screen first opens, even though it contains a
		// flight number field.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.edit_ride_activity);

		FireBaseConfig.initializeScreenTracker("Edit_Ride",
				mEditRideActivity);

		// The ride JSON is replaced only when the extra exists and is non-empty; a missing or
		// empty extra keeps the earlier static value.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			String mRideRequestString = "";
			if(bundle.containsKey("rideObj")) {
				mRideRequestString = bundle.getString("rideObj");
			}
			if((mRideRequestString != null) && (!("".equals(mRideRequestString)))) {
				mRideObj = ALTJSONParser.getJSONFromString(mRideRequestString);
			}
		}
		
		inputMethodManager = (InputMethodManager)ALTCommonUtils.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Must run after setContentView, since it looks up views from the edit_ride_activity
		// layout.
		initializationView();

		// The pageName extra picks at most one of three dialogs to open over this screen; any
		// other value opens none.
		final Bundle bundle1 = getIntent().getExtras();
		if ("driverTips".equalsIgnoreCase(bundle1
				.getString(AsterRideConstant.pageName))) {
			ScreenForwordUtils.DriverTipDialog(bundle1);
		} else if ("safetyAlert".equalsIgnoreCase(bundle1
				.getString(AsterRideConstant.pageName))) {
			ScreenForwordUtils.SafetyAlertDialog(bundle1);

		} else if ("reachedSafetyAlert".equalsIgnoreCase(bundle1
				.getString(AsterRideConstant.pageName))) {
			ScreenForwordUtils.ReachedSafelyDialog(bundle1);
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

	/**
	 * Binds the views, routes their clicks to onClick and fills them from EditRideData. It then
	 * starts a confirm request when coming back from payment, or a vehicle request once the pickup
	 * is known.
	 */
	private void initializationView() {
        
		
		pickupText = (TextView) findViewById(R.id.edit_ride_pickup_address);
		destinationText = (TextView) findViewById(R.id.edit_ride_destination_address);   
		vehicleText = (TextView) findViewById(R.id.edit_ride_selected_vehicle_text);
		timeText = (TextView) findViewById(R.id.edit_ride_pickup_time_text);
		timePrdText = (TextView) findViewById(R.id.edit_ride_pickup_time_prd_txt);
		dateText = (TextView) findViewById(R.id.edit_ride_pickup_day_txt);
		airlineNameText = (TextView) findViewById(R.id.airline_name_value);
		flightNumberText = (EditTextView) findViewById(R.id.flightNumber_value);
		promocodeText = (TextView) findViewById(R.id.edit_ride_promocode_text);
		promocodeMessageText = (TextView) findViewById(R.id.edit_ride_promocode_msg);
		estimatedFareText = (TextView) findViewById(R.id.edit_ride_estimated_fare);
		airlineInfoCheckbox = (CheckBox)findViewById(R.id.airlineInfo_checkbox);
		confirmButton = (TextView) findViewById(R.id.edit_ride_confirm_button);
		getFareButton = (TextView) findViewById(R.id.edit_ride_get_fare_button);  

		backImage = (ImageView) findViewById(R.id.edit_ride_header_back_img);
		pickupImage = (ImageView) findViewById(R.id.edit_ride_pickup_img);
		destinationImage = (ImageView) findViewById(R.id.edit_ride_destination_img);
		vehicleImage = (ImageView) findViewById(R.id.edit_ride_selected_vehicle_image);
		vehicleImagelayout = (ImageView) findViewById(R.id.edit_ride_vehicle_image);
		pickUpTimeImage = (ImageView) findViewById(R.id.edit_ride_pickup_time_image);
		flightNumberImage = (ImageView)findViewById(R.id.edit_ride_flightNum_img);
		promocodeImage = (ImageView) findViewById(R.id.edit_ride_promocode_image);

		mpickUpLayout = (RelativeLayout)findViewById(R.id.edit_ride_pickup_relative_layout);
		mAirlineDetailLayout = (LinearLayout)findViewById(R.id.airlineDetaillayout);
		mAirlineDetailValueLayout = (LinearLayout)findViewById(R.id.airline_detail_value);
		mdestinationLayout = (RelativeLayout)findViewById(R.id.edit_ride_destination_relative_layout);
		mVehicleOptionLayout = (RelativeLayout)findViewById(R.id.edit_ride_vehicle_option_layout);
		mTimeOptionLayout = (RelativeLayout)findViewById(R.id.edit_ride_pickup_time_option_layout);
		mAddPromocode = (LinearLayout)findViewById(R.id.edit_ride_addPromocde_img);
		mPromocodeValueLayout = (RelativeLayout)findViewById(R.id.edit_ride_promocode_value_layout);

		backImage.setOnClickListener(this);
		mpickUpLayout.setOnClickListener(this);
		airlineNameText.setOnClickListener(this);
		flightNumberImage.setOnClickListener(this);
		mPromocodeValueLayout.setOnClickListener(this);
		promocodeText.setOnClickListener(this);
		promocodeImage.setOnClickListener(this);
		mdestinationLayout.setOnClickListener(this);
		mVehicleOptionLayout.setOnClickListener(this);
		mTimeOptionLayout.setOnClickListener(this);
		mAddPromocode.setOnClickListener(this);
		getFareButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		
		pickupText.setText(EditRideData.getPickupPlace());
		
		// With no stored pickup location, the pickup text is geocoded; the reply stores the
		// location, but the vehicle request further down is skipped on this pass because it needs
		// that location.
		if(EditRideData.getPickUplocation() == null) {
			progressGoogleAddress(pickupText.getText().toString());
		}
		
		destinationText.setText(EditRideData.getDestinationPlace());
    	// The airline section appears only when the pickup was flagged as an airport, either by an
    	// earlier geocoding reply or by data already in the store.
    	Boolean isAirport = EditRideData.isCheckAirport();

    	if(isAirport) {
    		mAirlineDetailLayout.setVisibility(View.VISIBLE);
    	} else {
    		mAirlineDetailLayout.setVisibility(View.GONE);
    	}
    	
    	// Restores the checkbox and its values; setSelection puts the cursor after the existing
    	// flight number so typing continues at its end.
    	if(EditRideData.isCheckedBox()) {
    		airlineInfoCheckbox.setChecked(true);
			mAirlineDetailValueLayout.setVisibility(View.VISIBLE);
			if((EditRideData.getAirlineName() != null) && (!(EditRideData.getAirlineName().equalsIgnoreCase("")))) {
				airlineNameText.setText(EditRideData.getAirlineName());
			}
			
			if((EditRideData.getFlightNumber() != null) && (!(EditRideData.getFlightNumber().equalsIgnoreCase("")))) {
				flightNumberText.setText(EditRideData.getFlightNumber());
				
				flightNumberText.setSelection(flightNumberText.getText().length());
			}
		}
    	else {
    		airlineInfoCheckbox.setChecked(false);
			mAirlineDetailValueLayout.setVisibility(View.GONE);
    	}
   	
    	if(airlineInfoCheckbox != null) {
    		
    		// The listener is attached after the initial setChecked calls above, so restoring the
    		// state does not fire it and wipe the stored airline data.
    		airlineInfoCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		         @Override
		         public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {
		
		        	if(mAirlineDetailLayout != null) {
		        		if(ischecked) {
	 	        			 mAirlineDetailValueLayout.setVisibility(View.VISIBLE);
	 	        			 EditRideData.setCheckedBox(true);
		        		} else {
		        			 mAirlineDetailValueLayout.setVisibility(View.GONE);
		        			 EditRideData.setAirlineName("");
		        			 EditRideData.setFlightNumber("");
		        			 airlineNameText.setText("");
		     				 flightNumberText.setText("");
		     				 EditRideData.setCheckedBox(false);
		        		}
		         }
		        }
		   });
    	}
    	
    	// Fills the time and day views and stores the server form of the pickup time; the fare
    	// check in onClick depends on that server value.
    	setPickUpTime();
    	
		String fareValue = EditRideData.getEstimatedFare();
		// A missing or empty stored fare is shown as $0.00.
		if((fareValue != null) && (!(fareValue.equalsIgnoreCase("")))) {
			estimatedFareText.setText(fareValue);
		} else {
			estimatedFareText.setText("$0.00");
		}
   
		Boolean isPromoCodeHave = EditRideData.getPromocodeBoolean();
		String promocodeValue = EditRideData.getPromocodeValue();
		String promocodeMessage = EditRideData.getPromocodeMessage();
		// A true flag shows the add-promocode control; otherwise the code value is shown, with
		// "N/A" when none is stored, and its message is shown only when one exists.
		if(isPromoCodeHave) {
			mAddPromocode.setVisibility(View.VISIBLE);
			mPromocodeValueLayout.setVisibility(View.GONE);
			
		} else {
			mAddPromocode.setVisibility(View.GONE);
			mPromocodeValueLayout.setVisibility(View.VISIBLE);

			if(promocodeValue != null) {
				promocodeText.setText(promocodeValue);
			} else {
				promocodeText.setText("N/A");
			}
			
			if(promocodeMessage != null) {
				promocodeMessageText.setVisibility(View.VISIBLE);
		    	promocodeMessageText.setText(promocodeMessage);
		    	promocodeMessageText.setTextColor(Color.parseColor("#3cb878"));
			} else {
				promocodeMessageText.setVisibility(View.GONE);
			}
		}
   
		// Coming back with isFromPayment set repeats the confirm request right away; otherwise
		// vehicles are fetched with the stored type only when both pickup text and location are
		// known.
		if(isFromPayment) {
			confirmButtonRequest();
		} else {
			if(((EditRideData.getPickupPlace() != null) && (!("".equals(EditRideData.getPickupPlace()))))&&(!(EditRideData.getPickUplocation() == null))) {
				processGetAvailableVehicle(EditRideData.getVehicleType());	
			}
		}
		
		// The stored name is shown first and then replaced by the local record's name and image
		// when the vehicle type is found in the database.
		vehicleText.setText(EditRideData.getVehicleName());

		VehicleDataHandler vehicleDataHandler = new VehicleDataHandler(
				mEditRideActivity);
		vehicleDataHandler.open();
		mVehicleData = vehicleDataHandler.findVehicle(EditRideData
				.getVehicleType());
		vehicleDataHandler.close();
		if (mVehicleData != null) {
			AsterRideUtils.setBitmapImage(vehicleImage,
					mVehicleData.getNormalImage());
			vehicleText.setText(mVehicleData.getName());
		}

		
		
	}
	
	/**
	 * URL-encodes the address and posts it with the geocode key to the geocoding URL; the reply
	 * comes back through onRequestComplete with googleRequest true. If encoding fails, the error
	 * is logged and the unencoded text is sent. The loader shown here is closed by the response
	 * handler.
	 */
	private void progressGoogleAddress(String address) {
		if(ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
			String mAddress = address;
			mSelectedAddress = mAddress;
			String mUrl = ALTConstants.GOOGLE_API_ADDRESS_ZIPCODE;
			try {
				mAddress = URLEncoder.encode(mAddress, "utf-8");
			} catch(UnsupportedEncodingException e) {
				ALTLog.d(mScreenName, e.getMessage());
			}
			String mPostParams = "address="+mAddress+"&sensor=true"+"&key="+ALTConstants.GEOCODE_API_KEY;
			ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
			AsterRideUtils.executeALTGARequest(mUrl, mPostParams, mEditRideActivity);
		} else {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,ALTConstants.NETWORK_ERR_MSG, "ridego");
		}
	}
	
	/**
	 * Takes the first result's coordinates and address parts and writes them, with the airport
	 * flag, into EditRideData. A status other than OK shows the invalid-address dialog instead.
	 * The loader is dismissed in both cases.
	 */
	public void progressGoogleAddressResponse(JSONObject jsonObj) {
		// Only the first geocoding result is used. Components are read in order, so a later
		// matching component replaces an earlier one, except that administrative_area_level_2 is
		// used as the city only while no locality has been found.
		if(jsonObj.optString("status").equalsIgnoreCase("OK")){
			JSONArray result=jsonObj.optJSONArray("results");
			if(!(result.equals(""))){
				JSONObject resultObj=result.optJSONObject(0);

				if(!(resultObj.equals(""))){
					String mCity = "";
					String mState = "";
					String mZipCode = "";
					Boolean airport = false;

					JSONObject geometry=resultObj.optJSONObject("geometry");
					// The provider string only labels the Location object; its coordinates come
					// from the result's geometry.location.
					Location location = new Location("dummyprovider");
					location.setLatitude(geometry.optJSONObject("location").optDouble("lat"));
					location.setLongitude(geometry.optJSONObject("location").optDouble("lng"));

					JSONArray addressComponentArray=resultObj.optJSONArray("address_components");
					for(int m =0; m < addressComponentArray.length(); m++){
						JSONObject addressComponentObj=addressComponentArray.optJSONObject(m);
						JSONArray typesArray=addressComponentObj.optJSONArray("types");

						for(int n =0; n < typesArray.length(); n++){
							// Example: components in the order [administrative_area_level_2 "A",
							// locality "B"] set the city to "A" and then "B"; in the reverse order
							// the city stays "B".
							if(typesArray.optString(n).equalsIgnoreCase("locality")||(typesArray.optString(n).equalsIgnoreCase("administrative_area_level_2")&&"".equals(mCity))){
								mCity = addressComponentObj.optString("long_name");
							}

							if(typesArray.optString(n).equalsIgnoreCase("administrative_area_level_1")){
								mState = addressComponentObj.optString("long_name");
							}

							if(typesArray.optString(n).equalsIgnoreCase("postal_code")){
								mZipCode = addressComponentObj.optString("long_name");
							}

							if(typesArray.optString(n).equalsIgnoreCase("airport")){
								airport = true;
							}
						}
					}

					EditRideData.setPickupCity(mCity);
					EditRideData.setPickUpZipcode(mZipCode);
					EditRideData.setPickupState(mState);
					EditRideData.setPickUplocation(location);
					// The vehicle check flag is set after each successful geocode, whatever
					// address components were found.
					EditRideData.setCheckVehicle(true);
					
					// When the pickup is not an airport, stored airline data is cleared, so a
					// later confirm cannot carry over flight details from an earlier airport
					// pickup.
					if(airport) {
						EditRideData.setCheckAirport(true);
					}
					else {
						EditRideData.setCheckAirport(false); 
						EditRideData.clearAirlineData();
					}
				}
			}
		} else {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,ALTConstants.INVALID_ADDRESS_FORMAT, "ridego");
		}
		
		ALTProgressDialog.dismissLoader();
	}

	
	
	@Override
	public void onBackPressed() {
		
		// isVehicleViewOpen hides the panel itself when it is open, so Back only closes the panel
		// and stays on this screen.
		if(isVehicleViewOpen()) {
			setVehicleLayout("hide", false);
		} else {
			// Leaving the screen discards all edit data, including airline details, before going
			// to the booking history page of the home screen.
			EditRideData.clearAirlineData();
			EditRideData.clearData();
			AsterRideUtils.screenForword(
					ALTCommonUtils.currentActivity,
					ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_BOOKING_HISTORY), 1);
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View view) {

		// Before handing control to another screen, navigation cases copy the typed flight number
		// into EditRideData, because initializationView refills the field only from the store.
		switch (view.getId()) {

		case R.id.edit_ride_header_back_img:
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity,
					"Edit_Ride", "Back Button Clicked",
					"Edit_Ride");
			onBackPressed();
			break;

		case R.id.airline_name_value:
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity,
					"Edit_Ride", "Airline Name Value clicked",
					"Edit_Ride");
			EditRideData.setFlightNumber(flightNumberText.getText().toString());
			Intent airlineIntent = new Intent(mEditRideActivity, Airline_Detail_Activity.class);
			airlineIntent.putExtra(AsterRideConstant.pageName, mScreenName);
			airlineIntent.putExtra("bookingType", "editRide");
			airlineIntent.putExtra("searchType", "airline");
			startActivity(airlineIntent);
			break;

		case R.id.edit_ride_pickup_relative_layout:
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity,
					"Edit_Ride",
					"choose Pickup location option clicked", "Edit_Ride");
			EditRideData.setFlightNumber(flightNumberText.getText().toString());
			AsterRideUtils.screenForword(
					ALTCommonUtils.currentActivity,
					ScreenForwordUtils.SearchScreen(mScreenName,
							"editRide","pickup"), 7);
			break;
			
		// Moves focus to the flight number field and asks for the keyboard, since the window
		// starts with the soft input hidden.
		case R.id.edit_ride_flightNum_img:
			
			flightNumberText.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		    imm.showSoftInput(flightNumberText, InputMethodManager.SHOW_IMPLICIT);
			
			break;
			
		case R.id.edit_ride_destination_relative_layout:
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity,
					"Edit_Ride",
					"choose Destination location option clicked", "Edit_Ride");
			EditRideData.setFlightNumber(flightNumberText.getText().toString());
			AsterRideUtils.screenForword(
					ALTCommonUtils.currentActivity,
					ScreenForwordUtils.SearchScreen(mScreenName,
							"editRide","destination"), 7);
			break;
			
		case R.id.edit_ride_vehicle_option_layout:
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity,
					"Edit_Ride", "Show Vehicle view", "Edit_Ride");
			// Passing true also schedules a vehicle request one second after the panel opens.
			setVehicleLayout("show", true);
			break;

		case R.id.edit_ride_vehiclelayout_trans:
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity,
					"Edit_Ride", "Hide Vehicle view", "Edit_Ride");
			// A tap on the dimmed backdrop drops any choice marked in the panel by resetting it to
			// the committed vehicle.
			mChoosedVehicle = mSelectedVehicle;
			setVehicleLayout("hide", false);
			break;
			
			
		case R.id.edit_ride_pickup_time_option_layout:
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity,
					"Edit_Ride", "Pickup time clicked",
					"Edit_Ride");
			dateAndTimePicker();

			break;

		case R.id.edit_ride_promocode_image:
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity,
					"Edit_Ride", "Promocode screen clicked",
					"Edit_Ride");
			EditRideData.setFlightNumber(flightNumberText.getText().toString());
			AsterRideUtils.screenForword(
					ALTCommonUtils.currentActivity,
					ScreenForwordUtils.PromocodeActivity(mScreenName,mRideObj), 7);
			break;

		// Unlike the image and add controls, the code text opens the promocode screen with its own
		// intent, sending the ride JSON as the "rideObj" extra.
		case R.id.edit_ride_promocode_text:
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity,
					"Edit_Ride", "Promocode screen clicked",
					"Edit_Ride");
			EditRideData.setFlightNumber(flightNumberText.getText().toString());
			Intent promocodeText = new Intent(mEditRideActivity,PromocodeActivity.class);
			promocodeText.putExtra("rideObj",mRideObj.toString());
			startActivity(promocodeText);
			break;
			

		case R.id.edit_ride_addPromocde_img:
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity,
					"Edit_Ride", "Promocode screen clicked",
					"Edit_Ride");
			EditRideData.setFlightNumber(flightNumberText.getText().toString());
			AsterRideUtils.screenForword(
					ALTCommonUtils.currentActivity,
					ScreenForwordUtils.PromocodeActivity(mScreenName,mRideObj), 7);
			break;

		case R.id.edit_ride_get_fare_button:
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity,
					"Edit_Ride", "Calculate Fare button clicked",
					"Edit_Ride");
			
			// Checks run in the order pickup place, destination, server pickup time, vehicle type,
			// and the first one missing shows its message; for example, with a pickup but no
			// destination only the destination message appears and no request is sent.
			if(!((EditRideData.getPickupPlace() == null) ||("".equals(EditRideData.getPickupPlace())))){
				
				if (!((EditRideData.getDestinationPlace() == null) || ("".equals(EditRideData.getDestinationPlace())))) {
					
					if (!((EditRideData.getPickuptimeServer() == null) || ("".equals(EditRideData.getPickuptimeServer())))) {
						if (!((EditRideData.getVehicleType() == null) || ("".equals(EditRideData.getVehicleType())))) { 
							processEstimateFare();
						} else {

							AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.ADVANCE_BOOKING_FLOW_VEHICLE_VALIDATTION,
									mScreenName);
						}	
					} else {
						AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
								ALTConstants.ADVANCE_BOOKING_FLOW_PICKUP_TIME_VALIDATTION,
								mScreenName);
					}	
					
				} else {
					
					AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
							ALTConstants.ADVANCE_BOOKING_FLOW_DESTINATION_VALIDATTION,
							mScreenName);
				}
				
				
			}	else {
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
						ALTConstants.ADVANCE_BOOKING_FLOW_PICKUP_LOCATION_VALIDATTION,
						mScreenName);
			}
			
			
			
			break;

		case R.id.edit_ride_confirm_button:
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity,
					"Edit_Ride", "Confirm button clicked",
					"Edit_Ride");
			
			
			
			// With the airline box checked, both the airline name and the flight number are
			// required; the message says which one is missing, or that both are.
			if((airlineInfoCheckbox.isChecked())&&(airlineNameText.getText().toString().equalsIgnoreCase("")||flightNumberText.getText().toString().equalsIgnoreCase(""))){
				
				if((airlineNameText.getText().toString().equalsIgnoreCase(""))&&(flightNumberText.getText().toString().equalsIgnoreCase(""))){
					AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,"Please enter the airline information", "ridego");	
				}else if(airlineNameText.getText().toString().equalsIgnoreCase("")){
					AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,"Please choose the airline name", "ridego");		
				}else{
					AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,"Please enter the flight number", "ridego");		
				}
			}else{
				confirmButtonRequest();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Static so other code can ask whether the panel is open; when it is, the panel is hidden as a
	 * side effect and true is returned, and it returns false when no instance is set.
	 */
	public static boolean isVehicleViewOpen() {
        boolean isOpen = false;
		if((mEditRideActivity != null)&&(mEditRideActivity.isVehicleShowing)){
			mEditRideActivity.setVehicleLayout("hide", false);
			isOpen = true;
		}
		return isOpen;
	}
	
	/**
	 * Sets up the panel container once: it is aligned to the bottom with a height of screen height
	 * / 1.8, for example 1920 / 1.8 = 1066.67, truncated to 1066, or 500 when the screen size is
	 * unknown. The backdrop view is also found once. "show" inflates a fresh panel and slides it
	 * in; any other type animates it out and clears it afterwards.
	 */
	private void setVehicleLayout(String type, boolean sendCall){
		if(mVehicleLayout == null) {
			if(ALTCommonUtils.currentActivity != null) {
				if(inputMethodManager == null) {
					inputMethodManager = (InputMethodManager)ALTCommonUtils.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				}
			}
			mVehicleLayout = (LinearLayout) findViewById(R.id.edit_ride_vehiclelayout);
			
			Point screeneSizePoint = ALTDeviceUtils.getScreenSize(ALTCommonUtils.currentActivity);
			
			int height = 500;
			if(screeneSizePoint != null) {
				height = (int)(screeneSizePoint.y/1.8);
			}
			
			RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					height));
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mVehicleLayout.setLayoutParams(mLayoutParams);
		}
		
		if(mVehicleBgTransLayout == null) {
			mVehicleBgTransLayout = (LinearLayout) findViewById(R.id.edit_ride_vehiclelayout_trans);
			if(mVehicleBgTransLayout != null) {
				mVehicleBgTransLayout.setOnClickListener(mEditRideActivity);
			}
		}
		
		if(vehicleLayoutInflater == null){
			vehicleLayoutInflater = (LayoutInflater) ALTCommonUtils.currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		if("show".equalsIgnoreCase(type)){
			if((mVehicleLayout != null)&&(vehicleLayoutInflater != null)) {
				// Each show starts from an empty container, so rows from an earlier show are never
				// duplicated.
				mVehicleLayout.removeAllViews();
				if(mSelectedVehicle != null) {
					mChoosedVehicle = mSelectedVehicle;
				}
				mVehicleLayoutView = vehicleLayoutInflater.inflate(R.layout.vehicle_selection_option_layout, mVehicleLayout, false);
				if(mVehicleLayoutView != null) {
					mVehicleContentLayout = (LinearLayout) mVehicleLayoutView.findViewById(R.id.vehicle_layout_content);
					mProgressLayout = (LinearLayout) mVehicleLayoutView.findViewById(R.id.vehicle_selection_loading_layout);
					
					if(sendCall) {
						// The Timer fires on a background thread, so the request is posted to the
						// UI thread, because processGetAvailableVehicle can hide the panel and
						// show dialogs.
						new Timer().schedule(new TimerTask() {

							@Override
							public void run() {
								if(ALTCommonUtils.currentActivity != null) {
									ALTCommonUtils.currentActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											processGetAvailableVehicle(null);
										}
									});
								}
							}
						}, 1000);
					}
					
					Animation animation1=AnimationUtils.loadAnimation(ALTCommonUtils.currentActivity,R.anim.vehicle_slide_bottom_out);
					animation1.setStartOffset(0);
					
					mVehicleLayout.startAnimation(animation1);
					mVehicleLayout.addView(mVehicleLayoutView);
					isVehicleShowing = true;
					
					if(mVehicleBgTransLayout != null) {
						Animation animationBgtrans = AnimationUtils.loadAnimation(ALTCommonUtils.currentActivity, R.anim.fade_in);
						animationBgtrans.setStartOffset(0);
						
						mVehicleBgTransLayout.startAnimation(animationBgtrans);
						mVehicleBgTransLayout.setVisibility(View.VISIBLE);
					}	
				}
			}	
		} else {
			
			if(mVehicleLayout != null) {
				if(mVehicleBgTransLayout != null) {
					Animation animationBgtrans = AnimationUtils.loadAnimation(ALTCommonUtils.currentActivity, R.anim.fade_out);
					animationBgtrans.setStartOffset(0);
					
					mVehicleBgTransLayout.startAnimation(animationBgtrans);
				}
				
				// The views stay in place while the slide and fade run; the timer below removes
				// them after config_vehicle_animtime milliseconds and then cancels itself, so it
				// runs only once.
				Animation animation1 = AnimationUtils.loadAnimation(ALTCommonUtils.currentActivity,
						R.anim.vehicle_slide_bottom_in);
				animation1.setStartOffset(0);
				
				mVehicleLayout.startAnimation(animation1);
				
				if(ALTCommonUtils.currentActivity != null) {
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							ALTCommonUtils.currentActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(mVehicleBgTransLayout != null) {
										mVehicleBgTransLayout.setVisibility(View.GONE);
									}
									if(mVehicleLayout != null) {
										mVehicleLayout.removeAllViews();
									}
									if(timer != null) {
										timer.cancel();
										timer.purge();
									}
								}
							});
						}
					}, getResources().getInteger(R.integer.config_vehicle_animtime));
				} else {
					// Without a current activity there is no UI thread to post to, so the views
					// are removed at once with no delay.
					mVehicleLayout.removeAllViews();
				}
			}
			
			// Cleared as soon as the hide starts, so isVehicleViewOpen already reports closed
			// while the animation is still running.
			isVehicleShowing = false;
		}
	}
	
	private void processGetAvailableVehicle(String vehicleType) {
		// Without a pickup place or location the request cannot be built, so the panel is closed
		// and a validation message is shown.
		if(((EditRideData.getPickupPlace() == null) || ("".equals(EditRideData.getPickupPlace()))) || (EditRideData.getPickUplocation() == null)) {
			ALTProgressDialog.dismissLoader();
			setVehicleLayout("hide", false);
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.BOOK_FARE_PICKUP_VALIDATION, "ridego");
		} else {
			if(ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
				Map<String, String> postParamMap = new HashMap<String, String>();
				
				postParamMap.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
				// pLatLng is "latitude,longitude" built from the stored pickup location.
				postParamMap.put("pLatLng", EditRideData.getPickUplocation().getLatitude()+","+EditRideData.getPickUplocation().getLongitude());
				postParamMap.put("from", EditRideData.getPickupPlace());
				// The argument only decides whether the vehicleType key is sent, and the value
				// always comes from EditRideData; the panel passes null, so its request asks
				// without a type.
				if((vehicleType != null) && (!("".equals(vehicleType)))) {
					postParamMap.put("vehicleType", EditRideData.getVehicleType());
				}
				postParamMap.put("appType", "1");
				if((EditRideData.getPickUpZipcode() != null) && (!("".equals(EditRideData.getPickUpZipcode())))) {
					postParamMap.put("fromZipcode", EditRideData.getPickUpZipcode());
				}
				
				isgetFareCall = false;
				isConfirmButton = false;
				
				// This flag routes the reply to processGetAvailableVehicleResponse; no loader is
				// shown for this request, and the panel's own progress layout stands in for it.
				isgetAvailablreVehicle = true;
				
				AsterRideUtils.executeRequest(AsterRideConstant.URL.GET_AVAILABLE_VEHICLE.getURL(), postParamMap, mEditRideActivity);
			} else {
				ALTProgressDialog.dismissLoader();
				setVehicleLayout("hide", false);
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,ALTConstants.NETWORK_ERR_MSG, "ridego");
			}
		}
	}

	
	/*
	 * Pickup and Time Functionality
	 */

	public void dateAndTimePicker() {
		// Starts the picker from the stored pickup time, so it opens on the date currently shown;
		// any exception is logged and no dialog appears.
		try {
			Date pickupDate = mPickUpTimeActualDateFormat.parse(EditRideData
					.getPickuptime());
			if (pickupDate != null) {
				mPickerPickUpTime.setTime(pickupDate);
			} else {
				mPickerPickUpTime = Calendar.getInstance();
			}

			final Calendar c = mPickerPickUpTime;
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
					this, year, month, day);
			// Years are limited to the pickup's year and the year after, for example Y and Y + 1.
			datePickerDialog.setYearRange(mPickerPickUpTime.get(Calendar.YEAR),
					mPickerPickUpTime.get(Calendar.YEAR) + 1);
			datePickerDialog.vibrate(false);
			datePickerDialog.setAccentColor("#7BC143");
			datePickerDialog.show(getFragmentManager(), "datepicker");

			// The date listener is set again on the fragment found by its tag, so the callback
			// points at this activity.
			DatePickerDialog dpd = (DatePickerDialog) datePickerDialog
					.getFragmentManager().findFragmentByTag("datepicker");
			if (dpd != null)
				dpd.setOnDateSetListener(this);

		} catch (Exception e) {
			Log.d("exception occured :", e.getMessage());
		}

	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year,
			int month, int day) {
		// Reloads the stored time so the time picker opens preset to its hour and minute; false
		// asks for the 12-hour clock.
		try {
			Date pickupDate = mPickUpTimeActualDateFormat.parse(EditRideData
					.getPickuptime());
			if (pickupDate != null) {
				mPickerPickUpTime.setTime(pickupDate);
			} else {
				mPickerPickUpTime = Calendar.getInstance();
			}

			final Calendar c = mPickerPickUpTime;
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			int second = c.get(Calendar.SECOND);

			TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
					this, hour, minute, second, false);
			timePickerDialog.vibrate(false);
			timePickerDialog.setAccentColor("#7BC143");

			timePickerDialog.show(getFragmentManager(), "timepicker");

			TimePickerDialog tpd = (TimePickerDialog) timePickerDialog
					.getFragmentManager().findFragmentByTag("timepicker");
			if (tpd != null)
				tpd.setOnTimeSetListener(this);

			// The chosen date is written into the calendar after the time picker opens but before
			// onTimeSet runs, so the time check sees the new date; month is zero-based as in
			// Calendar. Exceptions here are swallowed with no message.
			mPickerPickUpTime.set(Calendar.MONTH, month);
			mPickerPickUpTime.set(Calendar.DAY_OF_MONTH, day);
			mPickerPickUpTime.set(Calendar.YEAR, year);

		} catch (Exception e) {

		}

	}

	
	@Override
	public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute,
			int second) {
		try {
			// Only hour and minute are set; seconds keep the value parsed from the stored string,
			// whose format has no seconds.
			mPickerPickUpTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
			mPickerPickUpTime.set(Calendar.MINUTE, minute);

			Date date = mPickerPickUpTime.getTime();
			// A time is accepted only when it is more than two minutes from now. For example, at
			// 10:00:30 a pick of 10:02 is 10:02:00, which is not later than 10:02:30, so it is
			// rejected, while 10:03 is accepted.
			long time = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(2);

			// On success the new time is stored in the display format and setPickUpTime recomputes
			// the views and the server value; a rejected time leaves both unchanged.
			if (date.getTime() > time) {
				String pickupdateFormat = mPickUpTimeActualDateFormat
						.format(date);
				EditRideData.setPickuptime(pickupdateFormat);
				setPickUpTime();
			} else {
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, "Invalid Time", "ridego");
			}
		} catch (Exception e) {
			ALTLog.d("CalenderPickup"+" Exception", e.getMessage());
		}
	}
	
	
	private void setPickUpTime() {

		String dateFormat;

		// With no stored time, the current time becomes the pickup time and is written to the
		// store before it is displayed.
		if ((EditRideData.getPickuptime() == null) || ("".equals(EditRideData.getPickuptime()))) {
			Calendar mCalendar = Calendar.getInstance();
			Date date = mCalendar.getTime();
			dateFormat = mPickUpTimeActualDateFormat.format(date);
			EditRideData.setPickuptime(dateFormat);
		} else {
			dateFormat = EditRideData.getPickuptime();
		}

		Date pickupDate;
		try {
			pickupDate = mPickUpTimeActualDateFormat.parse(dateFormat);

			String mHour = mPickUpTimeFormat.format(pickupDate);
			String mPeriod = mPickUpTimePeriodViewFormat.format(pickupDate);
			String mDay = mPickUpDayFormat.format(pickupDate);

			if (mDay != null) {
				String prefix = "th";
				// Days from 10 to 19 keep "th"; for other days the second digit picks the suffix:
				// 21 gives 21st, 22 gives 22nd, 03 gives 03rd, 12 gives 12th, 30 gives 30th.
				if (!(mDay.substring(0, 1).equalsIgnoreCase("1"))) {
					if (mDay.substring(1, 2).equalsIgnoreCase("1")) {
						prefix = "st";
					} else if (mDay.substring(1, 2).equalsIgnoreCase("2")) {
						prefix = "nd";
					} else if (mDay.substring(1, 2).equalsIgnoreCase("3")) {
						prefix = "rd";
					}
				}
				// The suffix goes right after the two-digit day, turning "21 Mar, ..." into "21st
				// Mar, ...".
				mDay = mDay.substring(0, 2) + prefix
						+ mDay.substring(2, mDay.length());
			}

			HandleViewsUtils.TextView_SetText(timeText, mHour);
			HandleViewsUtils.TextView_SetText(timePrdText, mPeriod);
			HandleViewsUtils.TextView_SetText(dateText, mDay);

			// The server form uses the 24-hour clock, so 09:30 PM becomes 21:30; if parsing fails,
			// the views and this stored value are not updated.
			String pickUpTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm"))
					.format(pickupDate);

			EditRideData.setPickuptimeServer(pickUpTime);
		} catch (ParseException e) {

			e.printStackTrace();
		}

	}
	
	
	
	
	/*
	 * Cal Fare Functionality
	 */
     
	private void processEstimateFare() {

		// Repeats the four checks from onClick but returns quietly when one fails. The request
		// carries the trip fields plus editTrip "true" and the booking reference, so the fare is
		// worked out for the existing booking. pLatLng is sent only when a pickup location is
		// stored.
		if (!((EditRideData.getPickupPlace() == null) || ("".equals(EditRideData
				.getPickupPlace())))
				&& !((EditRideData.getDestinationPlace() == null)
						|| ("".equals(EditRideData.getDestinationPlace())))
						&& !((EditRideData.getPickuptimeServer() == null)||("".equals(EditRideData.getPickuptimeServer())))
						&& !((EditRideData.getVehicleType() == null)||("".equals(EditRideData.getVehicleType())))) {
			if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
				ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
				Map<String, String> postParamMap = new HashMap<String, String>();
				postParamMap.put("passengerId", AsterRideUtils
						.getPassengerId(ALTCommonUtils.currentActivity));
				postParamMap.put("customerId", AsterRideUtils
						.getCustomerId(ALTCommonUtils.currentActivity));
				postParamMap.put("from",
						EditRideData.getPickupPlace());
				postParamMap.put("to",
						EditRideData.getDestinationPlace());
				postParamMap.put("pickupTime",
						EditRideData.getPickuptimeServer());
				postParamMap.put("fromZipcode",
						EditRideData.getPickUpZipcode());
				postParamMap.put("toZipcode",
						EditRideData.getDestinationZipcode());
				postParamMap.put("vehicleType",
						EditRideData.getVehicleType());
				postParamMap.put("couponCode",
						EditRideData.getPromocodeValue());

				if (EditRideData.getPickUplocation() != null) {
					postParamMap.put("pLatLng",
							EditRideData.getPickUplocation().getLatitude()
									+ ","
									+ EditRideData.getPickUplocation()
											.getLongitude());
				}
				postParamMap.put("appType",
						"1");
				postParamMap
						.put("editTrip", "true");
				postParamMap.put("bookingRefId",
						EditRideData.getBookingRefId());

                postParamMap.put("paymentProviderType",
						AsterRideUtils.getCardProviderType(ALTCommonUtils.currentActivity));
                
				ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
				
				// Marks the next reply as a fare estimate so onRequestComplete sends it to
				// progressGetEstimateFareResponse.
				isgetFareCall = true;
				isConfirmButton = false;
				isgetAvailablreVehicle = false;
				
				AsterRideUtils.executeRequest(AsterRideConstant.URL.GET_ESTIMATE_FARE.getURL(),
						postParamMap, mEditRideActivity);
			} else {
				AsterRideUtils.showMessageDialog(
						ALTCommonUtils.currentActivity,
						ALTConstants.NETWORK_ERR_MSG, "ridego");
			}

		}

	}
	
	/**
	 * Status "1" stores and shows data.estimatedAmount. Status "4" shows it without storing, so
	 * reopening the screen shows the older stored fare. Other statuses reset the text to $0.00 and
	 * show a dialog built from data. Exceptions, such as a missing data object, are logged, and
	 * the loader is dismissed afterwards.
	 */
	private void progressGetEstimateFareResponse(JSONObject jsonObj) {
		try {
			if (jsonObj.optString("status").equalsIgnoreCase("1")) {
				String mEstimatedfareAmount = jsonObj.optJSONObject("data")
						.optString("estimatedAmount");
				Boolean mType = jsonObj.optJSONObject("data").has("message");

				EditRideData.setEstimatedFare(mEstimatedfareAmount);
				HandleViewsUtils.TextView_SetText(estimatedFareText,
						mEstimatedfareAmount);
				
			} else if (jsonObj.optString("status").equalsIgnoreCase("2")) {
				HandleViewsUtils.TextView_SetText(estimatedFareText,
						"$0.00");
				AsterRideUtils.showMessageDialog(
						ALTCommonUtils.currentActivity, jsonObj.optJSONObject(
								"data").optString("padMessage"), jsonObj
								.optJSONObject("data").optString("title"));
				
			} else if (jsonObj.optString("status").equalsIgnoreCase("3")) {
				HandleViewsUtils.TextView_SetText(estimatedFareText,
						"$0.00");
				AsterRideUtils.showMessageDialog(
						ALTCommonUtils.currentActivity, jsonObj.optJSONObject(
								"data").optString("message"), jsonObj
								.optJSONObject("data").optString("title"));
				
			} else if (jsonObj.optString("status").equalsIgnoreCase("4")) {
				String mEstimatedfareAmount = jsonObj.optJSONObject("data")
						.optString("estimatedAmount");

				HandleViewsUtils.TextView_SetText(
						mEditRideActivity.estimatedFareText, mEstimatedfareAmount);
			} else {
				HandleViewsUtils.TextView_SetText(estimatedFareText,
						"$0.00");
				AsterRideUtils.showMessageDialog(
						ALTCommonUtils.currentActivity, jsonObj.optJSONObject(
								"data").optString("message"), jsonObj
								.optJSONObject("data").optString("title"));
			}
		} catch (Exception e) {
			ALTLog.d(mScreenName, Log.getStackTraceString(e));
		}

		ALTProgressDialog.dismissLoader();
	}
	
	/**
	 * A "1" reply with vehicle types passes them and the data message to addVehicle; an empty list
	 * or an unknown status calls addVehicle with an empty array so the local vehicle list is shown
	 * instead.
	 */
	private void processGetAvailableVehicleResponse(JSONObject jsonObj) {
		if(jsonObj.optString("status").equalsIgnoreCase("1")) {
			JSONArray mVehicleArray = jsonObj.optJSONObject("data").optJSONArray("vehicleTypes");
			if((mVehicleArray != null) && (mVehicleArray.length() > 0)) {
				addVehicle(mVehicleArray, jsonObj.optJSONObject("data").optString("message"));
			} else {
				addVehicle(new JSONArray(), "");
			}
		} else if(jsonObj.optString("status").equalsIgnoreCase("3")) {
			
		} else {
			addVehicle(new JSONArray(), "");
		}
	}
	
	/**
	 * Fills the panel with one row per vehicle, shows an optional message above them and keeps the
	 * stored vehicle type in step with the rows. A non-empty message first reopens the panel
	 * without a new request, since "show" is called with false.
	 */
	private void addVehicle(JSONArray vehicleArray, String message) {
		
		if((message != null) && (!("".equals(message)))) {
			setVehicleLayout("show", false);
		}
		
		// When a panel view exists but its content layout was never found, a new panel view is
		// inflated for the rows; it is not attached to mVehicleLayout here.
		if((mVehicleContentLayout == null) && (mVehicleLayout != null) && ((mVehicleLayoutView != null) && (vehicleLayoutInflater != null))) {
			mVehicleLayoutView = vehicleLayoutInflater.inflate(R.layout.vehicle_selection_option_layout, mVehicleLayout, false);
			if(mVehicleLayoutView != null) {
				mVehicleContentLayout = (LinearLayout) mVehicleLayoutView.findViewById(R.id.vehicle_layout_content);
			}
		}
		
		if((mVehicleLayoutView != null) && ((message != null) && (!("".equals(message))))) {
			TextView mMessageText = (TextView) mVehicleLayoutView.findViewById(R.id.vehicle_selection_option_layout_message);
			HandleViewsUtils.TextView_SetVisibility(mMessageText, View.VISIBLE);
			HandleViewsUtils.TextView_SetText(mMessageText, message);
		}
		VehicleDataHandler mVehicleDataHandler = new VehicleDataHandler(ALTCommonUtils.currentActivity);
		
		if((mVehicleContentLayout != null) && (mVehicleDataHandler != null)) {
			mVehicleDataHandler.open();
			
			ArrayList<VehicleData> mVehicleList = new ArrayList<VehicleData>();
			if((vehicleArray != null) && (vehicleArray.length() > 0)) {
				boolean isAvailableVehicle = false;
				VehicleData mFirstVehicle = null;
				for(int i=0; i<vehicleArray.length(); i++) {
					JSONObject vehicleObj = vehicleArray.optJSONObject(i);
					if(vehicleObj != null) {
						// Types the local database does not know are skipped, and a non-empty
						// per-vehicle message from the server is copied onto the record shown in
						// that row.
						VehicleData vehicle = mVehicleDataHandler.findVehicle(vehicleObj.optString("vehicleType"));
						if(vehicle != null) {
							// Only index 0 can become the fallback; for example, with
							// [unknownType, knownType] the first entry is skipped and no fallback
							// vehicle is set.
							if(i == 0) {
								mFirstVehicle = vehicle;
							}
							if((vehicle.getType() != null) && (vehicle.getType().equals(EditRideData.getVehicleType()))){
								if(!isAvailableVehicle){
									isAvailableVehicle = true;
								}
							}
							if(!("".equals(vehicleObj.optString("message")))) {
								vehicle.setMessage(vehicleObj.optString("message"));
							}
							mVehicleList.add(vehicle);
						}
					}
				}
				
				// When the server list lacks the stored type, the first listed vehicle becomes the
				// ride's vehicle and the header row shows it.
				if((!isAvailableVehicle)&&(mFirstVehicle != null)){
					mSelectedVehicle = mFirstVehicle;
					EditRideData.setVehicleType(mFirstVehicle.getType());
	                if(mSelectedVehicle != null) {
						AsterRideUtils.setBitmapImage(vehicleImage, mSelectedVehicle.getNormalImage());
						HandleViewsUtils.TextView_SetText(vehicleText, mSelectedVehicle.getName());
					}
				}
			}
			

			// No vehicles from the server: fall back to the locally stored vehicles with mode "0" or "1"
			if((mVehicleList != null) && (mVehicleList.size() <= 0)) {
				// Vehicles come from the local database only when no server entry matched a local
				// record, and only those with mode "0" or "1" are kept.
				for(VehicleData vehicle :  mVehicleDataHandler.getAllComments()) {
					if((vehicle.getMode().equals("0")) || (vehicle.getMode().equals("1"))) {
						mVehicleList.add(vehicle);
					}
				}
			}	
			if((mVehicleList != null) && (mVehicleList.size() > 0)) {
				for(final VehicleData vehicle : mVehicleList) {
					final View mVehicleContentLayoutView = vehicleLayoutInflater.inflate(R.layout.vehicle_row, mVehicleContentLayout, false);

					// The row matching the stored type becomes both the committed and the marked
					// vehicle, so the marker check below picks it out.
					if((EditRideData.getVehicleType() != null) && (!("".equals(EditRideData.getVehicleType())))) {
						if(vehicle.getType().equalsIgnoreCase(EditRideData.getVehicleType())) {
							mSelectedVehicle = vehicle;
							mChoosedVehicle = vehicle;
						}
					} 
					
					final ImageView mVehicleImage = (ImageView) mVehicleContentLayoutView.findViewById(R.id.vehicle_row_image);
					final TextView mVehicleName = (TextView) mVehicleContentLayoutView.findViewById(R.id.vehicle_row_name);
					
					HandleViewsUtils.TextView_SetText(mVehicleName, vehicle.getName());
					
					final ImageView mMarkerImage = (ImageView) mVehicleContentLayoutView.findViewById(R.id.vehicle_row_selection_icon); 
					// The marked row gets the active image, the accent color and a visible marker,
					// and its type is written back to the store; every other row shows the
					// selection image.
					if((mChoosedVehicle != null) && ((mChoosedVehicle.getType().equalsIgnoreCase(vehicle.getType())))) {
						mMarkerImage.setVisibility(View.VISIBLE);
						mVehicleView = mVehicleContentLayoutView;
						
						EditRideData.setVehicleType(mChoosedVehicle.getType());
						AsterRideUtils.setBitmapImage(mVehicleImage, vehicle.getActiveImage());
						if(mVehicleName != null) {
							mVehicleName.setTextColor(Color.parseColor("#7BC143"));
						}
						
					} else {
						mMarkerImage.setVisibility(View.GONE);
						AsterRideUtils.setBitmapImage(mVehicleImage, vehicle.getSelectionImage());
					}
					if((vehicle.getMessage() != null) && (!("".equals(vehicle.getMessage())))) {
						TextView mMessageView = (TextView) mVehicleContentLayoutView
								.findViewById(R.id.vehicle_row_message);
						if(mMessageView != null) {
							mMessageView.setVisibility(View.VISIBLE);
							HandleViewsUtils.TextView_SetText(mMessageView,  vehicle.getMessage());
						}
					}
					
					// A row tap moves the marker from the previously marked row to this one,
					// commits the vehicle's type and name to EditRideData, updates the header row
					// and closes the panel.
					mVehicleContentLayoutView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(mMarkerImage != null) {
								mMarkerImage.setVisibility(View.VISIBLE);
							}
							if((mVehicleView != null) && (mVehicleView != mVehicleContentLayoutView)) {
								final ImageView mLastSelectedMarkerImage = (ImageView) mVehicleView.findViewById(R.id.vehicle_row_selection_icon);
								final ImageView mLastVehicleImage = (ImageView) mVehicleView.findViewById(R.id.vehicle_row_image);
								TextView mLastVehicleName = (TextView) mVehicleView.findViewById(R.id.vehicle_row_name);
								if(mLastVehicleName != null) {
									mLastVehicleName.setTextColor(getResources().getColor(R.color.profile_text_color));
								}
								if((mLastVehicleImage != null) && (mChoosedVehicle != null)) {
									AsterRideUtils.setBitmapImage(mLastVehicleImage, vehicle.getSelectionImage());
								}
								if(mLastSelectedMarkerImage != null) {
									mLastSelectedMarkerImage.setVisibility(View.GONE);
								}
							}
							mVehicleView = mVehicleContentLayoutView;
							mChoosedVehicle = vehicle;
							AsterRideUtils.setBitmapImage(mVehicleImage, vehicle.getActiveImage());
							if(mVehicleName != null) {
								mVehicleName.setTextColor(Color.parseColor("#7BC143"));
							}
							mSelectedVehicle = mChoosedVehicle;
                            if(mSelectedVehicle != null) {
								AsterRideUtils.setBitmapImage(vehicleImage, mSelectedVehicle.getNormalImage());
								HandleViewsUtils.TextView_SetText(vehicleText, mSelectedVehicle.getName());
								EditRideData.setVehicleType(mSelectedVehicle.getType());
								EditRideData.setVehicleName(mSelectedVehicle.getName());
							}
							setVehicleLayout("hide", false);
						}
					});
					
					mVehicleContentLayout.addView(mVehicleContentLayoutView);
				}
			}
			
		}
		
		// The panel's loading layout is hidden at the end, whether rows came from the server, from
		// the local fallback or not at all.
		if(mProgressLayout == null) {
			if((mVehicleLayoutView == null) && (vehicleLayoutInflater != null) && (mVehicleLayout != null)) {
				mVehicleLayoutView = vehicleLayoutInflater.inflate(R.layout.vehicle_selection_option_layout, mVehicleLayout, false);
			}
			if(mVehicleLayoutView != null) {
				mProgressLayout = (LinearLayout) mVehicleLayoutView.findViewById(R.id.vehicle_selection_loading_layout);
			}
		}
		if(mProgressLayout != null) {
			mProgressLayout.setVisibility(View.GONE);
		}
	}

	
	
	

	/* 
	 * ConfirmButton Functionality
	 */
	
	
	public void confirmButtonRequest() {
		// Needs a network connection, otherwise only a network error dialog appears. The typed
		// flight number is saved first because it is sent from the store. A null airline name or
		// flight number is sent as an empty string, couponCode only when a code exists, and
		// estimatedFare is always sent empty.
		if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
			EditRideData.setFlightNumber(flightNumberText.getText().toString());
			ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
			Map<String, String> postParamMap = new HashMap<String, String>();
			postParamMap.put("passengerId", AsterRideUtils
					.getPassengerId(ALTCommonUtils.currentActivity));
			if (EditRideData.getPromocodeValue() != null) {
				postParamMap.put("couponCode",
						EditRideData.getPromocodeValue());
			}
			postParamMap.put("bookingRefId",
					EditRideData.getBookingRefId());
			postParamMap.put("from",
					EditRideData.getPickupPlace());
			postParamMap.put("to",
					EditRideData.getDestinationPlace());
			postParamMap.put("pickupCity",
					EditRideData.getPickupCity());
			postParamMap.put("appType",
					"1");
			postParamMap.put("vehicleType",
					EditRideData.getVehicleType());
			postParamMap.put("pickupTime",
					EditRideData.getPickuptimeServer());
			postParamMap.put("estimatedFare",
					"");

			if (EditRideData.getPickUplocation() != null) {
				postParamMap.put("pLatLng",
						EditRideData.getPickUplocation().getLatitude()
								+ ","
								+ EditRideData.getPickUplocation()
										.getLongitude());
			}
			
						if (EditRideData.getAirlineName() != null) {
							postParamMap.put("airlineName",
									EditRideData.getAirlineName());
						} else {
							postParamMap.put("airlineName", "");
						}

						if (EditRideData.getFlightNumber() != null) {
							postParamMap.put("flightNumber",
									EditRideData.getFlightNumber());
						} else {
							postParamMap
									.put("flightNumber", "");
						}
						
						// These three "true" values and the booking reference are sent with every
						// confirm request.
						postParamMap.put("checkCard", "true");
						postParamMap
						.put("editTrip", "true");

						postParamMap.put("confirmButton",
								"true");
						
						postParamMap.put("paymentProviderType",
								AsterRideUtils
										.getCardProviderType(ALTCommonUtils.currentActivity));

						isgetFareCall = false;
						isConfirmButton = true;

                        isgetAvailablreVehicle = false;

                        // Cleared before sending, so a later pass through initializationView does
                        // not repeat the confirm.
                        if(isFromPayment) {
		         isFromPayment = false;
		         }
						
		ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
		AsterRideUtils.executeRequest(AsterRideConstant.URL.EDIT_TRIP_DETAILS.getURL(),
				postParamMap, mEditRideActivity);
					}else {
							AsterRideUtils.showMessageDialog(
							ALTCommonUtils.currentActivity,
							ALTConstants.NETWORK_ERR_MSG, "ridego");
			}
	}
	
	/**
	 * Status "1" shows the server message in a confirmation dialog that leads to the booking
	 * history page, "4" opens the payment card screen, and "5" shows a cross-zone dialog with this
	 * activity as its listener.
	 */
	private void confirmButtonResponse(JSONObject jsonObj) {

		if (jsonObj.optString("status").equalsIgnoreCase("1")) {

			AsterRideUtils.showMessageIntentDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString(
					"message"),"Confirmation",ScreenForwordUtils.homeScreenForword(mScreenName,
							AsterRideConstant.FRAGMENT_MENU_BOOKING_HISTORY),false);

		} else if (jsonObj.optString("status").equalsIgnoreCase("2")) {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,jsonObj.optJSONObject("data").optString(
							"message"), "");
		} else if (jsonObj.optString("status").equalsIgnoreCase("3")) {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,jsonObj.optJSONObject("data").optString(
							"message"), "");
		}else if(jsonObj.optString("status").equalsIgnoreCase("4")) {
			AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.PaymentCardScreen(mScreenName),1);
		} else if(jsonObj.optString("status").equalsIgnoreCase("5")) {
			AsterRideUtils.twoButtonDialog(ALTCommonUtils.currentActivity, "Cross Zone", jsonObj.optJSONObject("data").optString("message"), mEditRideActivity);
		}
	}

	
	

	@Override
	public void onRequestComplete(String result, boolean googleRequest) {
		
		// A reply that does not parse into a JSON object is dropped, and only the loader is
		// closed.
		JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
		if(jsonObj != null) {
			if(googleRequest) {
				progressGoogleAddressResponse(jsonObj);
			} else {
				
				// Statuses -1, -2, 2 and 3 are handled here before the flags are read, so a fare
				// reply with status "2" shows data.message in a plain dialog and leaves the fare
				// text as it was.
				if(jsonObj.optString("status").equalsIgnoreCase("-1")) {
					AsterRideUtils.showLogoutDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), false);
				} else if(jsonObj.optString("status").equalsIgnoreCase("-2")) {
					AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), "");
					
				}else if(jsonObj.optString("status").equalsIgnoreCase("2")) {
					AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), "");	
					
				}else if(jsonObj.optString("status").equalsIgnoreCase("3")) {
					AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), "");		
				} 
				
				else if(isgetAvailablreVehicle) {
                    processGetAvailableVehicleResponse(jsonObj);
                } 
				else if(isgetFareCall) {
		            progressGetEstimateFareResponse(jsonObj);
                }else if(isConfirmButton) {
					confirmButtonResponse(jsonObj);
                }
				
				
			}
		
		}
		// Dismissing here covers every parsed reply, even though some handlers have already
		// dismissed the loader.
		ALTProgressDialog.dismissLoader();
	}

	@Override
	public void onRequestFailure(String exception) {
		
		// A failed request only closes the loader; the routing flags stay as they were until the
		// next request sets them.
		ALTProgressDialog.dismissLoader();
	}
}

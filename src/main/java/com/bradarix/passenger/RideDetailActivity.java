/*
 * Displays one booking from the booking history, rebuilt from a JSON ride string in the intent
 * extras and kept in the static mRideObj, whose flags decide which sections, buttons and dialogs
 * initializeContent shows. Cancel, promo code and edit requests go to the server with this
 * activity as listener. Each request sets one call flag just before sending, and onRequestComplete
 * routes the reply by those flags to the cancel dialog, processPromocodeResponse or
 * EditIconResponse. Save-favourite and book-again taps geocode the pickup through
 * googleApiRequest, and the reply reaches googleApiResponse through the same callback with
 * googleRequest true. That handler fills AdvanceBookingData or InstaRideBookingData, chains a
 * second geocode of the destination for non-AsterCab rides, and then moves to the next screen.
 */
package com.bradarix.passenger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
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
import com.draronor.altlib.ALTLogFile;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTProgressDialog;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.data.AdvanceBookingData;
import com.bradarix.passenger.data.CouponCodeData;
import com.bradarix.passenger.data.EditRideData;
import com.bradarix.passenger.data.EstimatedRideDetailsData;
import com.bradarix.passenger.data.InstaRideBookingData;
import com.bradarix.passenger.database.VehicleData;
import com.bradarix.passenger.database.VehicleDataHandler;
import com.bradarix.passenger.trackride.AdvanceBookingDriverDetailsLayoutUtils;
import com.bradarix.passenger.trackride.DriverDetailsLayoutUtils;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.CommonServerUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 
 * Ride Details Activity to get details of booking history.
 *  
 */

public class RideDetailActivity extends FragmentActivity implements OnClickListener, ALTDataRequestListener{
	/**
	 * Holds this instance; it is set in onCreate and again in onResume, and passed both as context
	 * and as the listener whose onRequestComplete receives every reply.
	 */
	private RideDetailActivity mRideDetailActivity = null;
    /**
     * Static, so the ride shown by the latest instance stays in the process. onCreate replaces it
     * only when the extras carry a non-empty "rideObj" string; otherwise the previous value,
     * initially an empty object, is displayed again. Every section of initializeContent and every
     * click handler reads its flags and fields from here.
     */
    public static JSONObject mRideObj = new JSONObject();
    /**
     * Second address geocoded for a non-AsterCab book-again. It is set from a non-empty
     * "destination" and again in the book-again handlers, then requested by googleApiResponse
     * after the pickup reply arrives.
     */
    private String mDestinationAddress;
    /**
     * Passed to the log writer and to the ScreenForwordUtils builders for every screen change made
     * from here.
     */
    private final String mScreenName = "RideDetails";
    /**
     * Looked up by processBillingList on its first call and reused afterwards.
     */
    private LayoutInflater mLayoutInflater = null;
    private LinearLayout mSearchContentLayout = null;
    /**
     * isAdvanceBookingRide is true for every ride type except "AsterCab" (case ignored) and picks
     * the branch in googleApiResponse. The three call flags name the pending server request: each
     * request method sets exactly one of them to true just before executing, and onRequestComplete
     * routes by them. They are not cleared afterwards, so they always describe the last request
     * sent.
     */
    private boolean isAdvanceBookingRide = false, isPromocodeCall, isEditIconCall, isCancelButtonCall;
    private TextView mPromocodeApplyButton, mPickUpDateTime;
    
    private EditText mPromocodeEditText;
    private TextView mPromocodeMsg;
	private CheckBox mPromocodeCheckBox;
	private RelativeLayout mPromocodeContentLayout;
	private LinearLayout mPromocodeLayout;
	
	/**
	 * isEditIcon mirrors "editTripButton". isSaveFavCall is set to true by a save-favourite tap
	 * and to false by book again; googleApiResponse reads it to choose between the favourites
	 * screen and the booking hand-off.
	 */
	private boolean isEditIcon, isSaveFavCall;
	
	/**
	 * Fetched lazily from ALTCommonUtils.currentActivity by the checkbox listener or by
	 * processPromoCode, whichever runs first.
	 */
	private InputMethodManager inputMethodManager;
	/**
	 * Stands in for the apply button while a promo code request is pending.
	 */
	private ProgressBar mPromoCodeProgressBar;
	/**
	 * Unencoded address of the latest geocode request; googleApiResponse stores it as the pickup
	 * or destination place. The pickup branch therefore has to read it before starting the
	 * destination request, which overwrites it.
	 */
	private String paramAddress;
	
	  /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras may hold a serialized ride under "rideObj" and a page name.
        // "estimateFromSearch" opens the estimate dialog, while "driverTips", "safetyAlert" and
        // "reachedSafetyAlert" open their dialogs after the views are set up.
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android throws an
        // AndroidRuntimeException if content was already added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRideDetailActivity = this;
        // Many calls below read the activity from this shared static field rather than from
        // mRideDetailActivity.
        ALTCommonUtils.currentActivity = mRideDetailActivity;
        AsterRideUtils.changeStatusBarColor(mRideDetailActivity, getResources().getColor(R.color.action_bar_color));
        CommonServerUtils.pushHandling(getIntent().getExtras());
        CommonServerUtils.pushHandling(getIntent().getExtras());
        setContentView(R.layout.ride_details_activity);
        FireBaseConfig.initializeScreenTracker("Booking_History_Details", mRideDetailActivity);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
        	String rideString = "";
			if(bundle.containsKey("rideObj")){
				rideString = bundle.getString("rideObj");
			}
			// A missing key or an empty string leaves mRideObj as it was.
			if (rideString != null && !"".equals(rideString)) {
				mRideObj = ALTJSONParser.getJSONFromString(rideString);
			}
			String pageName = "";
			if(bundle.containsKey(AsterRideConstant.pageName)){
				pageName = bundle.getString(AsterRideConstant.pageName);
			}
			// The estimate dialog needs both a stored destination in EstimatedRideDetailsData and
			// a ride object; without either, nothing is shown.
			if ("estimateFromSearch".equalsIgnoreCase(pageName)) {
				if (EstimatedRideDetailsData.getDestination() != null
						&& !"".equals(EstimatedRideDetailsData
								.getDestination())) {
					if (mRideObj != null) {
						final EstimateFareAlertDialog mEstimateFareAlertDialog = new EstimateFareAlertDialog(
								mRideDetailActivity, "Estimate Fare",
								mRideObj, EstimatedRideDetailsData
										.getDestination());
						mEstimateFareAlertDialog.setCancelable(false);
						mEstimateFareAlertDialog.show();
					}
				}
			}
        }
        // Runs even without extras, and then lays out whatever mRideObj already holds.
        initializeContent();
        // A null bundle yields a null name, and equalsIgnoreCase(null) returns false, so no dialog
        // opens in that case. Each dialog receives the whole bundle.
        String pageNameFromState = bundle != null ? bundle.getString(AsterRideConstant.pageName) : null;
        if("driverTips".equalsIgnoreCase(pageNameFromState)){
    		ScreenForwordUtils.DriverTipDialog(bundle);
        }else if("safetyAlert".equalsIgnoreCase(pageNameFromState)){
			ScreenForwordUtils.SafetyAlertDialog(bundle);
        }else if("reachedSafetyAlert".equalsIgnoreCase(pageNameFromState)){
			ScreenForwordUtils.ReachedSafelyDialog(bundle);
        }
    }
    
    /**
     * onStart and onStop only delegate to the superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Puts this screen back into the shared current-activity field each time it returns to the
        // foreground, because the handlers below read that field.
        mRideDetailActivity = this;
        ALTCommonUtils.currentActivity = mRideDetailActivity;
    }
    
    /**
     * Initialize the views content of Booking History Screen
     */
    private void initializeContent(){
       // Builds the whole screen from mRideObj. Each section is shown, hidden or wired according
       // to flags such as showApplyPromo, showEstimateFare, showCancel, showOrderAgain,
       // trackDriver, showBill and showUpdateTip. Absent keys read as empty strings or false.
       ImageView mBackImg = (ImageView) findViewById(R.id.ride_detail_header_back_img);
       if (mBackImg != null) {
    	   mBackImg.setOnClickListener(mRideDetailActivity);
       }
       
        // The listener is attached even when the icon is hidden. A GONE view takes no clicks, so
        // the edit request can only be reached when "editTripButton" is true.
        TextView editIcon = (TextView) findViewById(R.id.ride_detail_edit_img);
    	isEditIcon = mRideObj.optBoolean("editTripButton");
    	if(isEditIcon)
    		editIcon.setVisibility(View.VISIBLE);
    	else
    		editIcon.setVisibility(View.GONE);
       editIcon.setOnClickListener(this);
       
       ImageView mPickUpSavFavImg = (ImageView) findViewById(R.id.ride_details_pickup_fav);
       ImageView mDestinationSavFavImg = (ImageView) findViewById(R.id.ride_details_destination_fav);
       // Example: type "astercab" gives false; any other type, including an empty one, gives true.
       if (mRideObj.optString("type").equalsIgnoreCase("AsterCab")) {
			isAdvanceBookingRide = false;
       }
       else {
			isAdvanceBookingRide = true;
       }
       
       mPromocodeEditText = (EditText) findViewById(R.id.ride_details_promocode_edittext);
       mPromoCodeProgressBar = (ProgressBar) findViewById(R.id.ride_details_promocode_progress);
       mPromocodeApplyButton = (TextView) findViewById(R.id.ride_details_promocode_apply_button);
       mPromocodeMsg = (TextView) findViewById(R.id.ride_details_promocode_msg);
       mPromocodeCheckBox = (CheckBox)findViewById(R.id.ride_details_promocode_checkbox);
       mPromocodeContentLayout = (RelativeLayout)findViewById(R.id.ride_details_promocode_content_layout);
       mPromocodeLayout= (LinearLayout) findViewById(R.id.ride_details_promo_code_layout);
       mPickUpDateTime = (TextView) findViewById(R.id.ride_details_datetime_value);
       
        
      // Stays hidden until processPromoCode sends a request.
      if (mPromoCodeProgressBar != null) {
    	  mPromoCodeProgressBar.setVisibility(View.GONE);
      }
       if(mPromocodeApplyButton != null){
    	   // Sends whatever has been typed; processPromoCode rejects an empty string.
    	   mPromocodeApplyButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Booking_History_Details", "Apply promo button pressed", "Booking_History_Details");
				if (mPromocodeEditText != null) {
					processPromoCode(mPromocodeEditText.getText().toString());
				}
			}
		});
       }
       if (mPromocodeCheckBox != null) {
    	   mPromocodeCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking the box shows the input and opens the keyboard on it. Unchecking hides
				// the input, clears both the message and the typed code, and closes the keyboard,
				// so a later check starts empty.
				if (inputMethodManager == null) {
					inputMethodManager = (InputMethodManager) ALTCommonUtils.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				}
				if (mPromocodeContentLayout != null) {
					if (isChecked == true) {
						mPromocodeContentLayout.setVisibility(View.VISIBLE);
						if (inputMethodManager != null && mPromocodeEditText != null) {
							mPromocodeEditText.requestFocus();
							inputMethodManager.showSoftInput(mPromocodeEditText, InputMethodManager.SHOW_IMPLICIT);
						}
					}else {
						mPromocodeContentLayout.setVisibility(View.GONE);
						HandleViewsUtils.TextView_SetText(mPromocodeMsg, "");
						if (inputMethodManager != null && mPromocodeEditText != null) {
							HandleViewsUtils.EditText_SetText(mPromocodeEditText, "");
							inputMethodManager.hideSoftInputFromWindow(mPromocodeEditText.getApplicationWindowToken(), 0);
						}
					}
				}
			}
		});
       }
      
       if (mRideObj != null) {
    	   HandleViewsUtils.TextView_SetText(mPickUpDateTime, mRideObj.optString("pickupTime"));
    	   TextView mBookingId = (TextView) findViewById(R.id.ride_details_booking_id_value);
    	   HandleViewsUtils.TextView_SetText(mBookingId,  mRideObj.optString("bookingRefId"));
    	   
    	   TextView mBookingStatus = (TextView) findViewById(R.id.ride_details_booking_status_value);
    	   HandleViewsUtils.TextView_SetText(mBookingStatus, mRideObj.optString("status"));
    	   
    	  
    	   
    	   // Failure-type statuses are coloured red and "Completed" grey, compared ignoring case;
    	   // any other status keeps the layout's colour.
    	   if (mRideObj.optString("status").equalsIgnoreCase("Cancelled") || mRideObj.optString("status").equalsIgnoreCase("Rejected")
    			   || mRideObj.optString("status").equalsIgnoreCase("Unavailable") || mRideObj.optString("status").equalsIgnoreCase("No show") ) {
    		   if (mBookingStatus != null) {
   				mBookingStatus.setTextColor(Color.parseColor("#f25d63"));
   			}
		   }else if (mRideObj.optString("status").equalsIgnoreCase("Completed")) {
			   if (mBookingStatus != null) {
	   				mBookingStatus.setTextColor(Color.parseColor("#9f9f9f"));
	   			}
		}
    	   
	   // The promo section and its divider are only ever made visible here; without
	   // "showApplyPromo" they keep the layout's visibility.
	   if (mPromocodeLayout != null
				&& mRideObj.optBoolean("showApplyPromo")) {
			mPromocodeLayout.setVisibility(View.VISIBLE);
			View mLineView = findViewById(R.id.ride_details_promo_code_view);
			if (mLineView != null) {
				mLineView.setVisibility(View.VISIBLE);
			}
		}
    	  
    	   TextView mPickup = (TextView) findViewById(R.id.ride_details_pickup_value);
    	   HandleViewsUtils.TextView_SetText(mPickup, mRideObj.optString("pickup"));
    	   if(mPickUpSavFavImg != null){
    		   mPickUpSavFavImg.setVisibility(View.VISIBLE);
    		   // Save-favourite flow: isSaveFavCall makes googleApiResponse open the favourites
    		   // screen with the geocoded coordinates instead of starting a booking.
    		   mPickUpSavFavImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Booking_History_Details", "Pickup Save favorite button pressed", "Booking_History_Details");
				isSaveFavCall = true;
				googleApiRequest(mRideObj.optString("pickup"));
			}
		});
    	   }
    	   // A non-empty destination is displayed, and its favourite icon is hidden when the text
    	   // is "N/A" (case ignored).
    	   if(!mRideObj.optString("destination").equals("")){
    		   mDestinationAddress = mRideObj.optString("destination");
    		   TextView mDestination = (TextView) findViewById(R.id.ride_details_destination_value);
    		   HandleViewsUtils.TextView_SetText(mDestination, mDestinationAddress);
    		   if(mDestinationSavFavImg != null){
    			   if (mDestinationAddress.equalsIgnoreCase("N/A")) {
    				   mDestinationSavFavImg.setVisibility(View.GONE);
				}else {
					mDestinationSavFavImg.setVisibility(View.VISIBLE); 
					mDestinationSavFavImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Booking_History_Details", "Destination save favorite button pressed", "Booking_History_Details");
				isSaveFavCall = true;
				googleApiRequest(mRideObj.optString("destination"));
			}
    			   });
				}   
    		   }
    	   }else {
			// With no destination and "showEstimateFare" set, the row becomes a centred hint that
			// onClick routes to the destination search. Otherwise the row and its divider are
			// removed.
			LinearLayout mDestinaltionLayout = (LinearLayout) findViewById(R.id.ride_details_destination_layout);
			if(mRideObj.optBoolean("showEstimateFare")){
				TextView mDestination = (TextView) findViewById(R.id.ride_details_destination_value);
				HandleViewsUtils.TextView_SetHint(mDestination, "Click here to check estimated fare for your destination.");
				if (mDestination != null) {
					mDestination.setGravity(Gravity.CENTER);
				}
				mDestinaltionLayout.setOnClickListener(mRideDetailActivity);
			}else {
				if (mDestinaltionLayout != null) {
					mDestinaltionLayout.setVisibility(View.GONE);
				}
				View mDestinationLine = findViewById(R.id.ride_details_destination_view);
				mDestinationLine.setVisibility(View.GONE);
			}
			if (mDestinationSavFavImg != null) {
				mDestinationSavFavImg.setVisibility(View.GONE);
			}
		}
    	   TextView mVehicleName = (TextView) findViewById(R.id.ride_details_vehicle_name_value);
    	   HandleViewsUtils.TextView_SetText(mVehicleName, mRideObj.optString("vehicleName"));
    	   
    	   // The local vehicle table is opened only for this lookup by "vehicleType". The result
    	   // also supplies the mask image for the colour swatch further down, and a null result
    	   // leaves both images unset.
    	   VehicleDataHandler vehicleDataHandler = new VehicleDataHandler(mRideDetailActivity);
    	   vehicleDataHandler.open();
    	   VehicleData mVehicleData = vehicleDataHandler.findVehicle(mRideObj.optString("vehicleType"));
    	   vehicleDataHandler.close();
    	   if (mVehicleData != null) {
    		   ImageView mVehicleImage = (ImageView) findViewById(R.id.ride_details_vehicle_image);
    		   AsterRideUtils.setBitmapImage(mVehicleImage, mVehicleData.getNormalImage());
   		   }
    	   
           // Example: bookingRefId "B1", status "Booked" and a 1080x1920 screen give
           // ?bookingRefId=B1&checkInfoTable=true&imageSize=1080x640&mapZoom= followed by
           // STATIC_MAP_IMAGE_ZOOM_SIZE.
           StringBuilder mapImageURlBuilder = new StringBuilder(AsterRideConstant.URL.RIDE_DETAILS_MAP.getURL());
           mapImageURlBuilder.append("?");
           mapImageURlBuilder.append("bookingRefId=").append(mRideObj.optString("bookingRefId")).append("&");
           // checkInfoTable is true only for these four statuses, compared ignoring case; "Un
           // Available" is matched as written, with its space.
           if(mRideObj.optString("status").equalsIgnoreCase("pending") || mRideObj.optString("status").equalsIgnoreCase("accepted") ||
		   		mRideObj.optString("status").equalsIgnoreCase("Booked") || mRideObj.optString("status").equalsIgnoreCase("Un Available")){
           	mapImageURlBuilder.append("checkInfoTable=").append("true"); 
            }else{
           	mapImageURlBuilder.append("checkInfoTable=").append("false");
            }
          
           Point mScreenSizePoints = ALTDeviceUtils.getScreenSize(mRideDetailActivity);
			if (mScreenSizePoints != null) {
				int width = mScreenSizePoints.x;
				// Integer division: the image height is a third of the screen height, rounded
				// down.
				int height = mScreenSizePoints.y / 3 ;
				mapImageURlBuilder.append("&").append("imageSize=").append(width + "x" + height);
			}
           mapImageURlBuilder.append("&").append("mapZoom=").append(String.valueOf(AsterRideConstant.STATIC_MAP_IMAGE_ZOOM_SIZE));
           ImageView mMapImage = (ImageView) findViewById(R.id.ride_details_map_image);
           AsterRideUtils.setBitmapImage(mMapImage, mapImageURlBuilder.toString());
          
          // The driver section is filled only when "driverName" is non-empty; otherwise its
          // layout, label and divider are hidden.
          if(!mRideObj.optString("driverName").equals("")){
        	  TextView mDriverName = (TextView) findViewById(R.id.ride_details_drivername_text);
        	  HandleViewsUtils.TextView_SetText(mDriverName, mRideObj.optString("driverName"));
        	  
        	  TextView mDriverMobile = (TextView) findViewById(R.id.ride_details_driver_mobileno_value);
        	  ImageView mCallDriverimage = (ImageView) findViewById(R.id.ride_detail_call_driver);
        	  // The call icon opens the call/text dialog for "driverMobile" and is hidden when
        	  // that number is empty.
        	  if(mRideObj.optString("driverMobile") != null && !mRideObj.optString("driverMobile").equals("")){
        	  HandleViewsUtils.TextView_SetText(mDriverMobile, mRideObj.optString("driverMobile"));
        	  
        	  if(mCallDriverimage != null){
        		  mCallDriverimage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Booking_History_Details", "call option button pressed", "Booking_History_Details");
					AsterRideUtils.showMobileNoDialog(mRideDetailActivity,ALTConstants.MOBILE_NO_OPTIONS_MESSAGE+mRideObj.optString("driverMobile"), mRideObj.optString("driverMobile"), "Call/Text Driver");
				}
			});
              }
          }else {
        	  if (mCallDriverimage != null) {
        		  mCallDriverimage.setVisibility(View.GONE);
              }
          }
        	  
        	  TextView mDriverEmail = (TextView) findViewById(R.id.ride_details_driver_email_value);
        	  // An empty email leaves the view's layout text in place.
        	  if(!mRideObj.optString("driverEmail").equals("")){
        	  HandleViewsUtils.TextView_SetText(mDriverEmail, mRideObj.optString("driverEmail"));
        	  }
        	  
        	   ImageView mDriverImageImage = (ImageView) findViewById(R.id.ride_detail_driver_profile_image);
        	    AsterRideUtils.setBitmapImage(mDriverImageImage, mRideObj.optString("driverImageUrl"));
        	    
        	    	// If this ride matches the stored last accepted ride id (instant rides are
        	    	// checked first, then advance bookings), the signed-in email is saved against
        	    	// it.
        	    	if(mRideObj.optString("bookingRefId").equalsIgnoreCase(AsterRideUtils.getLastAcceptedRideId(mRideDetailActivity))){
        				AsterRideUtils.saveLastAcceptedRidePassengerEmail(mRideDetailActivity, AsterRideUtils.getEmail(mRideDetailActivity));
        			}else if(mRideObj.optString("bookingRefId").equalsIgnoreCase(AsterRideUtils.getLastAdvanceBookingAcceptedRideId(mRideDetailActivity))){
        				AsterRideUtils.saveLastAdvanceBookingAcceptedRidePassengerEmail(mRideDetailActivity, AsterRideUtils.getEmail(mRideDetailActivity));
        			}
        	    // "trackDriver" selects which driver-details helper is constructed for this
        	    // booking; the instance is not stored.
        	    if(mRideObj.optBoolean("trackDriver")){
        	    		new DriverDetailsLayoutUtils(mRideDetailActivity, getSupportFragmentManager(), mRideObj.optString("bookingRefId"), AsterRideUtils.getEmail(mRideDetailActivity), true, false);
        	    }else{
        	    		new AdvanceBookingDriverDetailsLayoutUtils(mRideDetailActivity, getSupportFragmentManager(), mRideObj.optString("bookingRefId"), AsterRideUtils.getEmail(mRideDetailActivity), false);
        	    }
        	    
          }else {
			RelativeLayout mDriverDetailsLayout = (RelativeLayout) findViewById(R.id.ride_detail_driver_layout);
			TextView mDriverDetailsLabel = (TextView) findViewById(R.id.ride_detail_driver_lable);
			if (mDriverDetailsLayout != null) {
				mDriverDetailsLayout.setVisibility(View.GONE);
			}
			if (mDriverDetailsLabel != null) {
				mDriverDetailsLabel.setVisibility(View.GONE);
			}
			View mDriverDetailsView = findViewById(R.id.ride_detail_driver_detail_view);
			mDriverDetailsView.setVisibility(View.GONE);
		}
          // Vehicle details appear only when a registration number is present; otherwise that
          // block and its divider are removed.
          if(!mRideObj.optString("driverVehicleRegNo").equals("")){
        	  
        	  TextView mVehicleRegId = (TextView) findViewById(R.id.ride_detail_vehicle_no_txt);
        	  HandleViewsUtils.TextView_SetText(mVehicleRegId, mRideObj.optString("driverVehicleRegNo"));
        	  
        	  ImageView mVehicleColorImage = (ImageView) findViewById(R.id.ride_detail_vehicle_color_img);
        	    if (mVehicleColorImage != null) {
        	    	if (mVehicleData != null) {
        	    		AsterRideUtils.setBitmapImage(mVehicleColorImage, mVehicleData.getMaskImage());
					}
        	    	// Only values beginning with '#' reach Color.parseColor, which throws
        	    	// IllegalArgumentException on strings it cannot parse. Any other value keeps
        	    	// the swatch's current background.
        	    	if (mRideObj.optString("driverVehicleColor").startsWith("#")) {
        	    		mVehicleColorImage.setBackgroundColor(Color.parseColor(mRideObj.optString("driverVehicleColor")));
					}
        	    }
        	  
        	  
        	  TextView mMakeCarYearTextView = (TextView) findViewById(R.id.ride_detail_make_car_year_textview);
        	  // Missing parts leave bare spaces. For example, year "", make "Ford" and model
        	  // "Focus" give " Ford Focus".
        	  HandleViewsUtils.TextView_SetHTMLContent(
				mMakeCarYearTextView,
				mRideObj.optString("driverVehicleYear") 
				+ " " 
				+ mRideObj.optString("driverVehicleMake") 
				+ " " 
				+ mRideObj.optString("driverVehicleModel")
				);
        	  
        	  
        	  TextView mVehicleLicencePlateLabel = (TextView) findViewById(R.id.ride_detail_vehicle_no_label);
        	  HandleViewsUtils.TextView_SetText(mVehicleLicencePlateLabel, mRideObj.optString("driverVehicleRegLabel"));
          }else {
			LinearLayout mDriverDetailsLayout = (LinearLayout) findViewById(R.id.ride_detail_reg_vehicle_info_layout);
			if (mDriverDetailsLayout != null) {
				mDriverDetailsLayout.setVisibility(View.GONE);
			}
			View mVehicleInfoDetailsView = findViewById(R.id.ride_detail_vehicle_info_detail_view);
			mVehicleInfoDetailsView.setVisibility(View.GONE);
		}
          // Set Billing details
          if (mRideObj.has("itemizedBill")) {
        	  // An itemized bill is shown as sent. If the key holds something other than an array,
        	  // optJSONArray gives null and only the promo row appears, if there is one.
        	  processBillingList(mRideObj.optJSONArray("itemizedBill"));
        	  
          }else if (mRideObj.has("fare")) {
			// Without a bill, a one-row list is built from "fare". It is labelled "Fare" for
			// cancelled rides and " Estimated Fare", with its leading space, otherwise. As the
			// last row, it is drawn bold.
			try {
				
				JSONArray billingArray = new JSONArray();
				JSONObject billingObj = new JSONObject();
				if (mRideObj.optString("status").equalsIgnoreCase("cancelled")) {
					billingObj.put("labelName", "Fare");
				}else {
					billingObj.put("labelName", " Estimated Fare");
				}
				billingObj.put("labelValue", mRideObj.optString("fare"));
				billingArray.put(billingObj);
				processBillingList(billingArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
				// When neither key is present, the empty list still clears the fare layout and may
				// add the promo row.
				JSONArray billingArray = new JSONArray();
				processBillingList(billingArray);
		}
          
       }
        // showCancel wires this button. Without it, the button is hidden and book again uses a
        // separate standalone button instead of the one inside its layout.
        TextView mCancelBookingButton = (TextView) findViewById(R.id.ride_detail_cancel_button);
        if (mRideObj.optBoolean("showCancel")) {
        	if (mCancelBookingButton != null) {
        		mCancelBookingButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Booking_History_Details", "Cancel booking button pressed", "Booking_History_Details");
				// Nothing happens without a booking id. isCancelButtonCall makes onRequestComplete
				// answer with the cancel warning dialog, built from the reply's bookingRefId and
				// message.
				if (!"".equals(mRideObj.optString("bookingRefId"))) {
					if (ALTNetworkUtil.isInternetPresent(mRideDetailActivity)) {
						final Map<String, String> postParams = new HashMap<String, String>();
						postParams.put("bookingRefId", mRideObj.optString("bookingRefId"));
						postParams.put("passengerId",
								AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
						isPromocodeCall = false;isEditIconCall = false;isCancelButtonCall = true;
						ALTProgressDialog.showLoader(mRideDetailActivity);
						AsterRideUtils.executeRequest(
								AsterRideConstant.URL.BRADARIX_CANCEL_CONTENT
										.getURL(), postParams,
										mRideDetailActivity);
						ALTLogFile
								.WriteToLog(
										mScreenName,
										ALTLogFile.TYPE_INFO,
										"Execute Server Request bradarix cancel... URL = "
												+ AsterRideConstant.URL.BRADARIX_CANCEL_CONTENT
														.getURL()
												+ "..Params="
												+ postParams);
					}else {
						AsterRideUtils.showMessageDialog(mRideDetailActivity, ALTConstants.NETWORK_ERR_MSG, "bradarix");
					}
				}
				
			}
		});
			}
        	// Book again re-derives the ride kind, clears isSaveFavCall and geocodes the pickup.
        	// For non-AsterCab rides, the destination is queued for a second geocode in
        	// googleApiResponse.
        	if (mRideObj.optBoolean("showOrderAgain")) {
        		TextView mBookAgainButton = (TextView) findViewById(R.id.ride_detail_book_again);
        		LinearLayout mBookAgainButtonLayout = (LinearLayout) findViewById(R.id.ride_detail_book_again_layout);
        		if (mBookAgainButton != null && mBookAgainButtonLayout != null) {
        			mBookAgainButtonLayout.setVisibility(View.VISIBLE);
        			mBookAgainButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Booking_History_Details", "Book again button pressed", "Booking_History_Details");
						if (mRideObj != null) {
							if (mRideObj.optString("type").equalsIgnoreCase("AsterCab")) {
								isAdvanceBookingRide = false;
							}else {
								isAdvanceBookingRide = true;
								mDestinationAddress = mRideObj.optString("destination");
							}
							isSaveFavCall = false;
							googleApiRequest(mRideObj.optString("pickup"));
						}
					}
				});
        		}
		}
        }else{
        	if (mCancelBookingButton != null) {
        		mCancelBookingButton.setVisibility(View.GONE);
        	}
        	// Same book-again action as above, attached to a different button id that is used when
        	// cancelling is not offered.
        	if (mRideObj.optBoolean("showOrderAgain")) {
        		TextView mBookAgainButton = (TextView) findViewById(R.id.ride_detail_book_again_button);
        		if (mBookAgainButton != null) {
        			mBookAgainButton.setVisibility(View.VISIBLE);
        			mBookAgainButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Booking_History_Details", "Book again button pressed", "Booking_History_Details");
						if (mRideObj != null) {
							if (mRideObj.optString("type").equalsIgnoreCase("AsterCab")) {
								isAdvanceBookingRide = false;
							}else {
								isAdvanceBookingRide = true;
								mDestinationAddress = mRideObj.optString("destination");
							}
							isSaveFavCall = false;
							googleApiRequest(mRideObj.optString("pickup"));
						}
					}
				});
        		}
		}
        }
       
        // Each handler that leaves this screen first stops the DriverDetailsLayoutUtils animation,
        // as this one does before opening the tracking screen.
        if(mRideObj.optBoolean("trackDriver")){
        	TextView mTrackDriver = (TextView) findViewById(R.id.ride_drtail_track_driver);
        	LinearLayout mTrackDriverLayout = (LinearLayout) findViewById(R.id.ride_drtail_track_driver_layout);
        	if (mTrackDriver != null && mTrackDriverLayout != null) {
        		mTrackDriverLayout.setVisibility(View.VISIBLE);
        		mTrackDriver.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Booking_History_Details", "Track driver button pressed", "Booking_History_Details");
					DriverDetailsLayoutUtils.stopAnimation();
					AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.TrackDriver(mScreenName, mRideObj.optString("bookingRefId"), mRideObj), 7);
				}
			});
        	}
		}
        
        // Opens the update-billing form for this booking.
        if(mRideObj.optBoolean("showBill")){
        	TextView mShowBill = (TextView) findViewById(R.id.ride_detail_update_bill);
		LinearLayout mShowBillLayout = (LinearLayout) findViewById(R.id.ride_detail_update_bill_layout);
		if (mShowBill != null && mShowBillLayout != null) {
			mShowBillLayout.setVisibility(View.VISIBLE);
			mShowBill.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Booking_History_Details", "Update billing button pressed", "Booking_History_Details");
				DriverDetailsLayoutUtils.stopAnimation();
				AsterRideUtils.screenForword(mRideDetailActivity, ScreenForwordUtils.UpdateBillingForm(mScreenName, mRideObj.optString("bookingRefId")), 7);
			}
		});
		}
        }
        
        // The tips dialog needs a "driverTip" object with a "tips" array. Each entry is copied as
        // a string; for example, [5,10] becomes {"5","10"}, shown with the object's message and
        // title.
        if(mRideObj.optBoolean("showUpdateTip")) {
        	TextView mShowBill = (TextView) findViewById(R.id.ride_detail_update_tips);
			LinearLayout mShowBillLayout = (LinearLayout) findViewById(R.id.ride_detail_update_tips_layout);
			if (mShowBill != null && mShowBillLayout != null) {
				mShowBillLayout.setVisibility(View.VISIBLE);
				mShowBill.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Booking_History_Details", "Driver tips button pressed", "Booking_History_Details");
						if(mRideObj.has("driverTip")) {
							JSONArray mTipsJsonArray = mRideObj.optJSONObject("driverTip").optJSONArray("tips");
							if(mTipsJsonArray != null){
								String [] tipsArray = new String[mTipsJsonArray.length()];
								for(int i = 0; i<mTipsJsonArray.length(); i++) {
									tipsArray[i] = mTipsJsonArray.optString(i);
								}
								DriverTipsAlertDialog driverTipsAlertDialog = new DriverTipsAlertDialog(ALTCommonUtils.currentActivity, mRideObj.optString("bookingRefId"), tipsArray, mRideObj.optJSONObject("driverTip").optString("message"), mRideObj.optJSONObject("driverTip").optString("title"));
								driverTipsAlertDialog.setCancelable(false);
								driverTipsAlertDialog.show();
							}
						}
					}
				});
			}
        }
       
    }
    
    /**
     * Fills the fare details layout with the applied promo code and the billing rows;
     * the last billing row is shown in bold.
     */
    private void processBillingList(JSONArray billingArray){
 	   // Both lookups are cached on the first call, and removeAllViews clears earlier rows so
 	   // repeated calls do not stack up.
 	   if (mSearchContentLayout == null) {
 		  mSearchContentLayout = (LinearLayout) findViewById(R.id.ride_detail_fare_details_layout);
 	   }
		if (mSearchContentLayout != null) {
			mSearchContentLayout.removeAllViews();
		}
		if (mLayoutInflater == null) {
			mLayoutInflater = (LayoutInflater) mRideDetailActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		// When "appliedPromo" is non-empty, the promo row comes before the bill rows and is not
		// made bold.
		if (mSearchContentLayout != null) {
			if (mRideObj != null && mRideObj.has("appliedPromo")
					&& !"".equals(mRideObj.optString("appliedPromo"))) {
				View mSearchcontentRowView = mLayoutInflater.inflate(
						R.layout.ride_details_billing_layout,
						mSearchContentLayout, false);
				TextView mName = (TextView) mSearchcontentRowView
						.findViewById(R.id.ride_detail_billing_name);
				TextView mValue = (TextView) mSearchcontentRowView
						.findViewById(R.id.ride_detail_billing_value);
				HandleViewsUtils.TextView_SetText(mName, "Promo code");
				HandleViewsUtils.TextView_SetText(mValue, mRideObj.optString("appliedPromo"));
				mSearchContentLayout.addView(mSearchcontentRowView);
			}
		}
		// A null array shows only the promo row.
		if (billingArray != null) {
			if (mSearchContentLayout != null) {
				for(int i=0; i<billingArray.length(); i++){
					View mSearchcontentRowView =
							 mLayoutInflater.inflate(R.layout.ride_details_billing_layout,
							 mSearchContentLayout, false);
					JSONObject billingObj = billingArray.optJSONObject(i);
					TextView mName = (TextView) mSearchcontentRowView.findViewById(R.id.ride_detail_billing_name);
					TextView mValue = (TextView) mSearchcontentRowView.findViewById(R.id.ride_detail_billing_value);
					HandleViewsUtils.TextView_SetText(mName, billingObj.optString("labelName"));
					HandleViewsUtils.TextView_SetText(mValue, billingObj.optString("labelValue"));
					// Only the final row is emphasised: with three rows, index 2 gets a 14sp bold
					// name and a 16sp bold value.
					if(i == billingArray.length()-1){
						if (mName != null) {
							mName.setTextSize(14);
							mName.setTypeface(Typeface.DEFAULT_BOLD);
						}
						if (mValue != null) {
							mValue.setTextSize(16);
							mValue.setTypeface(Typeface.DEFAULT_BOLD);
						}
				}
					mSearchContentLayout.addView(mSearchcontentRowView);
			
		}
		}
		}
    }
    
    /**
     * Validates and sends a promo code for this booking. The reply arrives in onRequestComplete
     * and, through isPromocodeCall, reaches processPromocodeResponse.
     */
    private void processPromoCode(String mPromoCode){
    	// An empty code only shows the validation message; no request is sent.
    	if("".equalsIgnoreCase(mPromoCode)){
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.REGISTER_VALIDATION_MSG, "bradarix");
		}else{
			if (ALTCommonUtils.currentActivity != null) {
				if (inputMethodManager == null) {
					inputMethodManager = (InputMethodManager) ALTCommonUtils.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				}
				if (inputMethodManager != null && mPromocodeEditText != null) {
					// Moves the cursor to the start and closes the keyboard before the request
					// goes out.
					mPromocodeEditText.setSelection(0);
					inputMethodManager.hideSoftInputFromWindow(mPromocodeEditText.getApplicationWindowToken(), 0);
				}
			}
			if(ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity) && mRideObj != null && mRideObj.optString("bookingRefId") != null){
				// Without a passenger id, a dialog asks the user to log out and in again, and
				// nothing is sent.
				if(!"".equalsIgnoreCase(AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity)) && AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity) != null){
			    ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
				Map<String, String> postParamMap = new HashMap<String, String>();
				postParamMap.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
				postParamMap.put("couponCode", mPromoCode);
				postParamMap.put("bookingRefId", mRideObj.optString("bookingRefId"));
				// Set before the request so that its reply is routed to processPromocodeResponse.
				isPromocodeCall = true; isEditIconCall = false; isCancelButtonCall = false;
				AsterRideUtils.executeRequest(AsterRideConstant.URL.SETPROMO_CODE.getURL(), postParamMap, mRideDetailActivity);
				// The progress bar replaces the apply button until processPromocodeResponse
				// restores one or the other.
				if (mPromoCodeProgressBar != null) {
					mPromoCodeProgressBar.setVisibility(View.VISIBLE);
				}
				if(mPromocodeApplyButton != null){
					mPromocodeApplyButton.setVisibility(View.GONE);
				}
			}else{
				LogoutDialog logoutDialog = new LogoutDialog(ALTCommonUtils.currentActivity, "Some internal problem please logout and login again", true);
				logoutDialog.setCancelable(false);
				logoutDialog.show();
			}
			}else{
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_ERR_MSG, "bradarix");
			}
		}
    }
    
    private void processPromocodeResponse(JSONObject jsonObj){
    	// Status "1" accepts the code: it is saved in CouponCodeData with the returned couponId
    	// and message, shown in green, and the checkbox, button and input are locked. "-1" opens
    	// the logout dialog, "-2" a message dialog, and "2" shows the message in red; these three
    	// bring back the apply button. Any other status leaves the button hidden, as
    	// processPromoCode left it.
    	JSONObject dataObj = jsonObj.optJSONObject("data");
		if(jsonObj.optString("status").equalsIgnoreCase("1")){
			if (mPromocodeEditText != null) {
				new CouponCodeData(mPromocodeEditText.getText().toString(), dataObj.optString("couponId"), dataObj.optString("message"), true);
			    HandleViewsUtils.TextView_SetText(mPromocodeMsg, dataObj.optString("message"));
				   
			    if (mPromocodeMsg != null) {
			    	mPromocodeMsg.setTextColor(Color.parseColor("#3cb878"));
				}
				
				if (mPromocodeCheckBox != null) {
					mPromocodeCheckBox.setVisibility(View.GONE);
				}
			}
			   if (mPromocodeApplyButton != null) {
				   mPromocodeApplyButton.setVisibility(View.GONE);
			}
			   if (mPromocodeEditText != null) {
				   // Disabling the input keeps the accepted code from being edited after
				   // CouponCodeData has recorded it.
				   mPromocodeEditText.setEnabled(false);
			}
		}else if(jsonObj.optString("status").equalsIgnoreCase("-1")){
			LogoutDialog logoutDialog = new LogoutDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), false);
			logoutDialog.setCancelable(false);
			logoutDialog.show();
			if (mPromocodeApplyButton != null) {
				mPromocodeApplyButton.setVisibility(View.VISIBLE);
			}
		}else if(jsonObj.optString("status").equalsIgnoreCase("-2")){
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), "");
 		if (mPromocodeApplyButton != null) {
			mPromocodeApplyButton.setVisibility(View.VISIBLE);
			}
		}else if(jsonObj.optString("status").equalsIgnoreCase("2")){
			if (dataObj != null) {
				HandleViewsUtils.TextView_SetText(mPromocodeMsg, dataObj.optString("message"));
				if (mPromocodeMsg != null) {
					mPromocodeMsg.setTextColor(Color.RED);
				}
			}
			if (mPromocodeApplyButton != null) {
				mPromocodeApplyButton.setVisibility(View.VISIBLE);
			}
		}
		// Runs for every status, including unknown ones.
		if (mPromoCodeProgressBar != null) {
			mPromoCodeProgressBar.setVisibility(View.GONE);
		}
		ALTProgressDialog.dismissLoader();
    }
    
	/**
	 * Handles the three views given this activity as listener: the edit icon, the back arrow, and
	 * the no-destination row, which is wired only when "showEstimateFare" is set.
	 */
	@Override
	public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ride_detail_edit_img:
					EditIconRequest(mRideObj.optString("bookingRefId"));
					break;
				case R.id.ride_detail_header_back_img:
					FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Booking_History_Details", "Back button pressed", "Booking_History_Details");
					onBackPressed();
					break;
				case R.id.ride_details_destination_layout:
					FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Booking_History_Details", "Estimate fare option pressed", "Booking_History_Details");
					// The ride is handed over through EstimatedRideDetailsData, the same shared
					// holder whose destination onCreate checks for "estimateFromSearch".
					EstimatedRideDetailsData.setRideObj(mRideObj);
					AsterRideUtils.screenForword(mRideDetailActivity,
				    ScreenForwordUtils.SearchScreen("RideDetails", "rideDetails", "destination"), 7);
					break;
				default:
					break;
			}
	}
	
	/**
	 * Asks the booking-history endpoint, with editIcon=true, for the editable copy of this
	 * booking. The guards and loader match processPromoCode, and isEditIconCall routes the reply
	 * to EditIconResponse.
	 */
	private void EditIconRequest(String bookingRefId){
    	if(ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity) && mRideObj != null && mRideObj.optString("bookingRefId") != null){
			if(!"".equalsIgnoreCase(AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity)) && AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity) != null){
		    ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
			Map<String, String> postParamMap = new HashMap<String, String>();
			postParamMap.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
			postParamMap.put("editIcon", "true");
			postParamMap.put("bookingRefId", bookingRefId);
			isPromocodeCall = false; isEditIconCall = true; isCancelButtonCall = false;
			AsterRideUtils.executeRequest(AsterRideConstant.URL.BOOKING_HISTORY.getURL(), postParamMap, mRideDetailActivity);
		}else{
			LogoutDialog logoutDialog = new LogoutDialog(ALTCommonUtils.currentActivity, "Some internal problem please logout and login again", true);
			logoutDialog.setCancelable(false);
			logoutDialog.show();
		}
		}else{
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_ERR_MSG, "bradarix");
		}
    }
	
	/**
	 * Statuses "-1" and "-2" do not reach here: isEditIconCall is only set together with a false
	 * isPromocodeCall, so onRequestComplete handles those statuses first.
	 */
	private void EditIconResponse(JSONObject jsonObj){
    	JSONObject dataObj = jsonObj.optJSONObject("data");
		if(jsonObj.optString("status").equalsIgnoreCase("1")){
			// Status "1" with a data object copies it into EditRideData and opens the edit screen;
			// without data, nothing happens. Keys map as written, for example "airlineCheckBox" to
			// setCheckAirport and "hasAirLineDetails" to setCheckedBox.
			if(dataObj != null){
				// The edit starts from this booking alone: no place (coordinates, city) of an earlier edit.
				EditRideData.clearData();
				EditRideData.setPickupPlace(dataObj.optString("pickup"));
				EditRideData.setDestinationPlace(dataObj.optString("destination"));
				EditRideData.setVehicleType(dataObj.optString("vehicleType"));
				EditRideData.setVehicleName(dataObj.optString("vehicleName"));
				
				EditRideData.setBookingRefId(dataObj.optString("bookingRefId"));
				EditRideData.setPromocodeBoolean(dataObj.optBoolean("showApplyPromo"));
				EditRideData.setPromoCodeValue(dataObj.optString("appliedPromo"));
				EditRideData.setPromocodeMessage(dataObj.optString("promocodeMessage"));
				EditRideData.setEstimatedFare(dataObj.optString("fare"));
				EditRideData.setPickuptime(dataObj.optString("formattedDateAndTime"));
				EditRideData.setCheckAirport(dataObj.optBoolean("airlineCheckBox"));
				EditRideData.setCheckedBox(dataObj.optBoolean("hasAirLineDetails"));
				EditRideData.setAirlineName(dataObj.optString("airLineName"));
				EditRideData.setFlightNumber(dataObj.optString("airLineNumber"));
				AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.EditRideScreen(mScreenName),
						1);
			}
		}else if(jsonObj.optString("status").equalsIgnoreCase("2")){
			// "2" shows the server message, and "3" shows it with an action that leads to the
			// support screen for this booking.
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), "");
		}else if(jsonObj.optString("status").equalsIgnoreCase("3")){
			AsterRideUtils.showMessageIntentDialog(ALTCommonUtils.currentActivity, dataObj.optString("message"), "bradarix",
					ScreenForwordUtils.supportActivityFromEditIcon(mScreenName, mRideObj.optString("bookingRefId")), true);
		}
    }
	
	/*
	 * On Back press 
	 * 
	 * */
	@Override
	public void onBackPressed() {
		// super is not called; instead, the driver animation is stopped and the app forwards to
		// the home screen on the booking history menu.
		DriverDetailsLayoutUtils.stopAnimation();
		AsterRideUtils.screenForword(mRideDetailActivity,ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_BOOKING_HISTORY), 0);
	}
	
	/**
	 * Google API call for finding the latlng of an address
	 * @param address
	 */
	private void googleApiRequest(String address) {
        // Geocodes an address through AsterRideUtils.executeALTGARequest. The reply comes back to
        // onRequestComplete with googleRequest true and is passed to googleApiResponse.
        String mAddress;
        String url = ALTConstants.GOOGLE_API_ADDRESS_ZIPCODE;
        // Kept unencoded for googleApiResponse, which stores it as the place name.
        paramAddress = address;
		try {
			// URL-encoding keeps spaces, commas and '&' in the address from breaking the form
			// parameters. Every Java platform must support UTF-8, so the fallback to the raw text
			// is not expected to run.
			mAddress = URLEncoder
					.encode(paramAddress, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			mAddress = address;
		}
		// The loader is dismissed by the response handlers and by onRequestComplete.
		ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
        String postParams = "address="
				+ mAddress
				+ "&sensor=true&key="
				+ ALTConstants.GEOCODE_API_KEY;
        AsterRideUtils.executeALTGARequest(url, postParams, this);
		ALTLogFile.WriteToLog("Booking History Adapter:Order Again", ALTLogFile.TYPE_INFO, "Execute google request gor address...URL= "+url+"address="+mAddress+"&sensor=true");
    }
	
	/**
	 * For status "OK", reads the first result's coordinates and, unless a favourite is being
	 * saved, its city, state and postal code, then fills the shared booking data and forwards. An
	 * empty results array makes getJSONObject(0) throw, which the catch turns into a dismissed
	 * loader and a log entry; a missing array does nothing here.
	 */
	private void googleApiResponse(JSONObject jsonObj){
		ALTLogFile.WriteToLog("Booking History Adapter:Order Again", ALTLogFile.TYPE_INFO, "Google Request Response...status="+jsonObj.optString("status"));
		try {
			if(jsonObj.optString("status").equalsIgnoreCase("OK")){
				JSONArray resultArray = jsonObj
						.optJSONArray("results");
				if(resultArray != null){
					 JSONObject resultObj = resultArray.getJSONObject(0);
					 JSONObject geometry = resultObj.optJSONObject("geometry");
					 // Only latitude and longitude are set; the constructor requires a provider
					 // name, and this one is only a label.
					 Location location = new Location("dummyprovider");
					 location.setLatitude(geometry.optJSONObject("location").optDouble("lat"));
					 location.setLongitude(geometry.optJSONObject("location").optDouble("lng"));
					  // Booking path: the address components are scanned for the place details
					  // before the data is handed on.
					  if(isSaveFavCall == false){
						  // Read city, state and zipcode from the address components
						  String mCity="", mState="", mZipcode="";
						  JSONArray addressComponentArray = resultObj.optJSONArray("address_components");
						  // Each component may carry several types, and a later match overwrites
						  // an earlier one. Example: a component typed ["locality","political"]
						  // with long_name "Springfield" sets mCity to "Springfield".
						  for (int i = 0; i < addressComponentArray.length(); i++) {
							JSONObject addressComponentObj = addressComponentArray.optJSONObject(i);
							JSONArray typesArray = addressComponentObj.optJSONArray("types");
							for(int j=0; j<typesArray.length(); j++){
								if (typesArray.optString(j).equalsIgnoreCase("locality")) {
									mCity = addressComponentObj.optString("long_name");
								} 
								if (typesArray.optString(j).equalsIgnoreCase("administrative_area_level_1")) {
									mState = addressComponentObj.optString("long_name");
								}
								if (typesArray.optString(j).equalsIgnoreCase("postal_code")) {
									mZipcode = addressComponentObj.optString("long_name");
								}
							}
						}
				    // Advance booking is a two-step chain. If AdvanceBookingData has no pickup
				    // city yet, this reply is the pickup: it is stored and the destination is
				    // requested. The next reply then lands in the first branch, is stored as the
				    // destination, and the screen changes. Resetting isAdvanceBookingRide ends the
				    // chain.
				    if (isAdvanceBookingRide) {
				    	if (AdvanceBookingData.getPickupCity() != null && !"".equalsIgnoreCase(AdvanceBookingData.getPickupCity())) {
				    		AdvanceBookingData.setDestinationPlace(paramAddress);
				    		AdvanceBookingData.setDestinationZipcode(mZipcode);
				    		AdvanceBookingData.setDestinationState(mState);
				    		AdvanceBookingData.setDestinationCity(mCity);
				    		AdvanceBookingData.setDestinationLocation(location);
				    		ALTProgressDialog.dismissLoader();
				    		if (mRideObj != null) {
				    			AdvanceBookingData.setVehicleType(mRideObj.optString("vehicleType"));
							}
				    		DriverDetailsLayoutUtils.stopAnimation();
				    		// A booking menu value of 1 opens the home screen; any other value
				    		// opens the advance booking screen.
				    		if (AsterRideUtils.getAllowedBookingMenu(mRideDetailActivity) == 1) {
				    			AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME), 1);
				    		} else {
				    			AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.advanceBookingScreenForword(mScreenName), 1);
				    		}
				    		
				    		isAdvanceBookingRide = false;
						}else {
				    		AdvanceBookingData.setPickupPlace(paramAddress);
				    		AdvanceBookingData.setPickupCity(mCity);
				    		AdvanceBookingData.setPickupState(mState);
				    		AdvanceBookingData.setPickUplocation(location);
				    		AdvanceBookingData.setPickUpZipcode(mZipcode);
							// paramAddress has already been stored as the pickup above; this call
							// overwrites it with the destination.
							googleApiRequest(mDestinationAddress);
							AdvanceBookingData.setCheckVehicle(true);
				    	}
					}else {
						// Instant ride: with booking menu 1, the pickup goes into
						// AdvanceBookingData and any earlier destination is cleared; otherwise it
						// goes into InstaRideBookingData. Both cases then open the home screen.
						ALTProgressDialog.dismissLoader();
						if (AsterRideUtils.getAllowedBookingMenu(ALTCommonUtils.currentActivity) == 1) {
							AdvanceBookingData.setPickupPlace(paramAddress);
				    		AdvanceBookingData.setPickUpZipcode(mZipcode);
				    		AdvanceBookingData.setPickupState(mState);
				    		AdvanceBookingData.setPickupCity(mCity);
				    		AdvanceBookingData.setPickUplocation(location);
				    		AdvanceBookingData.setCheckVehicle(true);
				    		AdvanceBookingData.setDestinationPlace("");
				    		AdvanceBookingData.setDestinationZipcode("");
				    		AdvanceBookingData.setDestinationState("");
				    		AdvanceBookingData.setDestinationCity("");
				    		AdvanceBookingData.setDestinationLocation(null);
				    		if (mRideObj != null) {
				    			AdvanceBookingData.setVehicleType(mRideObj.optString("vehicleType"));
							}
				    	}else{
				    		new InstaRideBookingData(location);
				    		new InstaRideBookingData(paramAddress, mCity, mState, mZipcode);
							if(mRideObj != null){
								InstaRideBookingData.setVehicleType(mRideObj.optString("vehicleType"));
							}
						}
						DriverDetailsLayoutUtils.stopAnimation();
				AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME), 1);
					}
					}else{
						 // Favourite path: the coordinates and address go to the favourites
						 // screen, and no city or zipcode is parsed.
						 if(location != null){
						DriverDetailsLayoutUtils.stopAnimation();
						AsterRideUtils.screenForword(mRideDetailActivity, ScreenForwordUtils.favouriteScreen(mScreenName, location.getLatitude(), location.getLongitude(), paramAddress), 7);
						 }
					}
				}
            }else if(jsonObj.optString("status").equalsIgnoreCase("ZERO_RESULTS")){   
            	// ZERO_RESULTS gets the invalid-address message; every other non-OK status ends
            	// with a generic message and a dismissed loader.
            	ALTProgressDialog.dismissLoader();
            	AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,ALTConstants.INVALID_ADDRESS_FORMAT,"bradarix");
            }else if(jsonObj.optString("status").equalsIgnoreCase("REQUEST_DENIED")){
            	ALTProgressDialog.dismissLoader();
            	AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,"Some Internal problem try again later","bradarix");
            }else if(jsonObj.optString("status").equalsIgnoreCase("UNKNOWN_ERROR")){
            	AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,"Some Internal problem try again later","bradarix");
            	ALTProgressDialog.dismissLoader();
            	AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,"Some Internal problem try again later","bradarix");
            }else if(jsonObj.optString("status").equalsIgnoreCase("REQUEST_DENIED")){
            	ALTProgressDialog.dismissLoader();
            	AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,"Some Internal problem try again later","bradarix");
            }else if(jsonObj.optString("status").equalsIgnoreCase("OVER_QUERY_LIMIT")){
            	ALTProgressDialog.dismissLoader();
            	AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,"Some Internal problem try again later","bradarix");
            }else{
            	ALTProgressDialog.dismissLoader();
            	AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,"Some Internal problem try again later","bradarix");
            }
		} catch (JSONException e) {
			// Reached by malformed replies such as an empty results array; the failure is logged
			// and the loader removed.
			ALTLog.v("OrderAgain", e.getMessage());
			ALTProgressDialog.dismissLoader();
			ALTLogFile.WriteToLog("Booking History Adapter:Order Again", ALTLogFile.TYPE_SEVERE, "Exception throws retrieve data from google API response");
		}
	}
	
	/**
	 * Single callback for every request this screen sends. The reply is parsed first; geocoding
	 * replies go to googleApiResponse, and server replies are routed by the call flags of the last
	 * request.
	 */
	@Override
	public void onRequestComplete(String result, boolean googleRequest) {
		JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
		if (jsonObj != null) {
			if(googleRequest == false){
				// Statuses "-1" (logout) and "-2" (message) are handled here for every server
				// request except the promo code one, which handles them in processPromocodeResponse.
				if(!isPromocodeCall && jsonObj.optString("status").equalsIgnoreCase("-1")){
					AsterRideUtils.showLogoutDialog(mRideDetailActivity, jsonObj.optJSONObject("data").optString("message"), false);
			    }else if(!isPromocodeCall && jsonObj.optString("status").equalsIgnoreCase("-2")){
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"),"");
			   }else if(isPromocodeCall) {
				   processPromocodeResponse(jsonObj);
					}else if(isEditIconCall){
					 EditIconResponse(jsonObj);
					}else if(isCancelButtonCall){
						AsterRideUtils.showCancelBookingWarningDialog(mRideDetailActivity, mScreenName, jsonObj.optJSONObject("data").optString("bookingRefId"), 
		                		jsonObj.optJSONObject("data").optString("message"), "Cancel Booking", 
		            			ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_BOOKING_HISTORY));
					}	
			}else {
					googleApiResponse(jsonObj);
			  }
		}
		// Runs after any handling, including when the reply does not parse to JSON.
		ALTProgressDialog.dismissLoader();
	}

	/**
	 * A failed request only removes the loader; no message is shown and the call flags stay as
	 * they were.
	 */
	@Override
	public void onRequestFailure(String exception) {
		ALTProgressDialog.dismissLoader();
	}
	
    
}

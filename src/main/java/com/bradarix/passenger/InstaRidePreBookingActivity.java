/*
 * Runs the screen shown while a ride request is in progress. It asks the server for a fare, then
 * books the ride, then polls the ride status every 20 seconds until the server returns a final
 * status. Each request goes through AsterRideUtils.executeRequest with this activity as listener,
 * and three boolean flags record which request was sent last so that onRequestComplete can pass
 * the reply to the matching handler. Booking inputs come from the static InstaRideBookingData, and
 * a static reference to the live activity lets the public static methods drive it from elsewhere.
 * A ten-second slider runs while the screen waits, and a vehicle-selection panel can replace the
 * waiting view; picking a vehicle books the ride again.
 */
package com.bradarix.passenger;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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
import com.bradarix.passenger.animationfragment.InstaRidePreBookingAnimationFragment;
import com.bradarix.passenger.data.AdvanceBookingData;
import com.bradarix.passenger.data.CouponCodeData;
import com.bradarix.passenger.data.InstaRideBookingData;
import com.bradarix.passenger.database.SearchingForDriverContentData;
import com.bradarix.passenger.database.SearchingForDriverContentHandler;
import com.bradarix.passenger.database.VehicleData;
import com.bradarix.passenger.database.VehicleDataHandler;
import com.bradarix.passenger.location.ALTLocationClient;
import com.bradarix.passenger.location.CurrentLocationDetails;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.CommonServerUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstaRidePreBookingActivity extends FragmentActivity
		implements OnClickListener, ALTDataRequestListener {
	// animate drawable variable

	private AnimationDrawable mailAnimation;
	/**
	 * Holds the booking animation while waiting. While the vehicle panel is open its background is
	 * swapped for the hourglass drawable.
	 */
	private ImageView animateImage;
	// booking reference id variable
	String mBookingRefId = null;

	// request call check variables
	private boolean isgetFareCall, isBookRideCall, isRideStatus;

	// current activity variable

	private static InstaRidePreBookingActivity mInstaRidePreBookingActivity = null;

	// ui variables

	private TextView mCancelButton, mInstaRideMessage;

	/**
	 * Bottom area holding the slider and its bullets. It is hidden while the vehicle panel is
	 * shown and made visible again when the panel is hidden.
	 */
	private LinearLayout mInstaRideViewPagerLayout;

	// screen name used in log entries
	private final static String mScreenName = "InstaRidePreBookingScreen";

	// slider contents

	private ArrayList<ImageView> mSliderBullets;
	/**
	 * Index of the slider page selected last, written by setSliderbullets. The slider timer moves
	 * one page on from this value.
	 */
	private int mAnimationSliderPosition;
	/**
	 * Ride-status polling timer. progressRideStatus creates a new one each time, because a
	 * cancelled java.util.Timer cannot schedule tasks again.
	 */
	private Timer mRideStatusCallTimer;
	/**
	 * Polling period. 20 * 1000 gives 20000 ms both for the first delay and between polls.
	 */
	private static int mRideStatusPollingTimeInSeconds = 20;
	private ViewPager mAnimationViewPager;
	/**
	 * Created lazily on the first setVehicleLayout call from the current activity's
	 * LAYOUT_INFLATER_SERVICE, then reused for the panel and its rows.
	 */
	private LayoutInflater vehicleLayoutInflater;
	private TextView mVehicleText;
	private LinearLayout mVehicleLayout;
	/**
	 * Vehicle type strings copied from a "supportedVehicles" JSON array in a fare or ride-status
	 * response.
	 */
	private String[] mVehicleStringArray;
	/**
	 * Row view that is currently marked as selected in the vehicle panel. A click on a different
	 * row uses it to reset the old row's look.
	 */
	private View mVehicleView = null;
	/**
	 * Vehicle of the selected row. When a new row is clicked, this still holds the previous
	 * vehicle while the old row is reset.
	 */
	private VehicleData mChoosedVehicle = null;
	/**
	 * Pricing "type" from the fare response. progressBookRideResponse stores it as the pricing
	 * name.
	 */
	private String mFareDetails;

	/**
	 * mFare is the pricing "value" from the fare response. mPageName is the pageName intent extra,
	 * which is passed on to the payment card screen on fare status 6.
	 */
	private String mFare, mPageName = null;
	/**
	 * Checked on every polling tick. Once it is false, the next tick cancels the polling timer
	 * instead of sending a request.
	 */
	private boolean isStartRideStatus = true;
	
	// sent with the book request to check previous bookings
	public static boolean checkPreviousBooking = true;
	/**
	 * Background of the whole screen: white while waiting, and the light grey "#f1f2f4" while the
	 * vehicle panel is open.
	 */
	private RelativeLayout mMainLayout;
	/**
	 * Static flag. onCreate sets it to true, and fare status 6 sets it to false just before
	 * forwarding to the payment card screen.
	 */
	public static boolean isRunTimer=true;

	/**
	 * Taken from the "vehicleType" extra, or an empty string when that extra is absent. Picking a
	 * row in the vehicle panel replaces it with that vehicle's type.
	 */
	String mVehicleType;

	// timer variables
	private final Timer mAnimagtionSliderTimer = new Timer();
	/**
	 * Slider pages read from the local database in onCreate. Their count sets the number of pager
	 * pages and bullets, and the point where the auto-advance wraps.
	 */
	ArrayList<SearchingForDriverContentData> mPageContent = new ArrayList<SearchingForDriverContentData>();

	/**
	 * Setup order matters here: the page content is loaded before the bullets and the pager, which
	 * size themselves from it. The static reference is set before progressGetFare, which reads
	 * that reference.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The static reference lets the static methods progressGetFare, progressBookRide,
		// stopTimers and processCancelPreBookingOrder reach this instance. It points at the most
		// recently created screen until that screen is destroyed.
		mInstaRidePreBookingActivity = this;
		// Global current activity. The dialogs, location lookups and request helpers in this class
		// all take their context from it.
		ALTCommonUtils.currentActivity = mInstaRidePreBookingActivity;
		AsterRideUtils.changeStatusBarColor(mInstaRidePreBookingActivity,
				getResources().getColor(R.color.action_bar_color));

		// push notification extras handling
		CommonServerUtils.pushHandling(getIntent().getExtras());
		setContentView(R.layout.instaride_pre_booking_activity);
		
		// A fresh screen starts with no booking reference, so the cancel button stays disabled
		// until a book response supplies one.
		mBookingRefId = null;
		// track screen
		FireBaseConfig.initializeScreenTracker("Searching_For_Driver",
				mInstaRidePreBookingActivity);
		// load slider page content
		SearchingForDriverContentHandler mContinueSearchContentHandler = new SearchingForDriverContentHandler(
				mInstaRidePreBookingActivity);
		// The handler is opened, read and closed here, before setAnimationBullets and the pager
		// adapter read mPageContent.
		if (mContinueSearchContentHandler != null) {
			mContinueSearchContentHandler.open();
			mPageContent = mContinueSearchContentHandler.getAllComments();
			mContinueSearchContentHandler.close();
		}
		// Writes the static flag through the instance.
		this.isRunTimer=true;
		if(getIntent() != null){
			Bundle bundle = getIntent().getExtras();
			if(bundle != null){
				// onNewIntent adds the "exit" extra. finish() does not return early, so after
				// forwarding home with code 7 the rest of onCreate still runs.
				if("exit".equalsIgnoreCase(getIntent().getStringExtra("exit"))){
					finish();
					AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, returnIntent(), 7);
				}
				// The ternary gives an empty string instead of null when the extra is missing.
				mVehicleType=bundle.containsKey("vehicleType")?bundle.getString("vehicleType"):"";
				mPageName = bundle.getString(AsterRideConstant.pageName);
			}
		}

		// ui variables

		mMainLayout = (RelativeLayout) findViewById(R.id.insta_ride_prebooking_main_layout);
		mInstaRideMessage = (TextView) findViewById(R.id.insta_ride_prebooking_message);
		mInstaRideViewPagerLayout = (LinearLayout) findViewById(R.id.instaride_prestart_booking_bottom_info);
		mVehicleText = (TextView) findViewById(R.id.instaride_prebooking_vehicle_msg);
		mCancelButton = (TextView) findViewById(R.id.instaride_prebooking_cancel_button);

		// set cancel button alpha value
		if (mCancelButton != null) {
			// The button starts dimmed to 0.3 alpha and disabled. progressBookRideResponse raises
			// it to full alpha and enables it once a booking reference arrives.
			mCancelButton.setEnabled(false);
			mCancelButton.setAlpha(0.3f);
			mCancelButton.setOnClickListener(mInstaRidePreBookingActivity);
		}

		// Builds one bullet per page. This must come after mPageContent is loaded, or no bullets
		// are created.
		setAnimationBullets();

		// view pager intializtion
		mAnimationViewPager = (ViewPager) findViewById(R.id.instaride_prebooking_view_pager);
		if (mAnimationViewPager != null) {

			final PagerAdapter mInstaAlertAnimationSliderAdapter = new InstaAlertPreBookingAnimAdapter(
					getSupportFragmentManager());
			mAnimationViewPager.setAdapter(mInstaAlertAnimationSliderAdapter);
			// set Bullets for slider

			setSliderbullets(0);

			mAnimationViewPager
					.setOnPageChangeListener(new SimpleOnPageChangeListener() {

						@Override
						public void onPageSelected(int position) {
							// Both manual swipes and timer-driven setCurrentItem calls end here,
							// which keeps the bullets and mAnimationSliderPosition in step.
							setSliderbullets(position);
						}
					});
		}
		// The first page change happens after 10 seconds, then every 10 seconds after that.
		startAnimationTimer();
		// Starts the request chain: fare, then book, then status polling.
		progressGetFare();
		
		// start booking animation
		startAnimation();
		
		// Opens one of three dialogs, chosen by the pageName extra, on top of this screen after
		// the fare request has been sent.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if ("driverTips".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))) {
				ScreenForwordUtils.DriverTipDialog(bundle);
			} else if ("safetyAlert".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))) {
				ScreenForwordUtils.SafetyAlertDialog(bundle);
			} else if ("reachedSafetyAlert".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))) {
				ScreenForwordUtils.ReachedSafelyDialog(bundle);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onNewIntent calls setIntent with an intent tagged "exit", and onResume follows it. This
		// check then closes the screen and forwards home with code 7.
		if(getIntent() != null){
			if("exit".equalsIgnoreCase(getIntent().getStringExtra("exit"))){
				finish();
				AsterRideUtils.screenForword(this, returnIntent(), 7);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * Adds one unselected dot per slider page, each with a 20-pixel left margin, and keeps them in
	 * mSliderBullets for setSliderbullets. If the dots layout is missing, the list stays empty.
	 */
	private void setAnimationBullets() {
		 mSliderBullets = new ArrayList<ImageView>();
				// apply the dots to slider
				final LinearLayout dotsLayout = (LinearLayout) findViewById(R.id.instaride_prebooking_slide_bullets);
				if (dotsLayout != null && mPageContent != null) {
					for (int i = 0; i < mPageContent.size(); i++) {
						ImageView dot = new ImageView(this);
						dot.setBackgroundResource(R.drawable.rounded_unselected_pointer_bg);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);

						params.setMargins(20, 0, 0, 0);

						dotsLayout.addView(dot, params);
						mSliderBullets.add(dot);
					}
				}
	}

	@Override
	protected void onStop() {
		super.onStop();

	}
	
	/**
	 * Every new intent delivered to this running screen is tagged "exit". The onResume that
	 * follows then closes the screen and returns home, instead of starting a second search.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent != null){
			intent.putExtra("exit", "exit");
		}
		setIntent(intent);
	}

	/**
	 * Stops polling and the slider. The static reference is cleared only when it still points to
	 * this instance, so an older screen being destroyed does not clear a newer one.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isStartRideStatus = false;
		if (mRideStatusCallTimer != null) {
			mRideStatusCallTimer.cancel();
			mRideStatusCallTimer.purge();
		}
		mAnimagtionSliderTimer.cancel();
		mAnimagtionSliderTimer.purge();
		if (mInstaRidePreBookingActivity == this) {
			mInstaRidePreBookingActivity = null;
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	/*
	 * start animation time for animating the view pager
	 */

	private void startAnimationTimer() {
		if (mAnimagtionSliderTimer != null) {
			mAnimagtionSliderTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The static reference is null after onDestroy, so a tick that arrives late
					// does nothing.
					if (mInstaRidePreBookingActivity != null) {
						mInstaRidePreBookingActivity
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (mAnimationViewPager != null
												&& mPageContent != null) {
											int position = (mAnimationSliderPosition + 1);
											if (position >= mPageContent.size()) {
												position = 0;
											}
											mAnimationViewPager
													.setCurrentItem(position);
										}
									}
								});
					}
				}
			}, 10000L, 10000L);
		}

	}

	// stop all timers
	public static void stopTimers() {
		if (mInstaRidePreBookingActivity != null) {
			mInstaRidePreBookingActivity.isStartRideStatus = false;
			if (mInstaRidePreBookingActivity.mRideStatusCallTimer != null) {
				mInstaRidePreBookingActivity.mRideStatusCallTimer.cancel();
				mInstaRidePreBookingActivity.mRideStatusCallTimer.purge();
			}
			if (mInstaRidePreBookingActivity.mAnimagtionSliderTimer != null) {
				mInstaRidePreBookingActivity.mAnimagtionSliderTimer.cancel();
				mInstaRidePreBookingActivity.mAnimagtionSliderTimer.purge();
			}
			if (mInstaRidePreBookingActivity.mailAnimation != null) {
				mInstaRidePreBookingActivity.mailAnimation.stop();
			}
		}
	}

	// animate the imageView from activity
	private void startAnimation() {
		animateImage = (ImageView) findViewById(R.id.instaride_prestart_anim_image);
		if (animateImage != null) {
			try {
				animateImage
						.setBackgroundResource(R.drawable.booking_animation);
				mailAnimation = (AnimationDrawable) animateImage
						.getBackground();
				animateImage.post(new Runnable() {
					public void run() {
						if (mailAnimation != null)
							mailAnimation.start();
					}
				});
			} catch (Exception e) {
				ALTLog.d("InstaRidePreBookingScreenAnimate Image",
						Log.getStackTraceString(e));
			}
		}
	}

	// notify the server that the pre booking order is cancelled
	public static void processCancelPreBookingOrder() {
		if ((InstaRideBookingData.getAdddress() != null && !"".equals(InstaRideBookingData.getAdddress())) && (InstaRideBookingData.getVehicleType() != null && !"".equals(InstaRideBookingData.getVehicleType()))) {
			if (ALTNetworkUtil
					.isInternetPresent(ALTCommonUtils.currentActivity)) {
				Map<String, String> postParamMap = new HashMap<String, String>();
				postParamMap.put("passengerId",
						AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
				postParamMap.put("customerId",
						AsterRideUtils.getCustomerId(ALTCommonUtils.currentActivity));
				postParamMap.put("from",
						InstaRideBookingData.getAdddress());
				postParamMap.put("appType", "0");
				postParamMap.put("pickupCity",InstaRideBookingData.getCity());
				postParamMap.put("fromZipcode",
						InstaRideBookingData.getZipcode());
				postParamMap.put("vehicleType",
						InstaRideBookingData.getVehicleType());
				if(AdvanceBookingData.getPickUplocation() != null){
					// The pickup location here comes from AdvanceBookingData and is formatted as
					// "latitude,longitude".
					postParamMap.put("pLatLng",
							AdvanceBookingData.getPickUplocation().getLatitude() + "," + AdvanceBookingData.getPickUplocation().getLongitude());
				}

				AsterRideUtils.executeRequest(AsterRideConstant.URL.CANCEL_NOTIFY_CALL.getURL(),
						 postParamMap, null);
				AsterRideUtils.screenForword(mInstaRidePreBookingActivity, returnIntent(), 1);

			} else {
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
						ALTConstants.NETWORK_ERR_MSG,
						"Cabgo");
			}
		}
	}

	/**
	 * Builds the fare request. If the address or vehicle type is empty, it forwards home with code
	 * 6. When offline, it shows a network dialog that leads home. Otherwise it sends the request
	 * and marks isgetFareCall, so the reply reaches progressGetFareResponse.
	 */
	public static void progressGetFare() {
		if ((InstaRideBookingData.getAdddress() != null && !"".equals(InstaRideBookingData.getAdddress())) && (InstaRideBookingData.getVehicleType() != null && !"".equals(InstaRideBookingData.getVehicleType()))) {
			if (ALTNetworkUtil
					.isInternetPresent(ALTCommonUtils.currentActivity)) {
				Map<String, String> postParamMap = new HashMap<String, String>();
				postParamMap.put("passengerId",
						AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
				postParamMap.put("customerId",
						AsterRideUtils.getCustomerId(ALTCommonUtils.currentActivity));
				postParamMap.put("from",
						InstaRideBookingData.getAdddress());
				postParamMap.put("appType", "0");
				postParamMap.put("pickupCity",InstaRideBookingData.getCity());
				postParamMap.put("fromZipcode",
						InstaRideBookingData.getZipcode());
				postParamMap.put("vehicleType",
						InstaRideBookingData.getVehicleType());

				// Like progressBookRide, pLatLng is sent only when getLocation() is non-null.
				if (InstaRideBookingData.getLocation() != null) {
					postParamMap.put("pLatLng",
							InstaRideBookingData.getLocation().getLatitude() + "," + InstaRideBookingData.getLocation().getLongitude());
				}

				postParamMap.put("checkCard", "true");

				ALTLocationClient mLocationClient = ALTLocationClient
						.getInstance(ALTCommonUtils.currentActivity);
				if (mLocationClient != null) {
					// Asks the location client for an address. The current-location fields below
					// are read right after this call, and each one is added only when it is
					// non-null.
					mLocationClient
							.getAddress(ALTCommonUtils.currentActivity, false);

					if (CurrentLocationDetails.getCurrentLocation() != null) {
						postParamMap.put("cLatLng",
								CurrentLocationDetails.getCurrentLocation()
										.getLatitude()
										+ ","
										+ CurrentLocationDetails
												.getCurrentLocation()
												.getLongitude());
					}
					if (CurrentLocationDetails.getCurrentCity() != null) {
						postParamMap.put("cCity",
								CurrentLocationDetails.getCurrentCity());
					}
					if (CurrentLocationDetails.getCurrentState() != null) {
						postParamMap.put("cState",
								CurrentLocationDetails.getCurrentState());
					}
					if (CurrentLocationDetails.getCurrentZipCode() != null) {
						postParamMap.put("cZipcode",
								CurrentLocationDetails.getCurrentZipCode());
					}
				}
				postParamMap.put(
						"paymentProviderType", AsterRideUtils.getCardProviderType(ALTCommonUtils.currentActivity));
				AsterRideUtils.executeRequest(AsterRideConstant.URL.GET_FARE.getURL(),
						postParamMap, mInstaRidePreBookingActivity);
				// Uses the static reference without a null check. Callers depend on a live screen,
				// and onCreate sets that reference first.
				mInstaRidePreBookingActivity.isgetFareCall = true;
				mInstaRidePreBookingActivity.isBookRideCall = false;
				mInstaRidePreBookingActivity.isRideStatus = false;
			} else if (mInstaRidePreBookingActivity != null) {
				AsterRideUtils.showMessageIntentDialog(ALTCommonUtils.currentActivity,
						ALTConstants.NETWORK_ERR_MSG, "Cabgo", returnIntent());
			}
		} else if (mInstaRidePreBookingActivity != null) {
			AsterRideUtils.screenForword(mInstaRidePreBookingActivity, returnIntent(), 6);
		}
	}

	/**
	 * For any status, the data object's mainText and hint fill the two text views, when data is
	 * present. The status then selects the next step: book, a call dialog, a message, a
	 * special-booking alert, the vehicle panel or the payment card screen.
	 */
	private void progressGetFareResponse(JSONObject jsonObj) {
		ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO,
				"GetFare response status..." + jsonObj.optString("status"));
		if (jsonObj.has("data")) {
			HandleViewsUtils.TextView_SetHTMLContent(mVehicleText, jsonObj
					.optJSONObject("data").optString("mainText"));
			HandleViewsUtils.TextView_SetHTMLContent(mInstaRideMessage,
					jsonObj.optJSONObject("data").optString("hint"));
		}

		// 1 - book the ride
		// 2 - call message dialog
		// 3 - message dialog
		// 4 - special booking alert
		// 5 - vehicle selection (list of supported vehicles in response)
		// 6 - payment card screen
		if (jsonObj.optString("status").equalsIgnoreCase("1")) {
			// Status 1 keeps the pricing only when the data object has one. Otherwise mFare and
			// mFareDetails keep their previous values, and progressBookRideResponse later stores
			// them.
			if (jsonObj.optJSONObject("data").has("pricing")) {
				mFare = jsonObj.optJSONObject("data").optJSONObject("pricing")
						.optString("value");
				mFareDetails = jsonObj.optJSONObject("data")
						.optJSONObject("pricing").optString("type");
			}
			progressBookRide();
		} else if (jsonObj.optString("status").equalsIgnoreCase("2")) {
			CallMessageDialog callMessageDialog;
			// A device that reports a SIM gets phoneMessage and true for the last argument. One
			// without a SIM gets padMessage and false.
			if (ALTDeviceUtils.getSimCardStatus(ALTCommonUtils.currentActivity)) {
				callMessageDialog = new CallMessageDialog(ALTCommonUtils.currentActivity,
						"Invalid Booking",
						jsonObj.optJSONObject("data").optString("contactNo"),
						jsonObj.optJSONObject("data").optString("phoneMessage"),
						true);
			} else {
				callMessageDialog = new CallMessageDialog(ALTCommonUtils.currentActivity,
						"Invalid Booking",
						jsonObj.optJSONObject("data").optString("contactNo"),
						jsonObj.optJSONObject("data").optString("padMessage"),
						false);
			}
			callMessageDialog.setCancelable(false);
			callMessageDialog.show();
		} else if (jsonObj.optString("status").equalsIgnoreCase("3")) {
			AsterRideUtils.showMessageIntentDialog(ALTCommonUtils.currentActivity,
					jsonObj.optJSONObject("data").optString("message"), "",
					returnIntent());
		} else if (jsonObj.optString("status").equalsIgnoreCase("4")) {
			// The pricing is stored before the alert is shown, so a booking made after the alert
			// stores this fare.
			mFare = jsonObj.optJSONObject("data").optJSONObject("pricing")
					.optString("value");
			mFareDetails = jsonObj.optJSONObject("data")
					.optJSONObject("pricing").optString("type");
			AsterRideUtils.showBookingSecialAlerty(ALTCommonUtils.currentActivity, jsonObj
					.optJSONObject("data").optString("title"), jsonObj
					.optJSONObject("data").optString("message"), "instaRIDE",
					jsonObj.optJSONObject("data")
							.optBoolean("showAgreeCheckBox"),
					returnIntent());
		} else if (jsonObj.optString("status").equalsIgnoreCase("5")) {
			JSONArray vehicleArray = jsonObj.optJSONObject("data")
					.optJSONArray("supportedVehicles");
			// A status-5 reply without a "supportedVehicles" array leaves the waiting view as it
			// is and shows no panel.
			if (vehicleArray != null) {
				mVehicleStringArray = new String[vehicleArray.length()];
				for (int i = 0; i < vehicleArray.length(); i++) {
					mVehicleStringArray[i] = vehicleArray.optString(i);
				}
				setVehicleLayout("show", mVehicleStringArray,
						jsonObj.optJSONObject("data").optString("message"));
			}
		} else if (jsonObj.optString("status").equalsIgnoreCase("6")) {
			isRunTimer=false;
			AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
					ScreenForwordUtils.PaymentCardScreen(mPageName), 1);
			
			
		} else {
			AsterRideUtils.showMessageIntentDialog(ALTCommonUtils.currentActivity,
					jsonObj.optJSONObject("data").optString("message"),
					"", returnIntent());
		}
	}

	/**
	 * Hides the vehicle panel first, which restores the waiting view. Then it sends the book
	 * request with the coupon, the previous-booking flag and any booking reference already known.
	 * It is called after fare status 1, when a vehicle row is clicked, and from outside through
	 * the static entry point.
	 */
	public static void progressBookRide() {
		if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
			mInstaRidePreBookingActivity.setVehicleLayout("hide", null, "");
			Map<String, String> postParamMap = new HashMap<String, String>();
			postParamMap.put("passengerId",
					AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));

			if (CouponCodeData.isHasCouponApplied()) {
				postParamMap.put("couponId", CouponCodeData.getCouponId());
			}
			// String.valueOf turns the flag into "true" or "false".
			postParamMap.put("checkPreviousBookings", String.valueOf(checkPreviousBooking));
			postParamMap.put("appType", "0");
			postParamMap.put("pickupCity",InstaRideBookingData.getCity());
			postParamMap.put("state", InstaRideBookingData.getState());
			postParamMap.put("customerId",
					AsterRideUtils.getCustomerId(ALTCommonUtils.currentActivity));
			postParamMap.put("from",
					InstaRideBookingData.getAdddress());
			postParamMap.put("vehicleType",
					InstaRideBookingData.getVehicleType());
			postParamMap.put("fromZipcode",
					InstaRideBookingData.getZipcode());
			if(InstaRideBookingData.getLocation() != null){
				postParamMap.put("pLatLng",
						InstaRideBookingData.getLocation().getLatitude() + "," + InstaRideBookingData.getLocation().getLongitude());
			}
			// Sent only on a second booking from the same screen, for example after a vehicle is
			// picked in response to ride status 5.
			if(mInstaRidePreBookingActivity != null){
				if(mInstaRidePreBookingActivity.mBookingRefId != null){
					postParamMap.put("bookingRefId",mInstaRidePreBookingActivity.mBookingRefId);
				}
			}

			postParamMap.put("paymentProviderType", AsterRideUtils.getCardProviderType(ALTCommonUtils.currentActivity));
			AsterRideUtils.executeRequest(AsterRideConstant.URL.BOOK_FARE.getURL(), 
					postParamMap, mInstaRidePreBookingActivity);
			mInstaRidePreBookingActivity.isgetFareCall = false;
			mInstaRidePreBookingActivity.isBookRideCall = true;
			mInstaRidePreBookingActivity.isRideStatus = false;
		} else {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					ALTConstants.NETWORK_ERR_MSG,
					"Cabgo");
		}
	}

	/**
	 * Copies the pricing captured from the fare reply into the shared booking data. If the reply
	 * has no bookingRefId, optString returns an empty string, and the cancel button stays
	 * disabled.
	 */
	private void progressBookRideResponse(JSONObject jsonObj) {
		InstaRideBookingData.setPricingName(mFareDetails);
		InstaRideBookingData.setPricingValue(mFare);
		ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO,
				"BookFare response status..." + jsonObj.optString("status"));
		InstaRideBookingData.setBookingRefId(jsonObj.optJSONObject("data")
				.optString("bookingRefId"));
		// Overwritten by every book reply, so a later reply without a reference clears the earlier
		// one to an empty string.
		mBookingRefId = jsonObj.optJSONObject("data").optString("bookingRefId");

		if (mBookingRefId != null && !"".equals(mBookingRefId)) {
			if (mCancelButton != null) {
				mCancelButton.setAlpha(1f);
				mCancelButton.setVisibility(View.VISIBLE);
				mCancelButton.setEnabled(true);
			}
		}
		// Status 1 resets checkPreviousBooking to true and starts polling. Status 2 shows the
		// continue-booking dialog and leaves the flag unchanged. Any other status shows the
		// message and resets the flag.
		if (jsonObj.optString("status").equalsIgnoreCase("1")) {
			checkPreviousBooking = true;
			progressRideStatus();
		} else if (jsonObj.optString("status").equalsIgnoreCase("2")) {
			ConitnueBookingAlertDialog continueBooking = new ConitnueBookingAlertDialog(
					ALTCommonUtils.currentActivity, "instaRIDE&#8482;",
					jsonObj.optJSONObject("data").optString("message"),
					"instaRIDE", returnIntent());
			continueBooking.setCancelable(false);
			continueBooking.show();
		} else {
			AsterRideUtils.showMessageIntentDialog(ALTCommonUtils.currentActivity,
					jsonObj.optJSONObject("data").optString("message"),
					"", returnIntent());
			checkPreviousBooking = true;
		}
	}

	/**
	 * Cancels any earlier polling timer first, so only one poll loop runs. The first poll happens
	 * 20000 ms after this call, then every 20000 ms.
	 */
	private void progressRideStatus() {
		if (mRideStatusCallTimer != null) {
			mRideStatusCallTimer.cancel();
			mRideStatusCallTimer.purge();
		}
		// a booking made again after stopTimers (status 5) polls again
		isStartRideStatus = true;
		mRideStatusCallTimer = new Timer();
		mRideStatusCallTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Runs on the UI thread. Offline ticks show a network dialog and keep the
						// timer alive, so every later offline tick shows it again.
						if (isStartRideStatus) {
							if (ALTNetworkUtil
									.isInternetPresent(ALTCommonUtils.currentActivity)) {
								Map<String, String> postParamMap = new HashMap<String, String>();
								postParamMap
										.put("passengerId",
												AsterRideUtils
												.getPassengerId(mInstaRidePreBookingActivity));
								postParamMap.put(
										"bookingRefId",
										mBookingRefId);
								// The reply arrives in onRequestComplete, and isRideStatus routes
								// it to prgressRideStatusResponse.
								AsterRideUtils.executeRequest(AsterRideConstant.URL.CAB_RIDESTATUS
										.getURL(), postParamMap,
										mInstaRidePreBookingActivity);
								isRideStatus = true;
								isgetFareCall = false;
								isBookRideCall = false;
							} else {
								AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
										ALTConstants.NETWORK_ERR_MSG, "Cabgo");
							}
						} else {
							if (mRideStatusCallTimer != null) {
								mRideStatusCallTimer.cancel();
								mRideStatusCallTimer.purge();
							}
						}

					}
				});
			}
		}, mRideStatusPollingTimeInSeconds * 1000,
				mRideStatusPollingTimeInSeconds * 1000);

	}

	/**
	 * Both cancel buttons open the same warning dialog. The booking reference is passed when one
	 * exists, and null when none does.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.instaride_prebooking_cancel_button:
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity,
					"Searching_For_Driver", "Cancel button clicked",
					"Searching_For_Driver");
			if (mBookingRefId != null && !"".equals(mBookingRefId)) {
			AsterRideUtils.showCancelBookingWarningDialog(mInstaRidePreBookingActivity,
						"InstaRidePreBookingScreen", mBookingRefId,
						ALTConstants.CANCEL_BOOKING_WARNING_MESSAGE,
						"Cancel Booking", returnIntent());
			} else {
				AsterRideUtils.showCancelBookingWarningDialog(mInstaRidePreBookingActivity,
						"InstaRidePreBookingScreen", null,
						ALTConstants.CANCEL_BOOKING_WARNING_MESSAGE,
						"Cancel Booking", returnIntent());
			}
			break;
		case R.id.instaride_prebooking_vehicle_cancel_button:
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity,
					"Searching_For_Driver",
					"Vehice selection Cancel button clicked",
					"Searching_For_Driver");
			if (mBookingRefId != null && !"".equals(mBookingRefId)) {
				AsterRideUtils.showCancelBookingWarningDialog(mInstaRidePreBookingActivity,
						"InstaRidePreBookingScreen", mBookingRefId,
						ALTConstants.CANCEL_BOOKING_WARNING_MESSAGE,
						"Cancel Booking", returnIntent());
			} else {
				AsterRideUtils.showCancelBookingWarningDialog(mInstaRidePreBookingActivity,
						"InstaRidePreBookingScreen", null,
						ALTConstants.CANCEL_BOOKING_WARNING_MESSAGE,
						"Cancel Booking", returnIntent());
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Home-screen intent. Most dialogs and error paths in this class use it as their destination.
	 */
	private static Intent returnIntent() {
		return ScreenForwordUtils.homeScreenForword(
				"InstaRidePreBookingScreen",
				AsterRideConstant.FRAGMENT_MENU_HOME);
	}

	/**
	 * Left empty, so Back does nothing. The screen closes only through a cancel, a server outcome
	 * or an "exit" intent.
	 */
	@Override
	public void onBackPressed() {
	
	}

	/**
	 * Status 2 means keep waiting, and the timer stays on. Status 1 stops the timers, saves the
	 * ride reference (when non-empty) and the passenger email, and opens the track-driver screen
	 * with the reply data using code 7. Status 5 stops polling and shows the vehicle panel. A pick
	 * there books again, and a successful book reply restarts polling.
	 */
	private void prgressRideStatusResponse(JSONObject jsonObj) {
		 if (jsonObj.optString("status").equalsIgnoreCase("1")) {
			stopTimers();
			if (mBookingRefId != null
					&& !"".equalsIgnoreCase(mBookingRefId)) {
				AsterRideUtils.saveLastAcceptedRideId(
						mInstaRidePreBookingActivity, mBookingRefId);
			}
			AsterRideUtils.saveLastAcceptedRidePassengerEmail(
					mInstaRidePreBookingActivity,
					AsterRideUtils.getEmail(mInstaRidePreBookingActivity));
			
			AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils
							.TrackDriver("InstaRidePreBookingScreen",
									mBookingRefId,
									jsonObj.optJSONObject("data")), 
									7);

		} else if (jsonObj.optString("status").equalsIgnoreCase("2")) {
			// keep polling
		} else if (jsonObj.optString("status").equalsIgnoreCase("3")) {
			stopTimers();
			AsterRideUtils.showMessageIntentDialog(ALTCommonUtils.currentActivity, 
					jsonObj.optJSONObject("data").optString("message"),
							"Cabgo", returnIntent());

		} else if (jsonObj.optString("status").equalsIgnoreCase("4")) {
			stopTimers();
			AsterRideUtils.showMessageIntentDialog(ALTCommonUtils.currentActivity, 
					jsonObj.optJSONObject("data").optString("message"),
							"Cabgo", returnIntent());
		} else if (jsonObj.optString("status").equalsIgnoreCase("5")) {
			stopTimers();
			JSONArray vehicleArray = jsonObj.optJSONObject("data").optJSONArray("supportedVehicles");
			if(vehicleArray != null){
				this.mVehicleStringArray = new String[vehicleArray.length()];
				for(int i = 0 ; i< vehicleArray.length() ; i++){
					this.mVehicleStringArray[i] = vehicleArray.optString(i);
				}
				// Called on this instance, so the panel is built even though stopTimers has just
				// stopped the animation.
				setVehicleLayout("show",mVehicleStringArray,
					jsonObj.optJSONObject("data").optString("message"));
			}
		} else {
			stopTimers();
			AsterRideUtils.showMessageIntentDialog(ALTCommonUtils.currentActivity,
					jsonObj.optJSONObject("data").optString("message"),
					"", returnIntent());
		}
	}

	/**
	 * A reply that does not parse only dismisses the loader. Status -1 opens the logout dialog and
	 * -2 a plain message, both before the flag routing, so they apply to any of the three
	 * requests. The loader is dismissed on every path.
	 */
	@Override
	public void onRequestComplete(String result, boolean googleRequest) {
		JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
		if (jsonObj != null) {
			if (jsonObj.optString("status").equalsIgnoreCase("-1")) {
				AsterRideUtils.showLogoutDialog(ALTCommonUtils.currentActivity, 
						jsonObj.optJSONObject("data").optString("message"), false);
			} else if (jsonObj.optString("status").equalsIgnoreCase("-2")) {
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, 
						jsonObj.optJSONObject("data").optString("message"), "");
			} else {
				if (isRideStatus) {
					prgressRideStatusResponse(jsonObj);
				} else if (isBookRideCall) {
					progressBookRideResponse(jsonObj);
				} else if (isgetFareCall) {
					progressGetFareResponse(jsonObj);
				}
			}
		}
		ALTProgressDialog.dismissLoader();
	}

	/**
	 * A failed fare or book request shows the server-error dialog, which leads home.
	 */
	@Override
	public void onRequestFailure(String exception) {
		ALTProgressDialog.dismissLoader();
		// a failed ride-status poll is retried on the next timer tick
		if (!isRideStatus) {
			AsterRideUtils.showMessageIntentDialog(ALTCommonUtils.currentActivity,
					ALTConstants.NETWORK_SERVER_ERR_MSG, "Cabgo", returnIntent());
		}
	}

	/**
	 * Builds a fresh fragment for each slider page from its position and the shared page list. The
	 * count is 0 when the list is null.
	 */
	private class InstaAlertPreBookingAnimAdapter extends
	FragmentStatePagerAdapter {

		public InstaAlertPreBookingAnimAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {
			return InstaRidePreBookingAnimationFragment.create(position,mPageContent);
		}

		@Override
		public int getCount() {
			return mPageContent != null ? mPageContent.size() : 0;
		}
	}

	/**
	 * Records the position and repaints the bullets. For example, with 3 pages and position 1,
	 * bullet 1 gets rounded_driver_bg and bullets 0 and 2 get the unselected background. The i <
	 * size check skips indexes that have no bullet.
	 */
	private void setSliderbullets(int position) {
		mAnimationSliderPosition = position;
		if (mSliderBullets != null && mPageContent != null) {
			for (int i = 0; i < mPageContent.size(); i++) {
				int imageId = (i == position) ? R.drawable.rounded_driver_bg
						: R.drawable.rounded_unselected_pointer_bg;
				if (i < mSliderBullets.size()) {
					mSliderBullets.get(i).setBackgroundResource(imageId);
				}
			}
		}
	}

	/**
	 * The "show" type with a non-null array builds the vehicle panel. Any other call, including
	 * "show" with a null array, hides the panel and restores the waiting view.
	 */
	private void setVehicleLayout(String type, String[] mVehicleArray,
			String message) {
		// Sized only once, on first use: the panel height is the screen height divided by 1.8. For
		// example, 1920 / 1.8 = 1066.67, which is cast to 1066. The height falls back to 500 when
		// the screen size is unavailable.
		if (mVehicleLayout == null) {
			mVehicleLayout = (LinearLayout) findViewById(R.id.insta_ride_prebooking_vehiclelayout);
			int height = 500;
			Point screeneSizePoint = ALTDeviceUtils
					.getScreenSize(ALTCommonUtils.currentActivity);
			if (screeneSizePoint != null) {
				height = (int) (screeneSizePoint.y / 1.8);
			}
			LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, height));
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mVehicleLayout.setLayoutParams(mLayoutParams);
		}
		if (vehicleLayoutInflater == null) {
			vehicleLayoutInflater = (LayoutInflater) ALTCommonUtils.currentActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		if ("show".equalsIgnoreCase(type) && mVehicleArray != null) {
			// The main cancel button is hidden while the panel is open. The panel supplies its own
			// cancel button.
			if (mCancelButton != null) {
				mCancelButton.setAlpha(1f);
				mCancelButton.setEnabled(true);
				mCancelButton.setVisibility(View.GONE);
			}
			if (mMainLayout != null) {
				mMainLayout.setBackgroundColor(Color.parseColor("#f1f2f4"));
			}
			if (mInstaRideViewPagerLayout != null) {
				mInstaRideViewPagerLayout.setVisibility(View.GONE);
			}
			if (mInstaRidePreBookingActivity.mailAnimation != null) {
				mInstaRidePreBookingActivity.mailAnimation.stop();
			}
			if (animateImage != null) {
				animateImage.setBackgroundResource(R.drawable.hourglass);
			}

			if (mVehicleLayout != null && vehicleLayoutInflater != null) {
				mVehicleLayout.removeAllViews();
				// Inflated with attachToRoot set to false. The view is added to mVehicleLayout
				// further down, after the slide animation starts.
				View mVehicleLayoutView = vehicleLayoutInflater.inflate(R.layout.vehicle_selection_prebooking_layout, mVehicleLayout, false);
				if (mVehicleLayoutView != null) {
					LinearLayout mVehicleContent = (LinearLayout) mVehicleLayoutView.findViewById(R.id.vehicle_layout_content);
					if (mVehicleContent != null) {
						VehicleDataHandler mVehicleDataHandler = new VehicleDataHandler(ALTCommonUtils.currentActivity);
						mVehicleDataHandler.open();
						
						ArrayList<VehicleData> mVehicleList = new ArrayList<VehicleData>();
						
						// Each type is looked up in the local vehicle table in the server's order.
						// Types that have no stored vehicle are skipped without a row.
						for(int i = 0; i< mVehicleArray.length ;i++){
							VehicleData vehicle = mVehicleDataHandler.findVehicle(mVehicleArray[i]);
							if(vehicle != null){
								mVehicleList.add(vehicle);
							} 
						}
						
						TextView mCancelBooking  = (TextView)mVehicleLayoutView.findViewById(R.id.instaride_prebooking_vehicle_cancel_button);
						if(mCancelBooking != null){
							mCancelBooking.setOnClickListener(this);
						}
						mVehicleDataHandler.close();
						// Each row shows the vehicle's selection image and name, plus its message
						// when one is set. The selection marker stays hidden until the row is
						// clicked.
						for (final VehicleData vehicle : mVehicleList) {
							final View mVehicleContentLayoutView = vehicleLayoutInflater.inflate(R.layout.vehicle_row,mVehicleContent, false);
							final ImageView mVehicleImage = (ImageView) mVehicleContentLayoutView.findViewById(R.id.vehicle_row_image);
							final TextView mVehicleName = (TextView) mVehicleContentLayoutView.findViewById(R.id.vehicle_row_name);
							HandleViewsUtils.TextView_SetText(mVehicleName, vehicle.getName());
							final ImageView mMarkerImage = (ImageView) mVehicleContentLayoutView.findViewById(R.id.vehicle_row_selection_icon);
							AsterRideUtils.setBitmapImage(mVehicleImage, vehicle.getSelectionImage());
							mMarkerImage.setVisibility(View.GONE);
							if(vehicle.getMessage() != null && !"".equals(vehicle.getMessage())){
								TextView mMessageView = (TextView)mVehicleContentLayoutView.findViewById(R.id.vehicle_row_message);
								if(mMessageView != null){
									mMessageView.setVisibility(View.VISIBLE);
									HandleViewsUtils.TextView_SetText(
											mMessageView, vehicle.getMessage());
								}
							}

							mVehicleContentLayoutView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if(mMarkerImage != null){
										mMarkerImage.setVisibility(View.VISIBLE);
									}
									// reset the previously selected row
									if (mVehicleView != null
											&& mVehicleView != mVehicleContentLayoutView) {
										// At this point mChoosedVehicle still holds the vehicle of
										// the old row, so that row gets back its own selection
										// image.
										ImageView mLastSelectedMarkerImage = (ImageView)mVehicleView.findViewById(R.id.vehicle_row_selection_icon);
										ImageView mLastVehicleImage = (ImageView)mVehicleView.findViewById(R.id.vehicle_row_image);
										TextView mLastVehicleName = (TextView)mVehicleView.findViewById(R.id.vehicle_row_name);
										if(mLastVehicleName != null){
											mLastVehicleName.setTextColor(getResources().getColor(R.color.profile_text_color));
										}
										if(mLastVehicleImage != null){
											if(mChoosedVehicle != null){
												AsterRideUtils.setBitmapImage(mLastVehicleImage,mChoosedVehicle.getSelectionImage());
											}
										}
										if(mLastSelectedMarkerImage != null){
											mLastSelectedMarkerImage.setVisibility(View.GONE);
										}
									}
									// These are assigned only after the old row has been reset,
									// because the reset reads the previous values.
									mVehicleView = mVehicleContentLayoutView;
									mChoosedVehicle = vehicle;
									AsterRideUtils.setBitmapImage(mVehicleImage,vehicle.getActiveImage());
									if(mVehicleName != null){
										mVehicleName.setTextColor(Color.parseColor("#7BC143"));
									}
									// The picked type replaces both the screen's copy and the
									// shared booking data, so the book request that follows uses
									// it.
									mVehicleType = vehicle.getType();
									InstaRideBookingData.setVehicleType(vehicle.getType());
									// Hides the panel before booking. progressBookRide hides it
									// again itself.
									setVehicleLayout("hide",null,"");
									InstaRidePreBookingActivity.progressBookRide();
								}
							});

							mVehicleContent.addView(mVehicleContentLayoutView);
						}
					}
					// The "show" branch plays vehicle_slide_bottom_out, and the hide branch below
					// plays slide_bottom_in.
					Animation animation  = AnimationUtils.loadAnimation(ALTCommonUtils.currentActivity, R.anim.vehicle_slide_bottom_out);
					animation.setStartOffset(0l);
					mVehicleLayout.startAnimation(animation);
					mVehicleLayout.addView(mVehicleLayoutView);
				}
			}
		} else {
			// Restores the waiting view: slider visible, white background and the booking
			// animation running again.
			if (mInstaRideViewPagerLayout != null) {
				mInstaRideViewPagerLayout.setVisibility(View.VISIBLE);
			}
			if (animateImage != null) {
				animateImage.setVisibility(View.VISIBLE);
			}
			if (mMainLayout != null) {
				mMainLayout.setBackgroundColor(Color.WHITE);
			}
			startAnimation();
			if (mCancelButton != null) {
				mCancelButton.setVisibility(View.VISIBLE);
				// The cancel button is disabled and dimmed again, even if a booking reference
				// exists. The next book reply that carries a reference enables it.
				mCancelButton.setEnabled(false);
				mCancelButton.setAlpha(0.3f);
				mCancelButton.setOnClickListener(mInstaRidePreBookingActivity);
			}
			if (mVehicleLayout != null) {
				Animation animation  = AnimationUtils.loadAnimation(ALTCommonUtils.currentActivity, R.anim.slide_bottom_in);
				animation.setStartOffset(0l);
				mVehicleLayout.startAnimation(animation);
				if(ALTCommonUtils.currentActivity != null){
					// One-shot timer whose delay is the config_vehicle_animtime resource. It
					// clears the panel on the UI thread once the slide has had time to finish,
					// then cancels itself so its thread ends.
					final Timer timer = new Timer();
					// clear the vehicle views once the slide animation is over
					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							ALTCommonUtils.currentActivity.runOnUiThread(new Runnable() {
								public void run() {
									if(mVehicleLayout != null){
										mVehicleLayout.removeAllViews();
									}
									if(timer != null){
										timer.cancel();
										timer.purge();
									}
								}
							});
						}
					}, getResources().getInteger(R.integer.config_vehicle_animtime));
				} else {
					// With no current activity, the panel is cleared at once without waiting for
					// the animation.
					mVehicleLayout.removeAllViews();
				}
			}
		}
	}

}

package com.bradarix.passenger.trackride;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTLog;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTProgressDialog;
import com.bradarix.passenger.BookRideFragment;
import com.bradarix.passenger.R;
import com.bradarix.passenger.animationfragment.AcceptedRideAnimationFragment;
import com.bradarix.passenger.database.VehicleData;
import com.bradarix.passenger.database.VehicleDataHandler;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;
import com.bradarix.passenger.utils.customview.VerticalViewPager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * This is the Helper class implementation of DriverDetails layout
 * which is used in application as Reusable layout
 * 
 */

public class DriverDetailsLayoutUtils implements DriverDataRequestListener {

	private RelativeLayout mSearchContentLayout; /* RelativeLayout which holds the View */
	private View mSearchcontentRowView;			/* View instance for Driver details layout */
	private ImageView mCloseButton;				/* Imageview instance for Close button */
	private Activity mContext;						
	private VerticalViewPager mSlidePager; 		/* ViewPager instance for slide details */
	private String[] mSliderArray; 				/* String array which holds the slide details */
	private Timer mSlideTimer,mTrackCallTimer; 			/* Timer instances for the slider and for executing the ride estimate services at regular interval */
	private int mAnimationSliderPosition;  		/* integer value which holds the slider position */
	private TextView mPleaseWaitTextView; 		/* Textview description for Please wait message */
	private int mPollingTime = 120; 			/* Default polling interval in seconds */
	private String mBookingRefId; 				/* String value which holds the booking ref Id */
	private JSONObject mDriverDetailsObj; 		/* JSONObject instance which holds the DriverDetails */
	private LinearLayout mRideDetailsLayout;	/* LinearLayout which holds the Ride details layout */
	private JSONObject mRideDetailsObj; 		/* JSONObject instance which holds the Ride details */
	private boolean isDetailsShowing; 			/* Boolean value which is used to check whether detail view is showing or not */
	private boolean showDetails = true; 		/* Boolean value which is used to check whether detail view can be opened or not */
	private boolean isCloseEnable; 				/* Boolean value which is used to check whether close button is showing or not */
	private FragmentManager mSupportedFragment; /* FragmentManger instance */
	private ImageView mDetailsCloseButton;		/* ImageView instance for Details close button */
	private ImageView mTopTransView;			/* ImageView instance for transparent view */
	private static DriverDetailsLayoutUtils mDriverDetailsLayoutUtils; /* Static instance of DriverDetailsLayoutUtils */
	private boolean isStopped; 					/* Boolean value which is used to check whether the layout has been stopped */
	
	
	public DriverDetailsLayoutUtils(Activity context,						/* Activity instance */
										FragmentManager supportedFragment, /* FragmentManger instance */
										String bookingRefId,				/* String value holds Booking Ref ID */
										String passengerEmail,				/* String Value holds the Passenger Email */
										boolean closeEnable,				/* Boolean value which holds whether close button is enable or not */
										boolean isShoweDetails) {			/* Boolean value which holds whether details needs to show or not */
		
		// Construction is a no-op when there is no activity, the stored passenger email differs
		// from the given one (ignoring case), or the booking ref id is null or empty; the static
		// instance is then left pointing at any earlier layout.
		if(context == null 
				|| !AsterRideUtils.getEmail(context).equalsIgnoreCase(passengerEmail)
				|| bookingRefId == null || "".equals(bookingRefId)) {
			return;
		}
		// The static instance is set before stopAnimation() so that call tears down the layout
		// this object is about to reuse; only the most recently constructed instance is reachable
		// from static code.
		mDriverDetailsLayoutUtils = this;
		mBookingRefId = bookingRefId;
		mContext = context;
		mSupportedFragment = supportedFragment;
		isCloseEnable = closeEnable;
		showDetails = isShoweDetails;
		// Clears any driver details view and timers left on screen by an earlier instance before
		// the first estimate request.
		stopAnimation();
		isStopped = false;
		
		Timer timer = new Timer();
		// The first request runs 300 ms later on the UI thread, after stopAnimation's 50 ms
		// removeAllViews task, so views cleared there do not wipe the views built here.
		timer.schedule(new TimerTask() {
			public void run() {
				if (ALTCommonUtils.currentActivity != null) {
					ALTCommonUtils.currentActivity.runOnUiThread(new Runnable() {
						public void run() {
							// Goes through the static field, so if another instance was
							// constructed within the 300 ms the check looks at that instance's
							// layout, not this one's.
							if(mDriverDetailsLayoutUtils.mSearchContentLayout == null) {
								return;
							}
							processRideEstimate();
						}
					});
				}
			}

		}, 300);
	}

	/**
	 * Stop Animation method for Destroy the Driver Details layout view 
	 */
	public static void stopAnimation() {			
		
		// The container is looked up lazily here because a fresh instance has not inflated
		// anything yet; without it the first stopAnimation() call would see null and skip the
		// teardown.
		if(mDriverDetailsLayoutUtils != null && mDriverDetailsLayoutUtils.mContext != null 
				&& mDriverDetailsLayoutUtils.mSearchContentLayout == null) {
			mDriverDetailsLayoutUtils.mSearchContentLayout =  (RelativeLayout) mDriverDetailsLayoutUtils.mContext.findViewById(R.id.driver_details_layout);
		}
		if(mDriverDetailsLayoutUtils != null && mDriverDetailsLayoutUtils.mSearchContentLayout != null) {
			

			Animation animation;
			// Teardown plays the slide-in animation on the container before clearing it.
			animation = AnimationUtils.loadAnimation(ALTCommonUtils.currentActivity, R.anim.vehicle_slide_bottom_in);
			animation.setStartOffset(0);
			mDriverDetailsLayoutUtils.mSearchContentLayout.startAnimation(animation);
			final Timer timer = new Timer();
			// Views are removed 50 ms later on the UI thread, after the animation has started,
			// rather than at once.
			timer.schedule(new TimerTask() {
				public void run() {
					if (ALTCommonUtils.currentActivity != null) {
						ALTCommonUtils.currentActivity.runOnUiThread(new Runnable() {
							public void run() {
								if(mDriverDetailsLayoutUtils.mSearchContentLayout == null) {
									return;
								}
								mDriverDetailsLayoutUtils.mSearchContentLayout.removeAllViews();
							}
						});
					}
				}
			}, 50);
			// Cancels polling and slider timers immediately, even though the view removal is still
			// pending.
			mDriverDetailsLayoutUtils.StopTimer();
		}
	
	}

	/**
	 * Helper method for Stop the current Timer which is used internally by the class
	 */
	private void StopTimer() {
		// The timer is set to null after cancel because a cancelled java.util.Timer cannot be
		// scheduled again; startTrackRideTimer always creates a new one.
		isStopped = true;
		if(mTrackCallTimer != null) {
			mTrackCallTimer.cancel();
			mTrackCallTimer.purge();
			mTrackCallTimer = null;
		}
		stopAnimationTimer();
	}
	
	/*
	 * Helper method for Initialize the animation screen with slider and driver details Images
	 */
	private void initializeView() {
		// Nothing is drawn until a response has supplied driverDetails.
		if(mDriverDetailsObj == null) {
			return;
		}
		
		// The inflater comes from mContext before the null check below, so a null mContext throws
		// here and is never caught by that check.
		LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);/* Layout Inflater which is used for inflating the View*/
		if(mContext != null) {
			mSearchContentLayout =  (RelativeLayout) mContext.findViewById(R.id.driver_details_layout);
			if(mSearchContentLayout != null) {
				mSearchContentLayout.removeAllViews();
			}
			if(mSearchContentLayout != null) {
				mSearchcontentRowView = mLayoutInflater.inflate(R.layout.driver_details_layout, mSearchContentLayout,false);				
				if(mSearchcontentRowView != null) {
					mRideDetailsLayout = (LinearLayout) mSearchcontentRowView.findViewById(R.id.driver_details_ride_details_view);
					LinearLayout mContentLayout = (LinearLayout) mSearchcontentRowView.findViewById(R.id.driver_details_driver_details_layout);
					ImageView mDriverImage = (ImageView) mSearchcontentRowView.findViewById(R.id.driver_details_driver_profile_image);
					
					// The tap-to-toggle details panel is wired only when the caller allowed
					// details to be shown.
					if(showDetails && mContentLayout != null) {
						mContentLayout.setOnClickListener(new View.OnClickListener() 
						{
							@Override
							public void onClick(View v)
							{
								if(isDetailsShowing) {
									contentRideDetailsView("hide");
								}
								else {
									contentRideDetailsView("show");
								}
							}
						});
					}
					
					// Ride details may arrive before or after driver details; they are filled here
					// when already known and in processRideEstimateResponse otherwise.
					if(mRideDetailsObj != null)	{				
						initializeDetailsView(mSearchcontentRowView);
					}
					
					TextView mDriverName = (TextView) mSearchcontentRowView.findViewById(R.id.driver_details_drivername_text);
					TextView mVehDetailsTextView = (TextView) mSearchcontentRowView.findViewById(R.id.driver_details_driver_text);
					TextView mTrack_driver_textView = (TextView) mSearchcontentRowView.findViewById(R.id.driver_delails_layout_track_driver);
					TextView mVehicleNo = (TextView) mSearchcontentRowView.findViewById(R.id.driver_delails_layout_track_driver_veh_no);
					mTopTransView = (ImageView) mSearchcontentRowView.findViewById(R.id.driver_details_top_trans_view);
					
					if(mTopTransView != null) {
						mTopTransView.setOnClickListener(new View.OnClickListener() 
						{
							@Override
							public void onClick(View v)
							{
								contentRideDetailsView("hide");
							}
						});
					}
					
					if(mTrack_driver_textView != null) 
					{
						mTrack_driver_textView.setPaintFlags(mTrack_driver_textView.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
						mTrack_driver_textView.setOnClickListener(new View.OnClickListener() 
						{			
							@Override
							public void onClick(View v)
							{
								stopAnimation();
								// The listener stops this layout's animation and timers before
								// forwarding to the track driver screen, so polling does not keep
								// running behind it.
								AsterRideUtils.screenForword(mContext, ScreenForwordUtils.TrackDriver("driverDetailsLayout",mBookingRefId,mDriverDetailsObj), 7);
							}
						});
					}
					
					mDetailsCloseButton = (ImageView) mSearchcontentRowView.findViewById(R.id.track_driver_ride_details_close_button);
					if(mDetailsCloseButton != null) {
						mDetailsCloseButton.setOnClickListener(new View.OnClickListener() 
						{			
							@Override
							public void onClick(View v)
							{
								contentRideDetailsView("hide");
							}
						});
					
					}
					
					mCloseButton = (ImageView) mSearchcontentRowView.findViewById(R.id.driver_details_close);
					if(mCloseButton != null) {
						if(isCloseEnable) {
							mCloseButton.setVisibility(View.VISIBLE);
							mCloseButton.setOnClickListener(new View.OnClickListener() 
							{			
								@Override
								public void onClick(View v)
								{	
									// While the details panel is open, the close button only hides
									// the panel; the layout is dismissed only on a second tap.
									if(isDetailsShowing) {
										contentRideDetailsView("hide");
									}
									else {
										// Re-enables the marker button that
										// processRideEstimateResponse disabled when driver details
										// were shown.
										if(BookRideFragment.mMarkerButton != null) {
											BookRideFragment.mMarkerButton.setEnabled(true);
										}
										stopAnimation();
									}
								}
							});
						}
						else {
							mCloseButton.setVisibility(View.GONE);
						}
					}
					
					HandleViewsUtils.TextView_SetText(mDriverName, mDriverDetailsObj.optString("driverName"));
					// optString returns "" for a missing key, so the empty check is what actually
					// filters out absent values here.
					if(mDriverImage != null && mDriverDetailsObj.optString("driverImageUrl") != null && !"".equals(mDriverDetailsObj.optString("driverImageUrl"))) {
						AsterRideUtils.setBitmapImage(mDriverImage, mDriverDetailsObj.optString("driverImageUrl"));
					}
					
					if(mDriverDetailsObj.optString("driverVehicleRegNo") != null && !"".equals(mDriverDetailsObj.optString("driverVehicleRegNo"))) {
						HandleViewsUtils.TextView_SetHTMLContent(mVehicleNo, String.format(ALTConstants.VEHICLE_NUMBER_FORMAT, mDriverDetailsObj.optString("driverVehicleRegNo")));
					}
					
					// Missing year, make or model fields give empty strings, so the text can show
					// extra spaces rather than failing.
					HandleViewsUtils.TextView_SetHTMLContent(mVehDetailsTextView, mDriverDetailsObj.optString("driverVehicleYear")+" "+mDriverDetailsObj.optString("driverVehicleMake")+" "+mDriverDetailsObj.optString("driverVehicleModel"));
					mSlidePager = (VerticalViewPager) mSearchcontentRowView.findViewById(R.id.accepted_ride_view_pager);
					mPleaseWaitTextView = (TextView) mSearchcontentRowView.findViewById(R.id.driver_details_please_wait_msg);					
					Animation animation;
					animation = AnimationUtils.loadAnimation(ALTCommonUtils.currentActivity, R.anim.vehicle_slide_bottom_out);
					animation.setStartOffset(0);
					mSearchContentLayout.startAnimation(animation);
					// The row is added after the container animation starts, and removeAllViews
					// above ensures only one row is present.
					mSearchContentLayout.addView(mSearchcontentRowView);
				}
			}
		}
	}
	
	/**
	 * This is helper method for slide the ride details view
	 * @type : String value  which holds the animation type
	 */
	private void contentRideDetailsView(String type) {
		// Does nothing when no details panel is inflated, so toggling before initializeView is
		// harmless.
		if (mRideDetailsLayout == null || ALTCommonUtils.currentActivity == null) {
			return;
		}

		Animation animation;
		// Any value other than "show" (ignoring case) is treated as hide.
		if ("show".equalsIgnoreCase(type))
		{
			if(mCloseButton != null) {
				mCloseButton.setVisibility(View.GONE);
			}
			
			animation = AnimationUtils.loadAnimation(ALTCommonUtils.currentActivity, R.anim.vehicle_slide_bottom_out);
			if (animation != null) {
				animation.setStartOffset(0);
				mRideDetailsLayout.startAnimation(animation);
				mRideDetailsLayout.setVisibility(View.VISIBLE);
				if(mTopTransView != null) {
					Animation bgtransAnimation;
					bgtransAnimation = AnimationUtils.loadAnimation(ALTCommonUtils.currentActivity, R.anim.fade_in);
					if (bgtransAnimation != null) {
						bgtransAnimation.setStartOffset(0);
						mTopTransView.startAnimation(bgtransAnimation);
						mTopTransView.setVisibility(View.VISIBLE);
					}	
				}
			
				// The flag changes only if the animation resource loaded; otherwise the panel
				// stays in its previous state.
				isDetailsShowing  = true;
			}
		}
		else
		{
			if(mCloseButton != null) {
				mCloseButton.setVisibility(View.VISIBLE);
			}
			
			animation = AnimationUtils.loadAnimation(ALTCommonUtils.currentActivity, R.anim.slide_bottom_in);
			if (animation != null) {
				animation.setStartOffset(0);
				mRideDetailsLayout.startAnimation(animation);
				Animation bgToptransAnimation;
				bgToptransAnimation = AnimationUtils.loadAnimation(ALTCommonUtils.currentActivity, R.anim.fade_out);
				if (bgToptransAnimation != null) {
					bgToptransAnimation.setStartOffset(0);
					if(mTopTransView != null) {
						mTopTransView.startAnimation(bgToptransAnimation);
					}
				}
				
				// The panel is hidden only after config_vehicle_animtime milliseconds so the
				// slide-out and fade-out can finish; the flag stays true until then, so a tap
				// during that time hides again.
				if (ALTCommonUtils.currentActivity != null) {
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						public void run() {
							ALTCommonUtils.currentActivity.runOnUiThread(new Runnable() {
								public void run() {
									if(ALTCommonUtils.currentActivity == null) {
										return;
									}
									if(mTopTransView != null) {
										mTopTransView.setVisibility(View.GONE);
									}
									if(mRideDetailsLayout != null) {
										mRideDetailsLayout.setVisibility(View.GONE);
									}
									isDetailsShowing  = false;
									// The one-shot timer cancels itself so its thread ends after
									// the single run.
									if(timer != null) {
										timer.cancel();
										timer.purge();
									}
								}
							});
						}
					}, ALTCommonUtils.currentActivity.getResources().getInteger(R.integer.config_vehicle_animtime));
				}
				else {
					isDetailsShowing  = false;
					if(mTopTransView != null) {
						mTopTransView.setVisibility(View.GONE);
					}
					mRideDetailsLayout.setVisibility(View.GONE);
				}
			}
		}
	}
	
	
	/**
	 * This is helper method for intialize the ride details page
	 * @view: View instance
	 */
	private void initializeDetailsView(View view) {
		// Also called straight from the response handler, where the row view may still be null if
		// driverDetails never arrived.
		if(view == null || mRideDetailsObj == null) {
			return;
		}
		
		TextView mBookingRefId = (TextView) view.findViewById(R.id.driver_details_driver_details_booking_ref_id);
		TextView mPickUpLocation = (TextView) view.findViewById(R.id.driver_details_driver_details_pickup_location);
		TextView mMakeAndModelTextView = (TextView) view.findViewById(R.id.driver_details_driver_details_make_model);
		TextView mVehicleType = (TextView) view.findViewById(R.id.driver_details_vehicle_name_value);
		TextView mPickupTime = (TextView) view.findViewById(R.id.driver_details_driver_details_pickup_time);
		
		ImageView mVehicleImage = (ImageView) view.findViewById(R.id.driver_details_vehicle_image);
		ImageView mVehicleColor = (ImageView) view.findViewById(R.id.driver_details_vehicle_color_img);
		
		HandleViewsUtils.TextView_SetText(mBookingRefId, mRideDetailsObj.optString("bookingRefId"));
		HandleViewsUtils.TextView_SetText(mPickUpLocation, mRideDetailsObj.optString("pickup"));
		HandleViewsUtils.TextView_SetText(mPickupTime, mRideDetailsObj.optString("pickupTime"));
		
		if(mDriverDetailsObj != null) {
			HandleViewsUtils.TextView_SetText(mMakeAndModelTextView, mDriverDetailsObj.optString("driverVehicleYear")+" "+mDriverDetailsObj.optString("driverVehicleMake")+" "+mDriverDetailsObj.optString("driverVehicleModel") );
		}
		
		HandleViewsUtils.TextView_SetText(mVehicleType, mRideDetailsObj.optString("vehicleName"));
		
		// An empty vehicleType skips the image lookup and leaves the vehicle and colour images as
		// inflated.
		if(!mRideDetailsObj.optString("vehicleType").equals("")) {
			VehicleData mVehicleData;
			VehicleDataHandler mVehicleDataHandler = new VehicleDataHandler(mContext);
			if(mVehicleDataHandler !=null) {
				mVehicleDataHandler.open();
				mVehicleData = mVehicleDataHandler.findVehicle(mRideDetailsObj.optString("vehicleType"));
				mVehicleDataHandler.close();
			
				// findVehicle's result is used without a null check, so an unknown vehicleType
				// reaches this line with whatever the handler returns.
				AsterRideUtils.setBitmapImage(mVehicleImage, mVehicleData.getNormalImage());
				AsterRideUtils.setBitmapImage(mVehicleColor, mVehicleData.getMaskImage());
				
				if(mDriverDetailsObj != null) {
					// Only values starting with "#" are passed to Color.parseColor; a malformed
					// string, such as "#abc", leaves the background unchanged.
					if(mDriverDetailsObj.optString("driverVehicleColor").startsWith("#")) {
						try {
							mVehicleColor.setBackgroundColor(Color.parseColor(mDriverDetailsObj.optString("driverVehicleColor")));
						} catch (IllegalArgumentException e) {
						}
					}
				}
			}
		}
	}
	
	/**
	 * This is helper method for Ride Estimate request
	 */
	
	private void processRideEstimate() {
		// With no network a dialog is shown and polling stops, since the next poll is scheduled
		// only from a successful response.
		if (!ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_ERR_MSG, "RideApp");
			return;
		}
		
		if(mBookingRefId == null || "".equals(mBookingRefId) || ALTCommonUtils.currentActivity == null) {
			return;
		}
		
		/* Hash map which holds the Post parameters */
		Map<String, String> postParamMap = new HashMap<String, String>(); 
		postParamMap.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity)); 
		postParamMap.put("bookingRefId", mBookingRefId);
		
		/* If the driver details and ride details object is available then only Ride Estimate details are requested */
		if(mDriverDetailsObj !=null && mRideDetailsObj != null) {
			// Once both objects are cached, driver data is not requested again and only the
			// estimate is refreshed.
			postParamMap.put("needDriverDetails", "false");
		}
		else {
			postParamMap.put("needDriverDetails", "true");
		}
		
		AsterRideUtils.executeDriverDataRequest(AsterRideConstant.URL.GET_RIDE_ESTIMATE_DETAILS.getURL(),
												postParamMap,
												this);
	}
	
	/**
	 * Helper method for Initialize the animation Timer and intialize the slider details 
	 */
	
	private void startAnimationTimer() {
		/* Timer instance for auto update the slider position */
		if(mSlideTimer == null ) {
			// The slider timer is reused if present; stopAnimationTimer nulls it so a fresh one is
			// made after a cancel.
			mSlideTimer = new Timer();  
		}
		
		if (mPleaseWaitTextView != null) {
			mPleaseWaitTextView.setVisibility(View.GONE);
		}

		if (mSlidePager != null && mSupportedFragment != null) {
			// A new adapter is set each time so the pager picks up the replaced mSliderArray.
			PagerAdapter mInstaAlertAnimationSliderAdapter = new DriverDetailsSlide(mSupportedFragment);
			mSlidePager.setAdapter(mInstaAlertAnimationSliderAdapter);
		}
		// Auto-sliding is scheduled only with more than one slide; the response handler always
		// builds a single-entry array, so the pager just shows that one.
		if (mSlideTimer != null && mSliderArray != null && mSliderArray.length > 1)
		{
			mSlideTimer.schedule(new TimerTask() {
				public void run() {
					if(ALTCommonUtils.currentActivity == null) {
						return;
					}
					ALTCommonUtils.currentActivity.runOnUiThread(new Runnable() {
						public void run() {
							if (mSlidePager != null && mSliderArray != null) {
								// Wraps the position, for example with 3 slides it shows 0, 1, 2,
								// then 0 again, every 10 seconds.
								if (mAnimationSliderPosition >= mSliderArray.length) {
									mAnimationSliderPosition = 0;
								}
								mSlidePager.setCurrentItem(mAnimationSliderPosition);
								mAnimationSliderPosition++;
							}
						}
					});
				}

			}, 0, 10000);
		}
	}
		
	/**
	 * Helper method for Ride Estimate details response
	 */
	private void processRideEstimateResponse(JSONObject jsonObj) {
		// Only status "1" is success; any other status clears the saved accepted ride and closes
		// the layout.
		if (jsonObj.optString("status").equalsIgnoreCase("1")) {
			ALTProgressDialog.dismissLoader(); 
			if(isStopped) {
				return;
			}

			// optJSONObject returns null when "data" is not an object, so has() on it would throw.
			if(jsonObj.has("data") && jsonObj.optJSONObject("data").has("driverDetails")) {
				mDriverDetailsObj = jsonObj.optJSONObject("data").optJSONObject("driverDetails");
				initializeView();
				if(BookRideFragment.mMarkerButton != null) {
					BookRideFragment.mMarkerButton.setEnabled(false);
				}
			}
			
			if(jsonObj.has("data") && jsonObj.optJSONObject("data").has("rideDetails")) {
				mRideDetailsObj = jsonObj.optJSONObject("data").optJSONObject("rideDetails");
				initializeDetailsView(mSearchcontentRowView);
			}

			if(jsonObj.has("data") && jsonObj.optJSONObject("data").has("estimateDetails")) {
				JSONObject mSlideDetailsObj = jsonObj.optJSONObject("data").optJSONObject("estimateDetails");
				if(mSlideDetailsObj != null) {
					stopAnimationTimer();
					mSliderArray = new String[1];
					// The slide is a single string of label, value and suffix joined with "~", for
					// example "ETA~5~min".
					mSliderArray[0] = mSlideDetailsObj.optString("labelName")+"~"+mSlideDetailsObj.optString("labelValue")+"~"+mSlideDetailsObj.optString("valueSufix");
					startAnimationTimer();
				}
			}
			
			// Polling is rescheduled after a success response (a failed request schedules its own
			// retry), so every successful estimate keeps the cycle going; "data" missing here throws.
			startTrackRideTimer(jsonObj.optJSONObject("data").optInt("pollTiming"));
		}
		else {
			AsterRideUtils.saveLastAcceptedRideId(ALTCommonUtils.currentActivity, "");
			AsterRideUtils.saveLastAcceptedRidePassengerEmail(ALTCommonUtils.currentActivity, "");
			if(BookRideFragment.mMarkerButton != null) {
				BookRideFragment.mMarkerButton.setEnabled(true);
			}
			ALTProgressDialog.dismissLoader(); 
			stopAnimation();
			// stopAnimation already stops timers on the static instance; this call also covers
			// this object when it is not the static one.
			StopTimer();
		}
	}
	
	/**
	 * Helper method for stop animation timer
	 */
	private void stopAnimationTimer() {
		if(mSlideTimer != null) {
			mSlideTimer.cancel();
			mSlideTimer.purge();
			mSlideTimer = null;
		}
	}	

	/**
	 * Helper method for Track the ride after each poll interval
	 * @pollTime: Integer value which hold the polling time
	 */
	private void startTrackRideTimer(final int pollTime) {
		// A missing or zero pollTiming falls back to the 120 second default; for example
		// pollTiming 30 gives a 30000 ms delay.
		int interval = 0;
		// A new timer replaces the field without cancelling any previous one.
		mTrackCallTimer = new Timer();
		if(pollTime == 0) {
			interval = mPollingTime;
		}
		else {
			interval = pollTime;
		}
		
		// Each timer fires once; the next one is started by the next successful response or by a
		// failed request.
		mTrackCallTimer.schedule(new TimerTask() {
			public void run() {
				if(ALTCommonUtils.currentActivity == null) {
					return;
				}
				ALTCommonUtils.currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						if(mBookingRefId != null && !"".equals(mBookingRefId)) {
							processRideEstimate();
						}
						// Nulls the timer after running so StopTimer does not cancel it a second
						// time.
						if(mTrackCallTimer != null) {
							mTrackCallTimer.cancel();
							mTrackCallTimer.purge();
							mTrackCallTimer = null;
						}
					}
				});
			}
		}, interval * 1000);
	}

	@Override
	public void onDetailsRequestComplete(String result, boolean googleRequest) {

		JSONObject jsonObj  = ALTJSONParser.getJSONFromString(result);
        if (jsonObj != null) {
            // Status "-1" shows the logout dialog and "-2" a message dialog; neither continues
            // polling.
            if (jsonObj.optString("status").equalsIgnoreCase("-1")) {
                AsterRideUtils.showLogoutDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), false);
            }
            else if (jsonObj.optString("status").equalsIgnoreCase("-2")) {
                AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), "");
            }
            else {
            	processRideEstimateResponse(jsonObj);
            }
        }
        // The loader is dismissed on every completion, including when the result cannot be parsed.
        ALTProgressDialog.dismissLoader();
	}

	@Override
	public void onDetailsRequestFailure(String exception) {
	// A failed poll is logged and asked again after the default interval, unless the layout has
	// been stopped meanwhile.
	ALTLog.d("Driver Details",exception);
	if(!isStopped) {
		startTrackRideTimer(0);
	}
	}
	
	/**
	 * Private inner class which extends  {@link FragmentStatePagerAdapter} which will  
	 * used for loading the AcceptedRideAnimationFragment content into view pager.
	 * 
	 *
	 */
	private class DriverDetailsSlide extends FragmentStatePagerAdapter {

		public DriverDetailsSlide(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
		 */
		@Override
		public Fragment getItem(int position) {
			// Positions beyond the array fall back to the first slide rather than throwing.
			return mSliderArray.length > position ? AcceptedRideAnimationFragment.create(position, mSliderArray)
					: AcceptedRideAnimationFragment.create(0, mSliderArray);
		}

		/*
		 * (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#getCount()
		 */
		@Override
		public int getCount() {
			// Returns 0 before any estimate has arrived, leaving the pager empty.
			return (mSliderArray != null) ? mSliderArray.length : 0;
		}
	}

}

/*
 * Shows the passenger's preferred-vehicle screen: an auto-advancing slider of content pages read
 * from a local table, a switch that turns the preference on or off, and a list of vehicle types
 * from another local table, drawn either dimmed and inert or selectable. onCreate builds
 * everything in order, loading the slider content before the bullets and adapter that size
 * themselves from it, and using the stored switch state to pick which form of list to draw.
 * Tapping a row moves the highlight, stores the type locally and posts it to the server through
 * setVehiclePref. onRequestComplete handles the reply and, on success, leaves through
 * onBackPressed. A single Timer field drives the slider and is cancelled on back and on destroy.
 */
package com.bradarix.passenger;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTDeviceUtils;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTProgressDialog;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.animationfragment.VehiclePreferenceAnimationFragment;
import com.bradarix.passenger.database.VehicleData;
import com.bradarix.passenger.database.VehicleDataHandler;
import com.bradarix.passenger.database.VehiclePrefContentData;
import com.bradarix.passenger.database.VehiclePrefContentHandler;
import com.bradarix.passenger.trackride.AdvanceBookingDriverDetailsLayoutUtils;
import com.bradarix.passenger.trackride.DriverDetailsLayoutUtils;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.CommonServerUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;
import com.bradarix.passenger.utils.customview.CustomScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the back image and as the request listener whose callbacks
 * receive the server reply to setVehiclePref.
 */
public class VehiclePreferenceActivity extends FragmentActivity  implements View.OnClickListener, ALTDataRequestListener{

	/**
	 * Screen name passed to the home-screen forwarding helper when back leads to the settings
	 * menu, which is whenever the page name is not firstTimeSetup.
	 */
	private final String mScreenName = "VehiclePreference";
    
	/** To get the reference of this activity */
	private VehiclePreferenceActivity mVehiclePreferenceActivity = null;
	/**
	 * Page name from the launching intent's extras; it stays null when there are no extras, and
	 * any equalsIgnoreCase check against it then gives false. It picks the back icon and where
	 * onBackPressed goes.
	 */
	private String mPageName;

	/** TO get the Layout Inflater for getting Screen States */
	private LayoutInflater vehicleLayoutInflater;

	/**
	 * Container for the vehicle list; both list builders look it up lazily and clear and refill it
	 * on each call.
	 */
	private LinearLayout mVehicleLayout;
    private Switch mVehicleSwitch;
	/**
	 * Row view currently drawn as selected, kept so a later tap can restore its normal look before
	 * highlighting the new row.
	 */
	private View mVehicleView = null;
	/**
	 * Both fields end up holding the vehicle whose type matches the stored preference or the last
	 * tapped row; setVehicleLayout copies mSelectedVehicle into mChoosedVehicle before redrawing
	 * so the previous choice stays highlighted.
	 */
	private VehicleData mSelectedVehicle = null,mChoosedVehicle =null;
    

	/** To set the Animation Contents */
	private final Timer mAnimagtionSliderTimer = new Timer();
	/**
	 * Index of the page last shown in the slider, written by setSliderbullets and read by the
	 * timer to pick the next page.
	 */
	private int mAnimationSliderPosition;
	/**
	 * Bullet views, one per slider page, in page order.
	 */
	private ArrayList<ImageView> mSliderBullets;

	/**
	 * Screen size shared by the header height and the scroll-driven header alpha; both fall back
	 * to fixed numbers when it is null.
	 */
	private Point screeneSizePoint;

	/** To view pager for animation */
	private ViewPager mAnimationViewPager;

	/** Animation Content */
	ArrayList<VehiclePrefContentData> mPageContent = new ArrayList<VehiclePrefContentData>();

	/** To view Header Image */
	private ImageView mActionBarLayoutColorView;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, which is why this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mVehiclePreferenceActivity = this;
		// Publishes this activity in a shared static that the helpers and the inflater lookups
		// below use as the current context.
		ALTCommonUtils.currentActivity = mVehiclePreferenceActivity;

		final Bundle bundle = getIntent().getExtras();

		/** Get the page name from the push */
		if (bundle != null) {
			// A missing page name key gives an empty string rather than null.
			mPageName = bundle.containsKey(AsterRideConstant.pageName) ? bundle
					.getString(AsterRideConstant.pageName) : "";
		}
		/** To acchieve Transculent Status bar */
		AsterRideUtils.changeStatusBarColor(mVehiclePreferenceActivity,
				getResources().getColor(R.color.dark_status_bar_color));

		/** To handle Push Test Related Operation */
		CommonServerUtils.pushHandling(getIntent().getExtras());
		setContentView(R.layout.vehicle_preference_activity);

		/** To Start the Trackride */
		startTrackRide();
		/** Storing the data related to animation contents */
		final VehiclePrefContentHandler mVehiclePrefContentHandler = new VehiclePrefContentHandler(
				mVehiclePreferenceActivity);
		// The slider content must be loaded here, before setAnimationBullets and the adapter,
		// since both size themselves from mPageContent.
		mVehiclePrefContentHandler.open();
		mPageContent = mVehiclePrefContentHandler.getAllComments();
		mVehiclePrefContentHandler.close();

		// To start Firebase Manager
		FireBaseConfig.initializeScreenTracker("Vehicle_Preference",mVehiclePreferenceActivity);
		
		mVehicleSwitch = (Switch) findViewById(R.id.vehicle_preference_switch);
		
		// The stored switch state picks the list form: selectable rows when enabled, dimmed rows
		// with no click handling when not.
		if(AsterRideUtils.IsPreferedVehicleEnable(mVehiclePreferenceActivity))
		   setVehicleLayout("show");
		else
			disableVehicleLayout();

		final ImageView mClose = (ImageView) findViewById(R.id.vehicle_pref_header_back_img);
		// When opened from settings the close image is swapped for the back arrow.
		if (("settings").equalsIgnoreCase(mPageName)) {
			AsterRideUtils.setBitmapImage(mClose,
					String.valueOf(R.drawable.back));
		}
		if (mClose != null)
			mClose.setOnClickListener(mVehiclePreferenceActivity);

		final LinearLayout mTopLayout = (LinearLayout) findViewById(R.id.vehicle_pref_top_layout);
		/** To set the height for header slider using screen height */
		screeneSizePoint = ALTDeviceUtils
				.getScreenSize(ALTCommonUtils.currentActivity);
		int height = 500;
		if (screeneSizePoint != null) {
			// The header takes a share of the screen height: a 1920-pixel-tall screen gives 1920 /
			// 2.2 = 872 pixels after truncation, and 500 is used when the size is unknown.
			height = (int) (screeneSizePoint.y / 2.2);
		}
		final LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		if (mTopLayout != null) {
			mTopLayout.setLayoutParams(mLayoutParams);
		}
		
		mActionBarLayoutColorView = (ImageView) findViewById(R.id.vehicle_pref_action_bar_layout_color);

		mAnimationViewPager = (ViewPager) findViewById(R.id.vehicle_pref_view_pager);

		// Bullets are created before the adapter is set so that setSliderbullets(0) has views to
		// colour.
		setAnimationBullets();

		if (mAnimationViewPager != null) {
			/*
			 * To set the Animation Adapter for animation slider
			 */

			final PagerAdapter mInstaAlertAnimationSliderAdapter = new InstaRideAnimationAdapter(
					getSupportFragmentManager());
			mAnimationViewPager
					.setAdapter(mInstaAlertAnimationSliderAdapter);
			setSliderbullets(0);
			// Every page change, whether by swipe or by the timer, updates the bullets and the
			// stored position.
			mAnimationViewPager
					.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
						@Override
						public void onPageSelected(final int position) {
							setSliderbullets(position);
						}
					});

		}
		startAnimationTimer();
		
		final CustomScrollView mScrollView = (CustomScrollView) findViewById(R.id.vehicle_pref_scrollview);
		
		if(mScrollView != null){
			mScrollView.setOnScrollViewListener(new CustomScrollView.OnScrollViewListener() {

				@Override
				public void onScrollChanged(
						CustomScrollView v, final int l,
						final int t, final int oldl,
						int oldt) {

					// The header colour strip fades in as the content scrolls up.
					if (mActionBarLayoutColorView != null)
						mActionBarLayoutColorView
								.setAlpha(getAlphaforActionBar(v
										.getScrollY()));

				}

				/**
				 * This method gives the alpha value
				 * according to the scroll view layout
				 * height
				 * 
				 * @param scrollY
				 * @return
				 */
				private float getAlphaforActionBar(int scrollY) {
					// Alpha rises linearly from 0 to 1 over half the screen height: with a
					// 1920-pixel screen maxDist is 960, so scrollY 480 gives 0.5 and anything past
					// 960 gives 1; 1024 is used when the size is unknown.
					final int minDist = 0;
					int maxDist = 1024;
					if (screeneSizePoint != null)
						maxDist = (screeneSizePoint.y / 2);
					if (scrollY > maxDist)
						return 1;
					else if (scrollY < minDist)
						return 0;
					else {
						return (float) (1.0 / maxDist * scrollY); // divide
						// by
						// max
						// then
						// multiply
						// by
						// alpha
						// max
					}
				}
			});
		}
		
		if(mVehicleSwitch != null){
			// The switch is set to the stored state before its listener is attached, so this
			// initial set does not fire the listener, save the state again or rebuild the list.
			HandleViewsUtils.Switch_SetChecked(mVehicleSwitch, AsterRideUtils.IsPreferedVehicleEnable(mVehiclePreferenceActivity));
		   if(mVehicleSwitch != null){
				mVehicleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@SuppressLint("NewApi")
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Each toggle saves the new state first and then rebuilds the list in the
						// matching form.
						if(isChecked){
							// We are enabling prefered vehicle
							AsterRideUtils.savePreferedVehicleStatus(mVehiclePreferenceActivity,true);
							setVehicleLayout("show");
						}
						else{
							// We are not enabling the prefered vehicle
							AsterRideUtils.savePreferedVehicleStatus(mVehiclePreferenceActivity,false);
							disableVehicleLayout();
						}
					}
				});
			}
		}
		
		// Push-driven dialogs open last, once the screen is built; the page name is read again
		// from the bundle here, so a missing key gives null and no branch matches.
		if (bundle != null) {
			if (("driverTips").equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))) {
				ScreenForwordUtils.DriverTipDialog(bundle);
			} else if (("safetyAlert").equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))) {
				ScreenForwordUtils.SafetyAlertDialog(bundle);
			} else if (("reachedSafetyAlert").equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))) {
				ScreenForwordUtils.ReachedSafelyDialog(bundle);
			}
		}
		
	}/** End of OnCreate method */
	
	
	/**
	 * This method handles the Track Ride process
	 */
	private void startTrackRide() {
		
		if (mVehiclePreferenceActivity != null) {

			/** Here Checking For Both Advance Booking and Regular Ride Id , Bcz We do have scenario Like
			 * 1. We have the Both the ride id Saved and is Same (ie., 111 for both)
			 * 2. We have the Both ride id Saved and is Different ( ie., regular - 180, advance-111)
			 * So To avoid that Case we are comparing both Case and then we are processing 
			 */

			if(AsterRideUtils.getLastAcceptedRideId(mVehiclePreferenceActivity) != null &&
					AsterRideUtils.getLastAcceptedRideId(mVehiclePreferenceActivity).equalsIgnoreCase(AsterRideUtils.getLastAdvanceBookingAcceptedRideId(mVehiclePreferenceActivity))){

				// Equal ids mean the same ride was saved as both kinds; clearing the
				// advance-booking id and email leaves it to the regular branch below.
				AsterRideUtils.saveLastAdvanceBookingAcceptedRideId(mVehiclePreferenceActivity, "");
				AsterRideUtils.saveLastAdvanceBookingAcceptedRidePassengerEmail(mVehiclePreferenceActivity, "");
			}

			// A non-empty regular id wins; the advance-booking tracker runs only when the regular
			// id is null or empty, so with regular 180 and advance 111 only ride 180 is tracked.
			if (AsterRideUtils.getLastAcceptedRideId(mVehiclePreferenceActivity) != null &&
					!("").equals(AsterRideUtils.getLastAcceptedRideId(mVehiclePreferenceActivity))) {
				
				new DriverDetailsLayoutUtils(
						mVehiclePreferenceActivity,
						mVehiclePreferenceActivity.getSupportFragmentManager(),
						AsterRideUtils.getLastAcceptedRideId(mVehiclePreferenceActivity),
						AsterRideUtils.getLastAcceptedRidePassengerEmail(mVehiclePreferenceActivity), true, true);

			} else if (AsterRideUtils.getLastAdvanceBookingAcceptedRideId(mVehiclePreferenceActivity) != null &&
					!("").equals(AsterRideUtils.getLastAdvanceBookingAcceptedRideId(mVehiclePreferenceActivity))) {
				
				new AdvanceBookingDriverDetailsLayoutUtils(
						mVehiclePreferenceActivity,
						mVehiclePreferenceActivity.getSupportFragmentManager(),
						AsterRideUtils.getLastAdvanceBookingAcceptedRideId(mVehiclePreferenceActivity),
						AsterRideUtils.getLastAdvanceBookingAcceptedRidePassengerEmail(mVehiclePreferenceActivity),true);
			}
		}

	}

	/**
	 * Adds one unselected bullet per slider page to the dots container, each with a 20-pixel left
	 * margin, and keeps them in mSliderBullets; the list is always recreated and stays empty when
	 * the container or the content is missing.
	 */
	private void setAnimationBullets() {
		mSliderBullets = new ArrayList<ImageView>();
		final LinearLayout dotsLayout = (LinearLayout) findViewById(R.id.vehicle_pref_slide_bullets);
		if (dotsLayout != null && mPageContent != null) {
			for (int i = 0; i < mPageContent.size(); i++) {
				final ImageView dot = new ImageView(this);

				dot.setBackgroundResource(R.drawable.rounded_unselected_pointer_bg);
				final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(20, 0, 0, 0);

				dotsLayout.addView(dot, params);
				mSliderBullets.add(dot);

			}
		}
	}

	/**
	 * Animation process based on timer of ten seconds
	 */
	private void startAnimationTimer() {
		if (mAnimagtionSliderTimer != null) {
			// The first step comes ten seconds after start and then one every ten seconds; the
			// task runs on the timer's own thread, so the pager is moved on the UI thread.
			mAnimagtionSliderTimer.schedule(new TimerTask() {
				// here you declare what your timer does
				@Override
				public void run() {
					if (mVehiclePreferenceActivity != null)
						mVehiclePreferenceActivity
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (mAnimationViewPager != null
												&& mPageContent != null) {
											// The next page wraps to the first: with three pages,
											// position 2 gives 3, which is not below 3, so page 0
											// is shown. setCurrentItem fires onPageSelected, which
											// stores the new position.
											final int position = mAnimationSliderPosition + 1 >= mPageContent
													.size() ? 0
													: mAnimationSliderPosition + 1;
											mAnimationViewPager
													.setCurrentItem(position);
										}
									}
								});
				}
			}, 10000, 10000);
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
	protected void onDestroy() {
		// The timer is stopped before the activity goes away so it no longer posts page changes.
		stopAnimationSlider();
		super.onDestroy();
	}

	/** Animation Slider Handler methods */

	/**
	 * For stopping the animation Slider
	 */
	private void stopAnimationSlider() {
		if (mAnimagtionSliderTimer != null) {
			// A cancelled Timer cannot be scheduled again, so the slider stays stopped for the
			// rest of this activity; cancel may run more than once, since onBackPressed also calls
			// this.
			mAnimagtionSliderTimer.cancel();
			mAnimagtionSliderTimer.purge();
		}
	}

	/**
	 * Draws the vehicle list in its inactive form: the same mode "0" rows, but each image, name
	 * and message is dimmed, every selection marker is hidden and no row gets a click listener. It
	 * still records the vehicle matching the stored preferred type in both selection fields, so
	 * turning the switch on later highlights that vehicle.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void disableVehicleLayout() {
		
		if (mVehicleLayout == null)
			mVehicleLayout = (LinearLayout) findViewById(R.id.vehicle_pref_vehicle_layout);
		if (vehicleLayoutInflater == null)
			vehicleLayoutInflater = (LayoutInflater) ALTCommonUtils.currentActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (mVehicleLayout != null && vehicleLayoutInflater != null) {

					mVehicleLayout.setEnabled(true);

					// Clearing first means repeated calls replace the list rather than append a
					// second copy.
					mVehicleLayout.removeAllViews();

					final View mVehicleLayoutView = vehicleLayoutInflater
							.inflate(R.layout.vehicle_selection_layout,
									mVehicleLayout, false);

					if (mVehicleLayoutView != null) {
						final LinearLayout mVehicleContent = (LinearLayout) mVehicleLayoutView
								.findViewById(R.id.vehicle_layout_content);
						if (mVehicleContent != null) {
							VehicleDataHandler mVehicleDataHandler = new VehicleDataHandler(
									ALTCommonUtils.currentActivity);
							mVehicleDataHandler.open();
							
							ArrayList<VehicleData> mVehicleList = new ArrayList<VehicleData>();
							final ArrayList<VehicleData> mVehicleListData = mVehicleDataHandler
									.getAllComments();
							// Only vehicles whose mode is "0" are listed.
							for (final VehicleData vehicle : mVehicleListData) {
								if (vehicle.getMode().equals("0"))
									mVehicleList.add(vehicle);
							}

							for (final VehicleData vehicle : mVehicleList) {
								
								if(AsterRideUtils.getPreferedVehicleType(mVehiclePreferenceActivity).equalsIgnoreCase(vehicle.getType())){
									
									mChoosedVehicle = vehicle;
									mSelectedVehicle = vehicle;
									
								}
								
								final View mVehicleContentLayoutView = vehicleLayoutInflater
										.inflate(R.layout.vehicle_row,
												mVehicleContent, false);
								final ImageView mVehicleImage = (ImageView) mVehicleContentLayoutView
										.findViewById(R.id.vehicle_row_image);
								final TextView mVehicleName = (TextView) mVehicleContentLayoutView
										.findViewById(R.id.vehicle_row_name);
								HandleViewsUtils.TextView_SetText(
										mVehicleName, vehicle.getName());
								
								final ImageView mMarkerImage = (ImageView) mVehicleContentLayoutView.findViewById(R.id.vehicle_row_selection_icon);

                                    AsterRideUtils
									.setBitmapImage(
											mVehicleImage,vehicle.getSelectionImage());
									
									if (mVehicleImage != null){
										  // setImageAlpha takes 0 to 255, so 70 is about 0.27,
										  // close to the 0.3 view alpha used on older releases and
										  // on the name.
										  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
										  mVehicleImage.setImageAlpha(70);
										  else
										  mVehicleImage.setAlpha((float)0.3);
										}
									if (mVehicleName != null)
										mVehicleName.setAlpha((float)0.3);
									   if(mMarkerImage != null)
									   mMarkerImage.setVisibility(View.GONE);
								
								
								if (vehicle.getMessage() != null && !("").equals(vehicle.getMessage())) {
									final TextView mMessageView = (TextView) mVehicleContentLayoutView
											.findViewById(R.id.vehicle_row_message);
									if (mMessageView != null) {
										mMessageView.setVisibility(View.VISIBLE);
										mMessageView.setAlpha((float)0.3);
										HandleViewsUtils.TextView_SetText(
												mMessageView, vehicle.getMessage());
									}
								}
								mVehicleContent
										.addView(mVehicleContentLayoutView);
							}
						}
						mVehicleLayout.addView(mVehicleLayoutView);
					}

			} 
	  }

	/**
	 * For updating the vehicle list. Method for loading the vehicle list based
	 * on show or not
	 * 
	 * @param type
	 */
	private void setVehicleLayout(final String type) {
		if (mVehicleLayout == null)
			mVehicleLayout = (LinearLayout) findViewById(R.id.vehicle_pref_vehicle_layout);
		if (vehicleLayoutInflater == null)
			vehicleLayoutInflater = (LayoutInflater) ALTCommonUtils.currentActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Any type other than "show" clears the list instead, after the medium animation delay
		// when a current activity is set.
		if (("show").equalsIgnoreCase(type)) {
			if (mVehicleLayout != null && vehicleLayoutInflater != null) {

				mVehicleLayout.setEnabled(true);

				mVehicleLayout.removeAllViews();

				// Carries the last known selection into mChoosedVehicle so the redraw highlights
				// it even before the loop reaches the stored preferred type.
				if(mSelectedVehicle != null)
					mChoosedVehicle = mSelectedVehicle;
				final View mVehicleLayoutView = vehicleLayoutInflater
						.inflate(R.layout.vehicle_selection_layout,
								mVehicleLayout, false);

				if (mVehicleLayoutView != null) {
					final LinearLayout mVehicleContent = (LinearLayout) mVehicleLayoutView
							.findViewById(R.id.vehicle_layout_content);
					if (mVehicleContent != null) {
						VehicleDataHandler mVehicleDataHandler = new VehicleDataHandler(
								ALTCommonUtils.currentActivity);
						mVehicleDataHandler.open();
						ArrayList<VehicleData> mVehicleList = new ArrayList<VehicleData>();
						final ArrayList<VehicleData> mVehicleListData = mVehicleDataHandler
								.getAllComments();
						for (final VehicleData vehicle : mVehicleListData) {
							if (vehicle.getMode().equals("0"))
								mVehicleList.add(vehicle);
						}

						for (final VehicleData vehicle : mVehicleList) {
							
							// A row is highlighted below when its type matches mChoosedVehicle as
							// it stands at that point in the loop, which this check may just have
							// set.
							if(AsterRideUtils.getPreferedVehicleType(mVehiclePreferenceActivity).equalsIgnoreCase(vehicle.getType())){
								mChoosedVehicle = vehicle;
								mSelectedVehicle = vehicle;
							}
								
							final View mVehicleContentLayoutView = vehicleLayoutInflater
									.inflate(R.layout.vehicle_row,
											mVehicleContent, false);
							final ImageView mVehicleImage = (ImageView) mVehicleContentLayoutView
									.findViewById(R.id.vehicle_row_image);
							final TextView mVehicleName = (TextView) mVehicleContentLayoutView
									.findViewById(R.id.vehicle_row_name);
							HandleViewsUtils.TextView_SetText(
									mVehicleName, vehicle.getName());
							
							final ImageView mMarkerImage = (ImageView) mVehicleContentLayoutView.findViewById(R.id.vehicle_row_selection_icon);

                            // The highlighted row gets the marker, the active image and the
                            // highlight colour on its name, and is remembered in mVehicleView for
                            // the next tap.
                            if((mChoosedVehicle != null) && (mChoosedVehicle.getType().equalsIgnoreCase(vehicle.getType()))){
                            	
                            	mMarkerImage.setVisibility(View.VISIBLE);
                            	mVehicleView = mVehicleContentLayoutView;
                            	AsterRideUtils.setBitmapImage(mVehicleImage,vehicle.getActiveImage());
                            	if(mVehicleName != null)
                       		    mVehicleName.setTextColor(Color.parseColor("#7BC143"));
                            }
								
							else{
								
								AsterRideUtils
								.setBitmapImage(
										mVehicleImage,vehicle.getSelectionImage());
								
								mMarkerImage.setVisibility(View.GONE);
							}
							
							if (vehicle.getMessage() != null && !("").equals(vehicle.getMessage())) {
								final TextView mMessageView = (TextView) mVehicleContentLayoutView
										.findViewById(R.id.vehicle_row_message);
								if (mMessageView != null) {
									mMessageView.setVisibility(View.VISIBLE);
									HandleViewsUtils.TextView_SetText(
											mMessageView, vehicle.getMessage());
								}
							}

							// Tapping a row moves the highlight to it and saves the choice.
							mVehicleContentLayoutView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(final View v) {
									
									FireBaseConfig
									.sendEvent(
											ALTCommonUtils.currentActivity,"Vehicle_Preference",
											"Vehicle selected", "Vehicle_Preference");
									
									if((mMarkerImage != null) ){
										
										mMarkerImage.setVisibility(View.VISIBLE);
									}
						
									// The previous row is reset first, using mChoosedVehicle while
									// it still holds the previous vehicle; updating
									// mChoosedVehicle before this would give the old row the new
									// vehicle's image. Tapping the row already highlighted skips
									// the reset.
									if(mVehicleView != null && !mVehicleView.equals(mVehicleContentLayoutView)) {
										
										final ImageView mLastSelectedMarkerImage =(ImageView)mVehicleView.findViewById(R.id.vehicle_row_selection_icon);
										
										final ImageView mLastVehicleImage = (ImageView) mVehicleView.findViewById(R.id.vehicle_row_image);
										final TextView mLastVehicleName = (TextView) mVehicleView.findViewById(R.id.vehicle_row_name);
										if(mLastVehicleName != null)
										mLastVehicleName.setTextColor(getResources().getColor(R.color.profile_text_color));
										
									  if((mLastVehicleImage != null) && (mChoosedVehicle != null)){    
									
										AsterRideUtils
										.setBitmapImage(
												mLastVehicleImage,mChoosedVehicle.getSelectionImage());
											
										
									}
									  if(mLastSelectedMarkerImage != null)
									  mLastSelectedMarkerImage.setVisibility(View.GONE);
									}
									if(mVehicleName != null)
									mVehicleName.setTextColor(Color.parseColor("#7BC143"));
									
									AsterRideUtils
									.setBitmapImage(
											mVehicleImage,vehicle.getActiveImage());
									// These three updates make the tapped row the reference for
									// the next tap.
									mVehicleView = mVehicleContentLayoutView;
									mChoosedVehicle = vehicle;
									
									mSelectedVehicle = mChoosedVehicle;
									// Every tap, including one on the row already chosen, sends
									// the type to the server.
									if(mSelectedVehicle != null)
									  setVehiclePref(mSelectedVehicle.getType());

								}
							});
							mVehicleContent
									.addView(mVehicleContentLayoutView);
						}
					}
					mVehicleLayout.addView(mVehicleLayoutView);
				}
			}
		} else {
			if (mVehicleLayout != null) {
				if (ALTCommonUtils.currentActivity != null) {

					// A one-shot timer clears the list on the UI thread after the configured
					// medium animation time and then cancels itself, which ends its thread.
					final Timer timer = new Timer();

					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							ALTCommonUtils.currentActivity
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											mVehicleLayout.removeAllViews();
											timer.cancel(); // Cancel the
											// Execution
											timer.purge();
										}
									});
						}
					}, getResources().getInteger(
							R.integer.config_mediumAnimTime));
				} else {
					// With no current activity there is no UI thread to post to, so the list is
					// cleared at once.
					mVehicleLayout.removeAllViews();
				}
			}
		}

	}


	@Override
	public void onClick(final View v) {
		// Only the back image is handled; it logs an event and leaves through the same path as the
		// system back key.
		switch (v.getId()) {
		case R.id.vehicle_pref_header_back_img:
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity,"Vehicle_Preference", "Back button pressed", "Vehicle_Preference");
			onBackPressed();
			break;


		default:
			break;
		}

	}


	/**
	 * This method is used to change vehicle preference
	 * 
	 * @param vehicleType
	 */
	public void setVehiclePref(final String vehicleType) {
		/** To get the network connection */
		boolean isConnectingToInternet = ALTNetworkUtil
				.isInternetPresent(mVehiclePreferenceActivity);
		// Without a connection nothing is saved or sent and the network error message is shown.
		if (isConnectingToInternet) {
			/** Show dialog before starting */
			ALTProgressDialog.showLoader(mVehiclePreferenceActivity);

			final Map<String, String> postParamMap = new HashMap<String, String>();
			postParamMap.put("passengerId", AsterRideUtils.getPassengerId(mVehiclePreferenceActivity));
			// The type is stored locally before the request is sent, so it stays stored even if
			// the request later fails.
			AsterRideUtils.savePreferedVehicleType(mVehiclePreferenceActivity, vehicleType);
			
			// The reply arrives in onRequestComplete or onRequestFailure, and both dismiss the
			// loader shown above.
			postParamMap.put("vehicleType", vehicleType);
			/**
			 * Passing Parameters to SERVER & Getting the response for the
			 * POST-Parameters
			 */
			AsterRideUtils.executeRequest(
					AsterRideConstant.URL.SET_PREFERENCE.getURL(),
					postParamMap, mVehiclePreferenceActivity);
		} else {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					ALTConstants.NETWORK_ERR_MSG, "bradarix");
		}
	}
	


	/**
	 * This method is called whenever any request is completed
	 */
	@Override
	public void onRequestComplete(final String result, boolean googleRequest) {
		// A result that does not parse leaves jsonObj null; the dismiss at the end of the method
		// still hides the loader in that case.
		final JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);

		if (jsonObj != null) {
			final JSONObject dataObj = jsonObj
					.optJSONObject("data");
			ALTProgressDialog.dismissLoader();

			// Status "1" means success and leaves the screen; "-1" shows the logout dialog with
			// the data message, "-2" a message dialog with an empty third argument, and any other
			// status a message dialog with the same third argument as the network error dialog.
			if (jsonObj.optString("status").equalsIgnoreCase("1")) {
				
				onBackPressed();
			} else if (jsonObj.optString("status").equalsIgnoreCase("-1")) {
				AsterRideUtils.showLogoutDialog(mVehiclePreferenceActivity,
						jsonObj.optJSONObject("data").optString(
								"message"), false);
			} else if (jsonObj.optString("status").equalsIgnoreCase("-2")) {
				AsterRideUtils.showMessageDialog(
						ALTCommonUtils.currentActivity,
						jsonObj.optJSONObject("data").optString(
								"message"), "");

			} else {
				AsterRideUtils.showMessageDialog(
						ALTCommonUtils.currentActivity,
						dataObj.optString("message"), "bradarix");

			}

		}

		// Runs on every path, so the loader is hidden even when parsing fails.
		ALTProgressDialog.dismissLoader();

	}

	/**
	 * If request fails due to some reasons.
	 */
	@Override
	public void onRequestFailure(final String exception) {
		// Only the loader is dismissed; no message is shown and the locally stored type stays
		// saved.
		ALTProgressDialog.dismissLoader();

	}

	@Override
	public void onBackPressed() {

		// The slider timer is stopped before leaving; the default back handling is not called, and
		// navigation goes through screenForword instead.
		stopAnimationSlider();
		// Coming from first-time setup goes to the home menu; every other entry goes to the
		// settings menu.
		if(("firstTimeSetup").equalsIgnoreCase(mPageName)){
			AsterRideUtils.screenForword(mVehiclePreferenceActivity,ScreenForwordUtils.homeScreenForword(mPageName,AsterRideConstant.FRAGMENT_MENU_HOME), 6);
			
		}else{
			AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.homeScreenForword(mScreenName,AsterRideConstant.FRAGMENT_MENU_SETTINGS),1);
		}
	}
	
	/**
	 * Stores the shown page and gives its bullet the selected drawable while resetting all others;
	 * with three pages and position 1, bullets 0 and 2 get the unselected drawable.
	 */
	private void setSliderbullets(final int position) {
		mAnimationSliderPosition = position;
		if (mSliderBullets != null && mPageContent != null) {
			for (int i = 0; i < mPageContent.size(); i++) {
				final int resId = (i == position) ? R.drawable.rounded_driver_bg
						: R.drawable.rounded_unselected_pointer_bg;
				// Guards against a bullet list shorter than the content, as when the dots
				// container was not found.
				if (i < mSliderBullets.size())
					mSliderBullets.get(i).setBackgroundResource(resId);
			}
		}
	}

	/**
	 * Adapter for page view for animation using fragment
	 * 
	 * 
	 */
	private class InstaRideAnimationAdapter extends FragmentStatePagerAdapter {
		public InstaRideAnimationAdapter(final FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(final int position) {
			// Each page is a new fragment given its index and the whole content list; a state
			// pager adapter may destroy and recreate pages as they scroll out of range.
			return VehiclePreferenceAnimationFragment.create(position,
					mPageContent);
		}

		@Override
		public int getCount() {
			// A null or empty content list gives no pages.
			return (mPageContent != null) ? mPageContent.size() : 0;
		}
	}



}

/*
 * Shows a booked ride's driver on a Google map, fills in the driver and vehicle details, and polls
 * a track-ride request on a timer. onCreate reads the bookingRefId and pageName extras, wires the
 * views, loads the map asynchronously and sends the first track request. onRequestComplete uses
 * the isTrackDriver and isCancelButtonCall flags to send each reply either to the track handler or
 * to the cancel-warning dialog. The first successful reply that carries driverName becomes
 * mRideObj and fills the views, every successful reply moves the driver marker, and the polling
 * Timer starts at the server's pollTiming seconds. The static mTrackDriverActivity and
 * ALTCommonUtils.currentActivity are shared with the timer callbacks, which stop polling once
 * another activity becomes current.
 */
package com.bradarix.passenger;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTLog;
import com.draronor.altlib.ALTLogFile;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTProgressDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.animationfragment.AcceptedRideAnimationFragment;
import com.bradarix.passenger.database.VehicleData;
import com.bradarix.passenger.database.VehicleDataHandler;
import com.bradarix.passenger.location.CheckGooglePlayService;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;
import com.bradarix.passenger.utils.customview.VerticalViewPager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Activity for Showing Driver Current location in Google Map
 */
@SuppressWarnings("deprecation")
public class TrackDriverActivity extends FragmentActivity implements ALTDataRequestListener,
		View.OnClickListener {

	/**
	 * Static reference to the latest created instance, set in onCreate. The static stopTimer uses
	 * it, and the timer callbacks compare it with ALTCommonUtils.currentActivity to decide whether
	 * polling continues.
	 */
	private static TrackDriverActivity mTrackDriverActivity = null;
	/**
	 * Booking reference sent with every track and cancel request. It is "" when the extra is
	 * missing, and the cancel button sends nothing while it is empty.
	 */
	private static String mBookingRefId = null;
	private final String mScreenName = "TrackDriverActivity";
	private TextView mCancelBooking;
	private GoogleMap mMap;
	/**
	 * Options used to add the pickup marker. It is non-null once the marker has been added, and
	 * later calls only change these options' position.
	 */
	private MarkerOptions mPickupLocationMarker;
	private ImageView mDriverImageView;
	private TextView mDriverNameTextView,mDriverRegNoTextView, mVehicleDetails;
	/**
	 * Ride details taken from the first track reply that has driverName. While it is null, each
	 * track request asks the server for needRideDetails=true.
	 */
	private JSONObject mRideObj;
	/**
	 * Driver marker, created on the first usable location and moved on later ones.
	 */
	private Marker mDriverLocationMarker;
	/**
	 * Set true when the show animation starts. It is set false only after the hide animation delay
	 * has passed, so a tap during the hide still counts as showing.
	 */
	private boolean isDetailsShowing;
    private LinearLayout mRideDetailsLayout;
    private ImageView mTopTransView;
    private String mPageName;
	/**
	 * Zoom used when the camera follows the driver. It starts at 14, becomes 16 once Play services
	 * are found, and then follows the user's zoom while that stays above 14.
	 */
	private float mMapZoom = 14f;
	/**
	 * Polling timer, where null means polling has not started. stopTimer cancels it but leaves it
	 * non-null, so later replies do not restart polling; only the refresh button sets it back to
	 * null.
	 */
	private Timer mTrackCallTimer = null;
	/**
	 * Record which request is outstanding, so that onRequestComplete can route the shared reply
	 * callback.
	 */
	private boolean isTrackDriver, isCancelButtonCall;

	private TextView mPleaseWaitTextView;
	/**
	 * Timer that rotates the slide pager. stopAnimationTimer cancels it and sets it to null,
	 * because a cancelled Timer cannot schedule again, so startAnimationTimer then creates a new
	 * one.
	 */
	private Timer mSlideTimer = new Timer();
	/**
	 * Index of the next slide to show, wrapping back to 0 at the end of mSliderArray.
	 */
	private int mAnimationSliderPosition = 0;
	/**
	 * Slide entries, each built as "labelName~labelValue~valueSufix" from estimateDetails.
	 */
	private String[] mSliderArray;
	private PagerAdapter mInstaAlertAnimationSliderAdapter;
	private VerticalViewPager mSlidePager;

	/**
	 * ON CREATE IS CALLED TO INITIALIZE THE ACTIVITY
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mTrackDriverActivity = TrackDriverActivity.this;

		// The timer callbacks treat this global as "still on this screen"; once another screen
		// replaces it, polling stops on the next tick.
		ALTCommonUtils.currentActivity = mTrackDriverActivity;
		
		AsterRideUtils.changeStatusBarColor(mTrackDriverActivity, getResources().getColor(R.color.action_bar_color));

		setContentView(R.layout.track_driver_activity);

		FireBaseConfig.initializeScreenTracker("Track_Driver_Map",
				mTrackDriverActivity);

		// Missing keys give "" for the booking reference and page name.
		Bundle bundle = this.getIntent().getExtras();
		
		if (bundle != null) {
			mBookingRefId = bundle.containsKey("bookingRefId") ? bundle
					.getString("bookingRefId") : "";
			mPageName = bundle.containsKey(AsterRideConstant.pageName) ? bundle
					.getString(AsterRideConstant.pageName) : "";
		}

		mDriverImageView = (ImageView) findViewById(R.id.track_driver_driver_profile_image);
		mDriverNameTextView = (TextView) findViewById(R.id.track_driver_drivername_text);
		mDriverRegNoTextView = (TextView) findViewById(R.id.track_driver_driver_slogon_text);
		mVehicleDetails = (TextView) findViewById(R.id.trach_driver_details_driver_text);
		mPleaseWaitTextView = (TextView) findViewById(R.id.track_driver_please_wait_msg);

        mRideDetailsLayout = (LinearLayout) findViewById(R.id.driver_details_ride_details_view);
        mTopTransView = (ImageView) findViewById(R.id.driver_details_top_trans_view);
        if(mTopTransView != null) {
            mTopTransView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Track_Driver_Map", "Hide ride details option clicked", "Track_Driver_Map");
                    contentRideDetailsView("hide");

                }
            });
        }
        ImageView mRideDetailsCloseButton = (ImageView) findViewById(R.id.track_driver_ride_details_close_button);
        if(mRideDetailsCloseButton != null) {
            mRideDetailsCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Track_Driver_Map", "Hide ride details option clicked", "Track_Driver_Map");
                    contentRideDetailsView("hide");

                }
            });
        }

        // Tapping the content layout toggles the details panel according to isDetailsShowing.
        LinearLayout mContentLayout = (LinearLayout) findViewById(R.id.track_driver_driver_details_content_layout);
        if(mContentLayout != null) {
            mContentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isDetailsShowing) {
                        FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Track_Driver_Map", "Hide ride details option clicked", "Track_Driver_Map");
                        contentRideDetailsView("hide");
                    } else {
                        FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Track_Driver_Map", "Show ride details option clicked", "Track_Driver_Map");
                        contentRideDetailsView("show");
                    }
                }
            });
        }
		// mRideObj is still null in a fresh instance, so the views are filled later, when the
		// first track reply calls setValues.
		setValues();

		ImageView mBackMenu = (ImageView) findViewById(R.id.track_driver_header_back_img);
		if (mBackMenu != null) {
			mBackMenu.setOnClickListener(mTrackDriverActivity);
		}

		ImageView mRefresh = (ImageView) findViewById(R.id.track_driver_header_refresh_img);
		if (mRefresh != null) {
			mRefresh.setOnClickListener(mTrackDriverActivity);
		}
		mCancelBooking = (TextView) findViewById(R.id.track_driver_cancel_booking_button);
		// The cancel button is hidden for a friend's ride. Otherwise it is shown, and each track
		// reply's showCancel decides afterwards.
		if ("TrackFriendsRideDetails".equalsIgnoreCase(mPageName)) {
			if (mCancelBooking != null) {
				mCancelBooking.setVisibility(View.GONE);
			}
		} else {
			if (mCancelBooking != null) {
				mCancelBooking.setVisibility(View.VISIBLE);
				mCancelBooking.setOnClickListener(mTrackDriverActivity);
			}
		}

		// The map arrives asynchronously. Until onMapReady sets mMap, marker updates from early
		// replies are skipped.
		initializeMap();

		// Sends the first track request at once; its successful reply is what starts the polling
		// timer.
		processTrackRideInfo();

        // The page name picks a dialog to open on top of the map, if any.
        if("driverTips".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))){
            ScreenForwordUtils.DriverTipDialog(bundle);
        }else if("safetyAlert".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))){
            ScreenForwordUtils.SafetyAlertDialog(bundle);
        }else if("reachedSafetyAlert".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))){
            ScreenForwordUtils.ReachedSafelyDialog(bundle);
        }
	}

	/**
	 * Setting the given values to particular views
	 */
	private void setValues() {
		if (mRideObj != null) {

			// pLatLng is read as "lat,lng". For example "12.9,77.6" gives 12.9 and 77.6. A
			// non-numeric part throws, the error is logged, and the pickup marker is skipped.
			String[] mPLatLng = mRideObj.optString("pLatLng").split(",");
			if (mPLatLng != null && mPLatLng.length >= 2) {
				try {

					double mPLat = Double.valueOf(mPLatLng[0]);
					double mPLng = Double.valueOf(mPLatLng[1]);

					setpickupLocation(mPLat, mPLng,
							mRideObj.optString("pickup"));
				} catch (Exception e) {
					ALTLog.d("dssa", Log.getStackTraceString(e));
				}
			}

			AsterRideUtils.setBitmapImage(mDriverImageView,
					mRideObj.optString("driverImageUrl"));
			HandleViewsUtils.TextView_SetText(mDriverNameTextView,
					mRideObj.optString("driverName"));
			
            // The registration line is filled only when the value is non-empty, using the shared
            // vehicle-number format.
            if (!"".equals(mRideObj.optString("driverVehicleRegNo"))) {
                HandleViewsUtils.TextView_SetHTMLContent(mDriverRegNoTextView,
                        String.format(ALTConstants.VEHICLE_NUMBER_FORMAT, mRideObj.optString("driverVehicleRegNo")));
            }
            
			// Year, make and model are joined with single spaces. Missing keys give empty strings,
			// so all three missing produce "  ".
			HandleViewsUtils.TextView_SetHTMLContent(
					mVehicleDetails,
					mRideObj.optString("driverVehicleYear")
							+ " "
							+ mRideObj.optString("driverVehicleMake")
							+ " "
							+ mRideObj.optString("driverVehicleModel"));

			initializeDetailsView();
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
	 * Start the Timer for every POLLING TIME seconds
	 **/
	private void startTimer(final int pollingTime) {

		// Guards against scheduling a second polling timer while one exists.
		if (mTrackCallTimer == null) {

			mTrackCallTimer = new Timer();
			// A delay of 0 runs the first tick immediately, and the period is in milliseconds. For
			// example, pollTiming 40 gives 40000 ms.
			mTrackCallTimer.schedule(new TimerTask() {

				@Override
				public void run() {

					// TimerTask runs on the timer's own thread, so the request and the view
					// updates are posted to the UI thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							if (ALTCommonUtils.currentActivity != null
									&& ALTCommonUtils.currentActivity == mTrackDriverActivity) {
								processTrackRideInfo();
							} else {
								stopTimer();
							}
						}
					});
				}

			}, 0, pollingTime*1000);
		}
	}

	/*
	 * Initialize details view
	 */
	private void initializeDetailsView() {

		if (mRideObj != null) {
			TextView mBookingRefId = (TextView) findViewById(R.id.driver_details_driver_details_booking_ref_id);
			TextView mPickUpLocation = (TextView) findViewById(R.id.driver_details_driver_details_pickup_location);
            TextView mMakAndModelTextView = (TextView) findViewById(R.id.driver_details_driver_details_make_model);
            TextView mVehicleType = (TextView) findViewById(R.id.driver_details_vehicle_name_value);
			TextView mPickupTime = (TextView) findViewById(R.id.driver_details_driver_details_pickup_time);
            ImageView mVehicleImage = (ImageView) findViewById(R.id.driver_details_vehicle_image);
            ImageView mVehicleColor  = (ImageView) findViewById(R.id.driver_details_vehicle_color_img);

			HandleViewsUtils.TextView_SetText(mBookingRefId,
					mRideObj.optString("bookingRefId"));
			HandleViewsUtils.TextView_SetText(mPickUpLocation,
					mRideObj.optString("pickup"));
			HandleViewsUtils.TextView_SetText(mPickupTime,
					mRideObj.optString("pickupTime"));
            HandleViewsUtils.TextView_SetText(mMakAndModelTextView,
                    mRideObj.optString("driverVehicleYear")
                            + " "
                            + mRideObj.optString("driverVehicleMake")
                            + " "
                            + mRideObj.optString("driverVehicleModel"));
            HandleViewsUtils.TextView_SetText(mVehicleType, mRideObj.optString("vehicleName"));

            // Vehicle images come from the local vehicle database keyed by vehicleType. When the
            // type is empty, the images and the colour step are skipped.
            if(!mRideObj.optString("vehicleType").equals("")) {
                VehicleDataHandler mVehicleDataHandler = new VehicleDataHandler(
                        mTrackDriverActivity);

                if (mVehicleDataHandler != null) {
                    // The handler is opened for this single lookup and closed before the result is
                    // used.
                    mVehicleDataHandler.open();

                    VehicleData mVehicleData = mVehicleDataHandler
                            .findVehicle(mRideObj.optString("vehicleType"));

                    mVehicleDataHandler.close();

                    if (mVehicleData != null) {

                        AsterRideUtils.setBitmapImage(mVehicleImage, mVehicleData.getNormalImage());
                        AsterRideUtils.setBitmapImage(mVehicleColor, mVehicleData.getMaskImage());
                    }
                    // Only values that start with "#" go to Color.parseColor. Anything else, and a
                    // malformed hex string such as "#abc", leaves the default background behind
                    // the colour mask.
                    if(mRideObj.optString("driverVehicleColor").startsWith("#")) {
                        try {
                            mVehicleColor.setBackgroundColor(Color.parseColor(mRideObj.optString("driverVehicleColor")));
                        } catch (IllegalArgumentException e) {
                        }
                    }

                }
            }

		}

	}

	/**
	 * Show/Hide the ride details layout
	 * 
	 * @param type
	 *            "show" to show the details, anything else hides them
	 */
	private void contentRideDetailsView(String type) {
        // Does nothing when the panel is missing or no activity is current.
        if(mRideDetailsLayout != null && ALTCommonUtils.currentActivity != null){
            // Show makes the panel visible at once and plays the slide and fade-in.
            // isDetailsShowing turns true only if the animation loaded.
            if ("show".equalsIgnoreCase(type)) {
                final Animation animation = AnimationUtils
                        .loadAnimation(ALTCommonUtils.currentActivity, R.anim.vehicle_slide_bottom_out);
                if (animation != null) {
                    animation.setStartOffset(0);
                    mRideDetailsLayout.startAnimation(animation);
                    mRideDetailsLayout.setVisibility(View.VISIBLE);

                    if (mTopTransView != null) {
                        final Animation bgtransAnimation = AnimationUtils
                                .loadAnimation(ALTCommonUtils.currentActivity, R.anim.fade_in);

                        if (bgtransAnimation != null) {
                            bgtransAnimation.setStartOffset(0);

                            mTopTransView.startAnimation(bgtransAnimation);
                            mTopTransView.setVisibility(View.VISIBLE);
                        }
                    }
                    isDetailsShowing = true;
                }

            } else {
                // Hide plays the slide and fade-out but keeps both views visible. A one-shot Timer
                // sets them to GONE after config_vehicle_animtime milliseconds, so the animation
                // can finish first.
                final Animation animation = AnimationUtils
                        .loadAnimation(ALTCommonUtils.currentActivity, R.anim.slide_bottom_in);
                if (animation != null) {
                    animation.setStartOffset(0);
                    mRideDetailsLayout.startAnimation(animation);

                    Animation bgToptransAnimation = AnimationUtils
                            .loadAnimation(ALTCommonUtils.currentActivity, R.anim.fade_out);
                    if (bgToptransAnimation != null) {
                        bgToptransAnimation.setStartOffset(0);
                        if (mTopTransView != null) {
                            mTopTransView.startAnimation(bgToptransAnimation);
                        }
                    }
                    if (ALTCommonUtils.currentActivity != null) {
                        // Each hide creates its own Timer, which cancels itself after its single
                        // run on the UI thread.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                ALTCommonUtils.currentActivity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (ALTCommonUtils.currentActivity != null) {
                                            if (mTopTransView != null) {
                                                mTopTransView.setVisibility(View.GONE);
                                            }
                                            if (mRideDetailsLayout != null) {
                                                mRideDetailsLayout.setVisibility(View.GONE);
                                            }
                                            isDetailsShowing = false;
                                            if (timer != null) {
                                                timer.cancel();
                                                timer.purge();
                                            }
                                        }
                                    }
                                });
                            }
                        }, ALTCommonUtils.currentActivity.getResources().getInteger(R.integer.config_vehicle_animtime));
                    } else {
                        isDetailsShowing = false;
                        if (mTopTransView != null) {
                            mTopTransView.setVisibility(View.GONE);
                        }
                        mRideDetailsLayout.setVisibility(View.GONE);
                    }
                }
            }
        }

	}

	/**
	 * Stop the Timer
	 */
	public static void stopTimer() {
		// Static so that code without an instance can stop polling. It acts on the latest instance
		// and also stops the slide rotation.
		if (mTrackDriverActivity != null) {
			if (mTrackDriverActivity.mTrackCallTimer != null) {
				mTrackDriverActivity.mTrackCallTimer.cancel();
				mTrackDriverActivity.mTrackCallTimer.purge();
			}
			mTrackDriverActivity.stopAnimationTimer();
		}
	}
	
	private void stopAnimationTimer() {
		if (mSlideTimer != null) {
			mSlideTimer.cancel();
			mSlideTimer.purge();
			mSlideTimer = null;
		}
	}
	
	/**
	 * Initialize Map View
	 */
	private void initilizationMapView(GoogleMap mMap) {
		if (mMap != null) {

			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mMap.getUiSettings().setZoomControlsEnabled(true);
		}
	}

	/**
	 * Initialize a GoogleMap object
	 */
	private void initializeMap() {

		// The map is set up only when Play services are available; the fragment is looked up
		// through the framework fragment manager.
		if (CheckGooglePlayService
				.isHaveGooglePlayservice(mTrackDriverActivity)) {

			if (mMap == null) {

				MapFragment mapFrag = ((MapFragment) getFragmentManager()
						.findFragmentById(R.id.track_driver_map_view));
				mapFrag.getMapAsync(new OnMapReadyCallback() {
					
					@Override
					public void onMapReady(GoogleMap googleMap) {
						mMap = googleMap;
						initilizationMapView(mMap);
					}
				});
			}

			// The following zoom becomes 16 even before onMapReady delivers the map.
			mMapZoom = 16f;

		}
	}

	/**
	 * Creates or moves the pickup location marker in the map
	 * 
	 * @param lat
	 *            latitude of the pickup location
	 * @param lng
	 *            longitude of the pickup location
	 * @param address
	 *            address shown as the marker snippet
	 */
	private void setpickupLocation(double lat, double lng, String address) {

		// A latitude or longitude of exactly 0.0 is treated as "no location", and nothing is
		// drawn.
		if ((mMap != null) && (lat != 0.0) && (lng != 0.0)) {

			if (mPickupLocationMarker == null) {

				mPickupLocationMarker = new MarkerOptions()
						.position(new LatLng(lat, lng))
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.passenger_pin))
						.title("Pickup location")
						.snippet(address != null ? address : "");

				mMap.addMarker(mPickupLocationMarker);

			} else {

				mPickupLocationMarker.position(new LatLng(lat, lng));
			}
		}
	}

	/**
	 * Adds or moves the driver marker, then animates the camera to centre on it at mMapZoom.
	 */
	private void setDriverLocation(double lat, double lng, String address) {

		if ((mMap != null) && (lat != 0.0) && (lng != 0.0)) {

			if (mDriverLocationMarker == null) {

				MarkerOptions mDriverLocationMarkerOption = new MarkerOptions()
						.position(new LatLng(lat, lng))
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.vehicle_pin))
						.title("Driver location");

				mDriverLocationMarker = mMap
						.addMarker(mDriverLocationMarkerOption);
			} else {
				mDriverLocationMarker.setPosition(new LatLng(lat, lng));
			}
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(lat, lng)).zoom(mMapZoom).build();
			mMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));

			// The listener is set again on every update. It keeps the user's zoom only while it is
			// above 14. For example, a pinch to 17 makes the next update use 17, while a pinch to
			// 12 leaves 17 in place.
			mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

				@Override
				public void onCameraChange(CameraPosition position) {
					if (position.zoom > 14f) {
						mMapZoom = position.zoom;
					}
				}
			});
		}
	}

	/**
	 * Making a JSON Request for trackride.
	 */
	private void processTrackRideInfo() {

		// Without a network, only a message dialog is shown; no request is sent and the flags stay
		// unchanged.
		if (ALTNetworkUtil.isInternetPresent(mTrackDriverActivity)) {

			Map<String, String> postParamMap = new HashMap<String, String>();
			postParamMap.put("passengerId",
					AsterRideUtils.getPassengerId(mTrackDriverActivity));
			postParamMap.put("bookingRefId", mBookingRefId);
			// Full ride details are requested only until mRideObj has been stored.
			if(mRideObj != null) {
				postParamMap.put("needRideDetails", "false");
			} else {
				postParamMap.put("needRideDetails", "true");
			}

			// The flags are set before sending, so that the reply is routed to
			// processTrackRideInfoResponse.
			isTrackDriver = true;
			isCancelButtonCall = false;

			AsterRideUtils.executeRequest(AsterRideConstant.URL.TRACK_RIDE
					.getURL(), postParamMap, mTrackDriverActivity);
		} else {
			AsterRideUtils.showMessageDialog(
					ALTCommonUtils.currentActivity,
					ALTConstants.NETWORK_ERR_MSG,
					"bradarix");
		}
	}

	/**
	 * Handle the server response and show the received data into the views
	 * 
	 * @param jsonObj
	 *            {@link JSONObject} received from server
	 */
	private void processTrackRideInfoResponse(final JSONObject jsonObj) {
		ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO,
				"Server response status..." + jsonObj.optString("status"));

		if (jsonObj != null) {

			// Status "1" is a successful track reply. Status "2" stops polling and opens a dialog
			// that forwards to booking history. Any other status shows the server's message.
			if (jsonObj.optString("status").equalsIgnoreCase("1")) {
				JSONObject rideInfoObj = jsonObj.optJSONObject("data")
						.optJSONObject("locationDetails");

				if (rideInfoObj != null) {

					// mRideObj is taken only once, and only from a reply that has driverName;
					// later replies only move the driver marker.
					if (mRideObj == null  && rideInfoObj.has("driverName")) {
						mRideObj = rideInfoObj;
						setValues();
					}

					setDriverLocation(rideInfoObj.optDouble("latitude"),
							rideInfoObj.optDouble("longitude"),
							rideInfoObj.optString("driverLoc"));
				}
				
				// Each successful reply sets the cancel button's visibility. A missing showCancel
				// reads as false, which hides it.
				if (mCancelBooking != null) {
					if (jsonObj.optJSONObject("data").optBoolean("showCancel")) {
						mCancelBooking.setVisibility(View.VISIBLE);
					} else {
						mCancelBooking.setVisibility(View.GONE);
					}
				}

				// Falls back to 40 seconds when pollTiming is missing or not an integer.
				int pollingTime = 40;

				try {
					pollingTime = jsonObj.optJSONObject("data").getInt("pollTiming");
				} catch (JSONException e) {
					e.printStackTrace();
					pollingTime = 40;
				}

				// Polling starts only while no timer exists, so normally once per activity, or
				// again after refresh sets the timer to null.
				if (mTrackCallTimer == null) {

					startTimer(pollingTime);
				}
				
				// An estimateDetails object replaces the slide content. The old slide timer is
				// stopped first, then the pager is rebuilt.
				if(rideInfoObj != null && rideInfoObj.has("estimateDetails")){

					JSONObject mSlideDetailsObj = rideInfoObj.optJSONObject("estimateDetails");

					if(mSlideDetailsObj != null){
						
						stopAnimationTimer();

						// With a single entry, startAnimationTimer sets the adapter but does not
						// schedule rotation, which needs more than one entry.
						mSliderArray = new String[1];

						mSliderArray[0] = mSlideDetailsObj.optString("labelName")+"~"+mSlideDetailsObj.optString("labelValue")+"~"+
								mSlideDetailsObj.optString("valueSufix");

						startAnimationTimer();
					}
				}

			} else if (jsonObj.optString("status").equalsIgnoreCase("2")) {

				stopTimer();

				AsterRideUtils.showMessageIntentDialog(
						mTrackDriverActivity,
						jsonObj.optJSONObject("data").optString("message"),
						"bradarix",
						ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_BOOKING_HISTORY));

			} else {
				ALTProgressDialog.dismissLoader();
				AsterRideUtils.showMessageDialog(mTrackDriverActivity,
						jsonObj.optJSONObject("data").optString("message"),
						"bradarix");
			}
		}
	}
	
	/**
	 * Recreates the slide timer if it was set to null, and finds the pager the first time it is
	 * needed. It hides the please-wait text and attaches a new adapter on every call.
	 */
	private void startAnimationTimer() {

		if(mSlideTimer == null)
			mSlideTimer = new Timer();
		
		
		if(mSlidePager == null)
			mSlidePager = (VerticalViewPager) findViewById(R.id.track_driver_view_pager);

		if (mPleaseWaitTextView != null) {
			mPleaseWaitTextView.setVisibility(View.GONE);
		}

		mInstaAlertAnimationSliderAdapter = new DriverDetailsSlide(
				getSupportFragmentManager());
		mSlidePager.setAdapter(mInstaAlertAnimationSliderAdapter);

		if (mSlideTimer != null && mSliderArray != null
				&& mSliderArray.length > 1) {

			// The rotation runs every 10000 ms. For example, with 3 entries the pager shows 0, 1,
			// 2, then 0 again.
			mSlideTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (mTrackDriverActivity != null) {
						mTrackDriverActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								if (mSlidePager != null
										&& mSliderArray != null) {
									// Wraps the index back to the first slide after the last one.
									if (mAnimationSliderPosition >= mSliderArray.length) {
										mAnimationSliderPosition = 0;
									}
									mSlidePager
											.setCurrentItem(mAnimationSliderPosition);
									mAnimationSliderPosition++;
								}
							}
						});
					}
				}
			}, 0, 10000L);
		}
	}

	@Override
	public void onRequestComplete(String result, boolean googleRequest) {

		// Both requests share this callback. Statuses -1 and -2 are handled here before the flags
		// are consulted.
		final JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);

		// Status -1 stops all timers and shows the logout dialog; status -2 stops them and shows
		// the server message.
		if (jsonObj.optString("status").equalsIgnoreCase("-1")) {

			stopTimer();

			AsterRideUtils.showLogoutDialog(mTrackDriverActivity, jsonObj
					.optJSONObject("data").optString("message"), false);
		} else if (jsonObj.optString("status").equalsIgnoreCase("-2")) {

			stopTimer();

			AsterRideUtils.showMessageDialog(
					ALTCommonUtils.currentActivity, jsonObj
							.optJSONObject("data").optString("message"), "");

		} else {

			// When both flags are false, as after a failure, a successful reply is ignored apart
			// from dismissing the loader.
			if (isTrackDriver) {
				processTrackRideInfoResponse(jsonObj);

			} else if (isCancelButtonCall) {
				AsterRideUtils.showCancelBookingWarningDialog(
						mTrackDriverActivity, mScreenName, jsonObj
								.optJSONObject("data").optString(
										"bookingRefId"), jsonObj
								.optJSONObject("data").optString("message"),
						"Cancel Booking", ScreenForwordUtils
								.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME));
			}

		}
		// The loader is dismissed for every reply, including the ones that opened a dialog.
		ALTProgressDialog.dismissLoader();
	}

	@Override
	public void onRequestFailure(String exception) {
		// Clearing this flag leaves the polling timer running, and the next tick sets the flag
		// again before it sends.
		isTrackDriver = false;
		ALTProgressDialog.dismissLoader();
	}

	/**
	 * Intent of the screen to forward to on back press
	 */
	private Intent returnIntent() {
		// A friend's ride returns to the track-friend menu, RideDetails returns to booking
		// history, and any other page name returns to home.
		return "TrackFriendsRideDetails".equalsIgnoreCase(mPageName) ? ScreenForwordUtils
				.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_TRACK_FRIEND_RIDE)
				: "RideDetails".equalsIgnoreCase(mPageName) ? ScreenForwordUtils
						.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_BOOKING_HISTORY)
						: ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME);
	}

	@Override
	public void onBackPressed() {
		/**
		 * On Back pressed returning back to the previous activity
		 */
		stopTimer();

		// Timers are already stopped at this point, so no polling callback fires after the screen
		// forwards to returnIntent's target.
		if ("AcceptedRideInfo".equalsIgnoreCase(mPageName)) {
			AsterRideUtils.screenForword(mTrackDriverActivity, returnIntent(),
					6);
		} else {
			AsterRideUtils.screenForword(mTrackDriverActivity, returnIntent(),
					6);
		}
	}

	@Override
	public void onClick(View v) {
		/**
		 * On Click Listeners for the views present in this layout
		 */
		Map<String, String> postParams;
		switch (v.getId()) {
		case R.id.track_driver_cancel_booking_button:
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Track_Driver_Map", "Cancel booking button clicked", "Track_Driver_Map");
			// Polling stops as soon as cancel is tapped, even when no cancel request is sent
			// because the booking reference is empty or there is no network.
			stopTimer();
			if ((mBookingRefId != null) && (!"".equals(mBookingRefId))) {

				if (ALTNetworkUtil.isInternetPresent(mTrackDriverActivity)) {

					postParams = new HashMap<String, String>();
					postParams.put("bookingRefId",
							mBookingRefId);
					postParams.put("passengerId", AsterRideUtils
							.getPassengerId(ALTCommonUtils.currentActivity));

					// These flags route the reply to the cancel-warning dialog, which carries the
					// server's bookingRefId and message and forwards to home.
					isTrackDriver = false;

					isCancelButtonCall = true;

					// The loader is dismissed in onRequestComplete or onRequestFailure.
					ALTProgressDialog.showLoader(mTrackDriverActivity);
					AsterRideUtils
							.executeRequest(
									AsterRideConstant.URL.BRADARIX_CANCEL_CONTENT
											.getURL(), postParams,
									mTrackDriverActivity);

					ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO,
							"Execute Server Request bradarix cancel... URL = "
									+ AsterRideConstant.URL.BRADARIX_CANCEL_CONTENT
											.getURL() + "..Params="
									+ postParams);
				} else {
					AsterRideUtils.showMessageDialog(mTrackDriverActivity,
							ALTConstants.NETWORK_ERR_MSG,
							"bradarix");
				}
			}
			break;
		case R.id.track_driver_header_back_img:
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Track_Driver_Map", "Back button clicked", "Track_Driver_Map");
			onBackPressed();
			break;
		case R.id.track_driver_header_refresh_img:
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Track_Driver_Map", "Refresh button clicked", "Track_Driver_Map");
			// Refresh stops the timers before sending an immediate track request with the loader
			// shown, and clears the track timer so that the request's reply starts polling again.
			stopTimer();
			mTrackCallTimer = null;
			ALTProgressDialog.showLoader(mTrackDriverActivity);
			processTrackRideInfo();
			break;

		default:
			break;
		}
	}

	/**
	 * Pager adapter that builds one AcceptedRideAnimationFragment per entry in mSliderArray.
	 * getItem falls back to position 0 when the position is beyond the array, and getCount is 0
	 * while the array is null.
	 */
	private class DriverDetailsSlide extends
			FragmentStatePagerAdapter {

		public DriverDetailsSlide(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = mSliderArray.length > position ? AcceptedRideAnimationFragment
					.create(position, mSliderArray)
					: AcceptedRideAnimationFragment.create(0, mSliderArray);
			return fragment;
		}

		@Override
		public int getCount() {
			return mSliderArray != null ? mSliderArray.length : 0;
		}
	}
}

/*
 * Drives a ride-booking map screen in which the map's centre becomes the pickup point, a tab shows
 * the chosen vehicle type, and a slide-up panel lists vehicle types fetched from a server.
 * onCreateView inflates the view, then initializeMap and initializeContent wire the click
 * handlers, pick a starting vehicle from the local vehicle store and seed the pickup from
 * InstaRideBookingData or the device location. Pickup and vehicle choices live in the static
 * InstaRideBookingData, which the ride-now, ride-later and favourite actions read. Opening the
 * panel schedules processGetAvailableVehicle, whose answer comes back through onRequestComplete or
 * onRequestFailure and ends in addVehicle building the rows.
 */
package com.bradarix.passenger;

import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.data.AdvanceBookingData;
import com.bradarix.passenger.data.CouponCodeData;
import com.bradarix.passenger.data.InstaRideBookingData;
import com.bradarix.passenger.database.VehicleData;
import com.bradarix.passenger.database.VehicleDataHandler;
import com.bradarix.passenger.location.ALTLocationClient;
import com.bradarix.passenger.location.CheckGooglePlayService;
import com.bradarix.passenger.location.CurrentLocationDetails;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for every button on the screen and as the ALTDataRequestListener
 * for the available-vehicle request, so both kinds of callback arrive on the instance stored in
 * mBookRideFragment.
 */
public class BookRideFragment extends Fragment implements View.OnClickListener, ALTDataRequestListener {
    /**
     * Static, so the view outlives a single instance; onCreateView detaches the old one from its
     * parent before inflating a new one.
     */
    private static View mRootView;
    private GoogleMap mMap = null;
    private ArrayList<VehicleData> mVehicleList;
    private TextView mPickUpAddressTextView = null;

    private ImageView mSelectedVehicleImage;
    private TextView mSelectedVehicleNameTextView;
    /**
     * Public and static, and reassigned from the new root view each time initializeContent runs.
     */
    public static ImageView mMarkerButton;

    /**
     * The committed vehicle, shown in the tab and written to InstaRideBookingData.
     */
    private VehicleData mSelectedVehicle;
    /**
     * The tentative choice highlighted while the panel is open; it starts from mSelectedVehicle on
     * show and is reset to it when the panel is dismissed by tapping the background.
     */
    private VehicleData mChoosedVehicle = null;

    /**
     * When false, camera-idle events leave the pickup unchanged; it is cleared when the pickup
     * came from InstaRideBookingData and set back to true five seconds after an idle event has
     * been skipped.
     */
    private boolean isGetAddressFromMap = true;

    /**
     * Static reference to the most recently created instance; it is passed as the listener for
     * clicks and requests and is read by isVehicleViewOpen.
     */
    protected static BookRideFragment mBookRideFragment = null;
    private LinearLayout mVehicleOptionLayout;
    private LayoutInflater vehicleLayoutInflater;
    private LinearLayout mVehicleLayout;
    /**
     * Content and loading layouts of the panel's current inflation; addVehicle inflates a detached
     * copy when either is still null.
     */
    private LinearLayout mVehicleContentLayout = null;
    private LinearLayout mProgressLayout = null;
    private ALTLocationClient mLocationClient;


    public BookRideFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mScreenName is a final field with a constant initializer, so it already holds its value
        // even though it is declared further down.
        ALTLog.d("ScreenName", mScreenName);
        // Must be set before initializeContent and setVehicleLayout run, because both register
        // mBookRideFragment as the click listener.
        mBookRideFragment = this;
        mLocationClient = ALTLocationClient.getInstance(ALTCommonUtils.currentActivity);
        if (ALTCommonUtils.currentActivity != null) {
            AsterRideUtils.changeStatusBarColor(ALTCommonUtils.currentActivity, getResources().getColor(R.color.action_bar_color));
        }
        FireBaseConfig.initializeScreenTracker("Book_Ride", ALTCommonUtils.currentActivity);
        HomeFragmentActivity.startTrackRide(true, false, true);

        // A view can have only one parent, so the previous static root is removed from its old
        // container before the fragment builds its view again.
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null)
                parent.removeView(mRootView);
        }
        // If inflation throws, the exception is only logged and the method carries on with
        // whatever mRootView held before.
        try {
            mRootView = inflater.inflate(R.layout.book_ride_fragment, container, false);

        } catch (InflateException e) {
            ALTLog.d("home", e.getMessage());
        }
        TextView title = (TextView) mRootView.findViewById(R.id.instaRideTitle);
        // The title is HTML with a superscript registered sign; API 24 and later take the mode
        // flag, older versions the single-argument form, and the SPANNABLE buffer keeps the
        // resulting spans.
        String intro = "InstaRIDE<sup style=' vertical-align: super;font-size: 8px;'>&#174;</sup>";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            title.setText(Html.fromHtml(intro, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        } else {
            title.setText(Html.fromHtml(intro), TextView.BufferType.SPANNABLE);
        }
        AsterRideUtils.setHomeSceenActionBarContent(mRootView, "SUPPORT", mScreenName);

        // This first call also finds the panel views, sizes the panel and caches the inflater.
        // Since the panel's view is still null at this point, hiding only sets isVehicleShowing to
        // false.
        setVehicleLayout("hide");

        // The map arrives asynchronously, so an early setMapCameraPosition from initializeContent
        // does nothing while mMap is null; onMapReady calls it again once the map exists.
        initializeMap();
        initializeContent();
        return mRootView;

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        // Puts this fragment's activity back into the shared ALTCommonUtils.currentActivity, which
        // almost every call in this class reads, because other screens may have changed it while
        // this one was hidden.
        if (mBookRideFragment != null) {
            ALTCommonUtils.currentActivity = mBookRideFragment.getActivity();
        }
        // Starts a location connection with false as the second argument, whereas the ride-now and
        // marker actions pass true.
        if (!ALTLocationClient.isGPSConnected()) {
            ALTLocationClient mLocationClient = ALTLocationClient.getInstance(ALTCommonUtils.currentActivity);
            if (mLocationClient != null) {
                mLocationClient.startConnect(ALTCommonUtils.currentActivity, false);
            }
        }
        super.onResume();
    }

    /*
     * Initialize the content
     */
    private void initializeContent() {
        if (mRootView != null) {
            ImageView mFavImage = (ImageView) mRootView.findViewById(R.id.book_ride_save_favourite);
            if (mFavImage != null) {
                mFavImage.setOnClickListener(mBookRideFragment);
            }

            TextView mRideNowButton = (TextView) mRootView.findViewById(R.id.book_ride_ride_now_button);
            if (mRideNowButton != null) {
                mRideNowButton.setOnClickListener(mBookRideFragment);
            }

            mMarkerButton = (ImageView) mRootView.findViewById(R.id.map_marker_image);
            if (mMarkerButton != null) {
                mMarkerButton.setOnClickListener(mBookRideFragment);
            }

            LinearLayout mPickupLayout = (LinearLayout) mRootView.findViewById(R.id.home_screen_action_bar_pickup_content_layout);
            if (mPickupLayout != null) {
                mPickupLayout.setOnClickListener(mBookRideFragment);
            }

            ImageView mGPSImage = (ImageView) mRootView.findViewById(R.id.book_ride_gps_image);
            if (mGPSImage != null) {
                mGPSImage.setOnClickListener(mBookRideFragment);
            }


            TextView mRideLaterButton = (TextView) mRootView.findViewById(R.id.book_ride_ride_later_button);
            if (mRideLaterButton != null) {
                mRideLaterButton.setOnClickListener(mBookRideFragment);
            }
            // Opens the local vehicle store and reads every stored vehicle. The result also serves
            // as the source for the default selection below.
            VehicleDataHandler mVehicleDataHandler = new VehicleDataHandler(ALTCommonUtils.currentActivity);
            mVehicleDataHandler.open();
            mVehicleList = mVehicleDataHandler.getAllComments();
            String preferedVehicle = null;
            // The type carried in InstaRideBookingData takes precedence over the stored
            // preference, which only counts when it is enabled. For example, with preference "X"
            // enabled and booking type "Y", the search looks for "Y".
            if (AsterRideUtils.IsPreferedVehicleEnable(ALTCommonUtils.currentActivity)) {
                preferedVehicle = AsterRideUtils.getPreferedVehicleType(ALTCommonUtils.currentActivity);
            }
            if (InstaRideBookingData.getVehicleType() != null && !"".equals(InstaRideBookingData.getVehicleType())) {
                preferedVehicle = InstaRideBookingData.getVehicleType();
            }
            // Types are matched case-insensitively; when preferedVehicle is still null,
            // equalsIgnoreCase returns false for every entry, so the search falls through to the
            // first-entry default.
            for (VehicleData vehicle : mVehicleList) {
                if (vehicle.getType().equalsIgnoreCase(preferedVehicle)) {
                    mSelectedVehicle = vehicle;
                    break;
                }
            }
            // Falls back to the first stored vehicle; with an empty list nothing is selected and
            // the booking vehicle type is left as it was.
            if (mSelectedVehicle == null) {
                if (mVehicleList != null && mVehicleList.size() > 0) {
                    mSelectedVehicle = mVehicleList.get(0);
                }

            }

            mSelectedVehicleImage = (ImageView) mRootView.findViewById(R.id.book_ride_selected_vehicle_image);
            mSelectedVehicleNameTextView = (TextView) mRootView.findViewById(R.id.book_ride_selected_vehicle_name);
            if (mSelectedVehicle != null) {
                AsterRideUtils.setBitmapImage(mSelectedVehicleImage, mSelectedVehicle.getTabImage());
                // This one long name is shortened to "WAV" so that it fits in the tab label; any
                // other name is shown as stored.
                if (mSelectedVehicle.getName().equalsIgnoreCase("Wheelchair Accessible Vehicle")) {
                    HandleViewsUtils.TextView_SetText(mSelectedVehicleNameTextView, "WAV");
                } else {
                    HandleViewsUtils.TextView_SetText(mSelectedVehicleNameTextView,
                            mSelectedVehicle.getName());
                }
                // Writing the type back means the ride-now check finds a vehicle even when the
                // user never opens the panel.
                InstaRideBookingData.setVehicleType(mSelectedVehicle.getType());
            }

            mVehicleOptionLayout = (LinearLayout) mRootView.findViewById(R.id.book_ride_vehicle);
            if (mVehicleOptionLayout != null) {
                mVehicleOptionLayout.setOnClickListener(mBookRideFragment);
            }

            mPickUpAddressTextView = (TextView) mRootView.findViewById(R.id.book_ride_pickup_address);

            // An address already held in InstaRideBookingData is shown unchanged. Idle lookups are
            // turned off so that moving the camera to its location does not replace it with a
            // reverse-geocoded one. Without that address, the device location is used.
            if (InstaRideBookingData.getAdddress() != null && !"".equals(InstaRideBookingData.getAdddress())) {
                isGetAddressFromMap = false;
                HandleViewsUtils.TextView_SetText(mPickUpAddressTextView, InstaRideBookingData.getAdddress());
                if (InstaRideBookingData.getLocation() != null) {
                    setMapCameraPosition();
                }
            } else {
                setCurrentLocation();
            }

        }
    }

    /*
     * Set the current location
     */
    private void setCurrentLocation() {
        // The second argument is true here. The returned location may be null, and the constructor
        // below is called even then.
        Location mLocation = mLocationClient.getLocation(ALTCommonUtils.currentActivity, true);
        // The new object is not kept, so the call is made only for what the constructor does with
        // the location.
        new InstaRideBookingData(mLocation);

        if (mLocation != null) {

            setMapCameraPosition();
            new InstaRideBookingData(mLocation);
            // Asks AsterRideUtils to resolve the coordinates into an address shown in the pickup
            // text view.
            AsterRideUtils.executeReverseLocationRequest(mPickUpAddressTextView, new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), "instaRIDE");
        }
    }

    /*
     * Initialization of map view
     */
    private void initializationMapView(final GoogleMap mMap) {

        // Gestures allow zooming, but the built-in zoom, compass and my-location buttons are off,
        // since this screen has its own GPS button. Note that the Google Maps call
        // setMyLocationEnabled(true) needs location permission to have been granted.
        if (mMap != null) {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setZoomGesturesEnabled(true);
            mMap.getUiSettings().setCompassEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.setMyLocationEnabled(true);

            // Each time the camera stops, its target is treated as the new pickup point under the
            // fixed marker image.
            mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {

                @Override
                public void onCameraIdle() {
                    if (mMap.getCameraPosition() != null && isGetAddressFromMap) {
                        // A Location object is built by hand only to carry the target's latitude
                        // and longitude into InstaRideBookingData.
                        Location location = new Location("dummyprovider");
                        location.setLatitude(mMap.getCameraPosition().target.latitude);
                        location.setLongitude(mMap.getCameraPosition().target.longitude);
                        if (InstaRideBookingData.getLocation() != null) {
                            // The pickup is updated only when both latitude and longitude differ
                            // from the stored ones. For example, with (10.0, 20.0) stored, a
                            // target of (10.0, 20.5) is ignored, while (10.1, 20.5) is taken.
                            if (InstaRideBookingData.getLocation().getLatitude() != mMap.getCameraPosition().target.latitude
                                    && InstaRideBookingData.getLocation().getLongitude() != mMap.getCameraPosition().target.longitude) {
                                new InstaRideBookingData(location);
                                AsterRideUtils.executeReverseLocationRequest(mPickUpAddressTextView, new LatLng(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude), "instaRIDE");

                            }
                        } else {
                            // First-time path with no stored location: the target is stored, the
                            // camera is moved onto that same point, and the lookup uses a
                            // different tag string.
                            new InstaRideBookingData(location);
                            mMap.moveCamera(CameraUpdateFactory.newLatLng(mMap.getCameraPosition().target));
                            AsterRideUtils.executeReverseLocationRequest(mPickUpAddressTextView, new LatLng(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude), "asterCAB");
                        }
                    } else {
                        // Resume address lookup from the map after a short delay
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                ALTCommonUtils.currentActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        isGetAddressFromMap = true;
                                        timer.cancel();
                                        timer.purge();
                                    }
                                });
                            }
                        }, 5000);

                    }
                }
            });
        }

    }

    /*
     * Initialize the google map
     */
    private void initializeMap() {
        // The map is set up only when a root view exists and the Play services check passes; the
        // map fragment is expected as a child fragment of this layout.
        if (mRootView != null && CheckGooglePlayService.isHaveGooglePlayservice(ALTCommonUtils.currentActivity)) {
            if (mMap == null) {
                SupportMapFragment mapFrag = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.book_ride_map_view));
                // Once the map is ready, the camera is first moved to the stored booking location,
                // and only then are the settings and the idle listener applied.
                mapFrag.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        mMap = googleMap;
                        setMapCameraPosition();
                        initializationMapView(mMap);
                    }
                });
            }
        }
    }


    /**
     * Passed as the origin name to the action bar content and to every screen-forward call.
     */
    private final String mScreenName = "home";

    private LinearLayout mVehicleBgTransLayout;

    private View mVehicleView = null;

    /**
     * True between a "show" and the next "hide" of the vehicle panel; isVehicleViewOpen reads it.
     */
    private boolean isVehicleShowing = false;

    /**
     * Manage Vehicle layout show or hide
     *
     * @param mode show or hide based on the request
     */
    private void setVehicleLayout(String mode) {
        // The panel is sized once per instance to screen height / 1.8, pinned to the bottom; for
        // example, a 1920 px tall screen gives (int) 1066.67 = 1066 px, and 500 px is used when
        // the screen size is unknown.
        if (mVehicleLayout == null) {

            mVehicleLayout = (LinearLayout) mRootView.findViewById(R.id.book_ride_vehiclelayout);
            Point screeneSizePoint = ALTDeviceUtils.getScreenSize(ALTCommonUtils.currentActivity);
            int height = 500;
            if (screeneSizePoint != null) {
                height = (int) (((double) screeneSizePoint.y) / 1.8);
            }
            RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mVehicleLayout.setLayoutParams(mLayoutParams);
        }
        if (mVehicleBgTransLayout == null) {
            mVehicleBgTransLayout = (LinearLayout) mRootView.findViewById(R.id.book_ride_vehiclelayout_trans);
            if (mVehicleBgTransLayout != null) {
                mVehicleBgTransLayout.setOnClickListener(mBookRideFragment);
            }
        }

        // Cached from the current activity's system service and reused by addVehicle for each row.
        if (vehicleLayoutInflater == null) {
            vehicleLayoutInflater = (LayoutInflater) ALTCommonUtils.currentActivity.getSystemService(ALTCommonUtils.currentActivity.LAYOUT_INFLATER_SERVICE);
        }


        // Any mode other than "show", case-insensitively, hides the panel.
        if ("show".equalsIgnoreCase(mode)) {
            if (mVehicleLayout != null && vehicleLayoutInflater != null) {
                // Each show starts from an empty panel, with a freshly inflated content layout, so
                // rows from an earlier opening do not pile up.
                mVehicleLayout.removeAllViews();
                if (mSelectedVehicle != null) {
                    mChoosedVehicle = mSelectedVehicle;
                }

                View mVehicleLayoutView = vehicleLayoutInflater.inflate(R.layout.vehicle_selection_option_layout, mVehicleLayout, false);

                if (mVehicleLayoutView != null) {
                    mVehicleContentLayout = (LinearLayout) mVehicleLayoutView.findViewById(R.id.vehicle_layout_content);
                    mProgressLayout = (LinearLayout) mVehicleLayoutView.findViewById(R.id.vehicle_selection_loading_layout);
                    // Fetching starts one second after the panel opens and runs on the UI thread;
                    // until then, the loading layout stays as it was inflated, and addVehicle
                    // later hides it.
                    Timer mProgressTimer = new Timer();
                    TimerTask mProgressTimerTask = new TimerTask() {

                        @Override
                        public void run() {
                            if (ALTCommonUtils.currentActivity != null) {
                                ALTCommonUtils.currentActivity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        processGetAvailableVehicle();

                                    }
                                });
                            }

                        }
                    };
                    mProgressTimer.schedule(mProgressTimerTask, 1000);
                    Animation animation = AnimationUtils.loadAnimation(ALTCommonUtils.currentActivity, R.anim.vehicle_slide_bottom_out);
                    animation.setStartOffset(0);
                    // The panel slides in, and the background layer fades in and becomes visible;
                    // a tap on it reaches onClick as book_ride_vehiclelayout_trans.
                    mVehicleLayout.startAnimation(animation);
                    mVehicleLayout.addView(mVehicleLayoutView);

                    if (mVehicleBgTransLayout != null) {
                        Animation bgtransAnimation = AnimationUtils.loadAnimation(ALTCommonUtils.currentActivity, R.anim.fade_in);
                        bgtransAnimation.setStartOffset(0);
                        mVehicleBgTransLayout.startAnimation(bgtransAnimation);
                        mVehicleBgTransLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Set even when the panel views or the inflater are missing.
            isVehicleShowing = true;
        } else {
            if (mVehicleLayout != null) {

                if (mVehicleBgTransLayout != null) {
                    // Two animations are started on the background layer one after the other, a
                    // slide and then a fade-out.
                    Animation bgtransAnimation = AnimationUtils.loadAnimation(ALTCommonUtils.currentActivity, R.anim.vehicle_slide_bottom_in);
                    bgtransAnimation.setStartOffset(0);
                    mVehicleBgTransLayout.startAnimation(bgtransAnimation);
                    Animation bgToptransAnimation = AnimationUtils.loadAnimation(ALTCommonUtils.currentActivity, R.anim.fade_out);
                    bgToptransAnimation.setStartOffset(0);
                    if (mVehicleBgTransLayout != null) {
                        mVehicleBgTransLayout.startAnimation(bgToptransAnimation);
                    }
                }
                Animation animation = AnimationUtils.loadAnimation(ALTCommonUtils.currentActivity, R.anim.slide_bottom_in);
                animation.setStartOffset(0);
                mVehicleLayout.startAnimation(animation);
                // Views are removed and the background hidden only after config_vehicle_animtime
                // ms, so the slide-out can play first; without an activity they are removed at
                // once.
                if (ALTCommonUtils.currentActivity != null) {
                    final Timer timer = new Timer();
                    TimerTask timerTask = new TimerTask() {

                        @Override
                        public void run() {
                            ALTCommonUtils.currentActivity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (mVehicleBgTransLayout != null) {
                                        mVehicleBgTransLayout.setVisibility(View.GONE);
                                    }

                                    if (mVehicleLayout != null) {
                                        mVehicleLayout.removeAllViews();
                                    }
                                    if (timer != null) {
                                        timer.cancel();
                                        timer.purge();
                                    }
                                }
                            });
                        }
                    };
                    timer.schedule(timerTask, getResources().getInteger(R.integer.config_vehicle_animtime));
                } else {
                    mVehicleLayout.removeAllViews();
                }
            }
            isVehicleShowing = false;
        }

    }

    /*
     * Process get available vehicle list
     */
    private void processGetAvailableVehicle() {
        // A request goes out only when GPS is connected, a pickup address is set,
        // CurrentLocationDetails has a location and the network is up. When the address is set but
        // there is no current location, nothing is sent and the panel is left as it is.
        if (ALTLocationClient.isGPSConnected()) {
            ALTLocationClient mLocationClient = ALTLocationClient.getInstance(ALTCommonUtils.currentActivity);
            mLocationClient.getAddress(ALTCommonUtils.currentActivity, false);
            if (InstaRideBookingData.getAdddress() != null && !"".equals(InstaRideBookingData.getAdddress())) {
                if (CurrentLocationDetails.getCurrentLocation() != null) {
                    if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
                        // The request carries passengerId, appType "0", pLatLng as "lat,lng" (for
                        // example "12.5,77.25"), fromZipcode when known, and the pickup address as
                        // "from". The reply goes to onRequestComplete on mBookRideFragment.
                        Map<String, String> postParamMap = new HashMap<String, String>();
                        postParamMap.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
                        postParamMap.put("appType", "0");
                        if (CurrentLocationDetails.getCurrentLocation() != null) {
                            postParamMap.put("pLatLng", CurrentLocationDetails.getCurrentLocation().getLatitude() + "," + CurrentLocationDetails.getCurrentLocation().getLongitude());
                        }
                        if (CurrentLocationDetails.getCurrentZipCode() != null) {
                            postParamMap.put("fromZipcode", CurrentLocationDetails.getCurrentZipCode());
                        }
                        postParamMap.put("from", InstaRideBookingData.getAdddress());
                        AsterRideUtils.executeRequest(AsterRideConstant.URL.GET_AVAILABLE_VEHICLE.getURL(), postParamMap, mBookRideFragment);
                    } else {
                        // Without a network connection, the panel closes and the shared network
                        // error message is shown.
                        setVehicleLayout("hide");
                        AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_ERR_MSG, "bradarix");
                    }
                }
            } else {
                // Without a pickup address, the panel is closed before the validation message
                // appears, so the message is not left behind an empty panel.
                setVehicleLayout("hide");
                AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.BOOK_FARE_PICKUP_VALIDATION, "bradarix");
            }
        } else {
            setVehicleLayout("hide");
            ALTLocationClient.showSettingsAlertGPS();
        }
    }

    /*
     * Add vehicle to the vehicle list
     */
    private void addVehicle(JSONArray vehicleArray) {

        // When the panel was never shown, a detached content layout is inflated so that rows still
        // have a parent; such rows are not on screen.
        if (mVehicleContentLayout == null && mVehicleLayout != null) {

            View mVehicleLayoutView = vehicleLayoutInflater.inflate(R.layout.vehicle_selection_option_layout, mVehicleLayout, false);
            if (mVehicleLayoutView != null) {
                mVehicleContentLayout = (LinearLayout) mVehicleLayoutView.findViewById(R.id.vehicle_layout_content);
            }
        }

        VehicleDataHandler mVehicleDataHandler = new VehicleDataHandler(ALTCommonUtils.currentActivity);
        if (mVehicleContentLayout != null && mVehicleDataHandler != null) {
            mVehicleDataHandler.open();

            // Shadows the field of the same name; it holds only the rows for this panel.
            ArrayList<VehicleData> mVehicleList = new ArrayList<VehicleData>();

            // An empty or null array means the server gave no list, so stored vehicles whose mode
            // is "0" or "2" are shown instead.
            if (vehicleArray == null || vehicleArray.length() <= 0) {
                ArrayList<VehicleData> tempVehicleList = mVehicleDataHandler.getAllComments();

                for (VehicleData vehicle : tempVehicleList) {
                    if (vehicle.getMode().equals("0") ||
                            vehicle.getMode().equals("2")) {
                        mVehicleList.add(vehicle);
                    }
                }

            } else {

                // Each server entry is a name looked up in the local store; names the store does
                // not know are skipped, and rows follow the server's order.
                for (int i = 0; i < vehicleArray.length(); i++) {

                    VehicleData vehicle = mVehicleDataHandler.findVehicle(vehicleArray.optString(i));
                    if (vehicle != null) {
                        mVehicleList.add(vehicle);
                    }
                }
            }

            if (mVehicleList != null && mVehicleList.size() > 0) {
                for (final VehicleData vehicle : mVehicleList) {

                    final View mVehicleContentLayoutView = vehicleLayoutInflater.inflate(R.layout.vehicle_row, mVehicleContentLayout, false);

                    final ImageView mVehicleImage = (ImageView) mVehicleContentLayoutView.findViewById(R.id.vehicle_row_image);
                    final TextView mVehicleName = (TextView) mVehicleContentLayoutView.findViewById(R.id.vehicle_row_name);

                    HandleViewsUtils.TextView_SetText(mVehicleName, vehicle.getName());
                    final ImageView mMarkerImage = (ImageView) mVehicleContentLayoutView.findViewById(R.id.vehicle_row_selection_icon);

                    // The row for the tentative choice is drawn as selected, with its marker
                    // visible, its active image and green text, and it is remembered in
                    // mVehicleView so a later tap can undo it.
                    if (mChoosedVehicle != null && mChoosedVehicle.getType().equalsIgnoreCase(vehicle.getType())) {

                        mMarkerImage.setVisibility(View.VISIBLE);
                        AsterRideUtils.setBitmapImage(mVehicleImage, vehicle.getActiveImage());
                        if (mVehicleName != null) {
                            mVehicleName.setTextColor(Color.parseColor("#7BC143"));
                        }
                        mVehicleView = mVehicleContentLayoutView;
                    } else {
                        AsterRideUtils.setBitmapImage(mVehicleImage, vehicle.getSelectionImage());
                        mMarkerImage.setVisibility(View.GONE);
                    }
                    // The message line is shown only for vehicles that carry a non-empty message.
                    if (vehicle.getMessage() != null && !"".equals(vehicle.getMessage())) {
                        TextView mMessageView = (TextView) mVehicleContentLayoutView.findViewById(R.id.vehicle_row_message);

                        if (mMessageView != null) {
                            mMessageView.setVisibility(View.VISIBLE);
                            HandleViewsUtils.TextView_SetText(mMessageView, vehicle.getMessage());
                        }
                    }
                    // A tap commits the row's vehicle at once, updating both the tab and the
                    // booking data, and then closes the panel.
                    mVehicleContentLayoutView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Book_Ride", "vehicle selected", "Book_Ride");
                            if (mMarkerImage != null) {
                                mMarkerImage.setVisibility(View.VISIBLE);
                            }

                            // The previous row gets back its normal colour and mChoosedVehicle's
                            // selection image. This must happen before mChoosedVehicle is
                            // reassigned below, because until then it still names the vehicle of
                            // that previous row.
                            if (mVehicleView != null && mVehicleView != mVehicleContentLayoutView) {
                                ImageView mLastSelectedMarkerImage = (ImageView) mVehicleView.findViewById(R.id.vehicle_row_selection_icon);
                                ImageView mLastVehicleImage = (ImageView) mVehicleView.findViewById(R.id.vehicle_row_image);
                                TextView mLastVehicleName = (TextView) mVehicleView.findViewById(R.id.vehicle_row_name);
                                if (mLastVehicleName != null) {
                                    mLastVehicleName.setTextColor(getResources().getColor(R.color.profile_text_color));
                                }
                                if (mLastVehicleImage != null && mChoosedVehicle != null) {
                                    AsterRideUtils.setBitmapImage(mLastVehicleImage, mChoosedVehicle.getSelectionImage());
                                }
                                if (mLastSelectedMarkerImage != null) {
                                    mLastSelectedMarkerImage.setVisibility(View.GONE);
                                }
                            }

                            mVehicleView = mVehicleContentLayoutView;
                            mChoosedVehicle = vehicle;
                            AsterRideUtils.setBitmapImage(mVehicleImage, vehicle.getActiveImage());
                            if (mVehicleName != null) {
                                mVehicleName.setTextColor(Color.parseColor("#7BC143"));
                            }
                            // Committing here means a later background tap, which resets
                            // mChoosedVehicle to mSelectedVehicle, keeps this choice.
                            mSelectedVehicle = mChoosedVehicle;
                            if (mSelectedVehicle != null) {
                                InstaRideBookingData.setVehicleType(mSelectedVehicle.getType());

                                AsterRideUtils.setBitmapImage(mSelectedVehicleImage, mSelectedVehicle.getTabImage());
                                if (mSelectedVehicle.getName().equalsIgnoreCase("Wheelchair Accessible Vehicle")) {
                                    HandleViewsUtils.TextView_SetText(mSelectedVehicleNameTextView, "WAV");
                                } else {
                                    HandleViewsUtils.TextView_SetText(mSelectedVehicleNameTextView,
                                            mSelectedVehicle.getName());
                                }

                            }
                            setVehicleLayout("hide");
                        }
                    });
                    mVehicleContentLayout.addView(mVehicleContentLayoutView);
                }
            }
        }
        // The loading indicator is hidden once the rows are built; when no panel was inflated, a
        // detached copy is made so the call has a target.
        if (mProgressLayout == null) {

            View mVehicleLayoutView = vehicleLayoutInflater.inflate(R.layout.vehicle_selection_option_layout, mVehicleLayout, false);
            if (mVehicleLayoutView != null) {
                mProgressLayout = (LinearLayout) mVehicleLayoutView.findViewById(R.id.vehicle_selection_loading_layout);
            }
        }
        if (mProgressLayout != null) {
            mProgressLayout.setVisibility(View.GONE);
        }
    }

    /*
     * Set the map camera position based on the address changed
     */
    private void setMapCameraPosition() {
        // Does nothing until both a booking location and the map exist. Otherwise it clears the
        // map, animates to zoom 16 over 1000 ms and then re-centres over 500 ms.
        Location location = InstaRideBookingData.getLocation();
        if (location != null) {
            if (mMap != null) {
                mMap.clear();
                final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16), 1000, new GoogleMap.CancelableCallback() {

                    @Override
                    public void onFinish() {
                        // Converting the point to screen coordinates and back gives the same place
                        // up to pixel rounding, so the follow-up animation is only a small
                        // re-centre.
                        Projection projection = mMap.getProjection();
                        Point point = projection.toScreenLocation(latLng);
                        LatLng offsetPosition = projection.fromScreenLocation(point);
                        mMap.animateCamera(CameraUpdateFactory.newLatLng(offsetPosition), 500, null);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The GPS button re-seeds the pickup from the device location through the same path as
            // the first load.
            case R.id.book_ride_gps_image:
                FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Book_Ride", "Gps refress button pressed","Book_Ride");
                setCurrentLocation();
                break;

            case R.id.home_screen_action_bar_pickup_content_layout:
                FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Book_Ride", "Choose pickup option pressed","Book_Ride");
                // Opens the search screen for choosing a pickup, with the same third argument, 7,
                // as the favourite action.
                AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
                        ScreenForwordUtils.SearchScreen(mScreenName, "instaRIDE", "pickup"),
                        7);

                break;
            case R.id.book_ride_ride_now_button:
                FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Book_Ride", "Ride now button pressed","Book_Ride");
                // Ride-now needs GPS plus a non-empty address and vehicle type; without GPS, a
                // location connection is started with true instead of forwarding.
                if (ALTLocationClient.isGPSConnected()) {
                    if (InstaRideBookingData.getAdddress() == null || "".equals(InstaRideBookingData.getAdddress())
                            || InstaRideBookingData.getVehicleType() == null || "".equals(InstaRideBookingData.getVehicleType())) {
                        AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, "Please provide valid address and vehicle", "bradarix");
                    } else {
                        AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.InstaRidePrestartScreen(mScreenName, InstaRideBookingData.getVehicleType()), 1);
                    }
                } else {
                    ALTLocationClient mLocationClient = ALTLocationClient.getInstance(ALTCommonUtils.currentActivity);
                    if (mLocationClient != null) {
                        mLocationClient.startConnect(ALTCommonUtils.currentActivity, true);
                    }
                }
                break;

            case R.id.book_ride_ride_later_button:
                FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Book_Ride", "Ride later button pressed","Book_Ride");
                // Ride-later copies every pickup field into AdvanceBookingData. It also clears the
                // coupon, destination, airline, fare and airport values, so the advance-booking
                // screen starts from this pickup with no leftover trip details.
                AdvanceBookingData.setPickupPlace(InstaRideBookingData.getAdddress());
                AdvanceBookingData.setPickupCity(InstaRideBookingData.getCity());
                AdvanceBookingData.setPickupState(InstaRideBookingData.getState());
                AdvanceBookingData.setPickUpZipcode(InstaRideBookingData.getZipcode());
                AdvanceBookingData.setPickUplocation(InstaRideBookingData.getLocation());
                AdvanceBookingData.setCheckVehicle(true);
                CouponCodeData.clearCoupon();
                AdvanceBookingData.setDestinationPlace("");
                AdvanceBookingData.clearAirlineData();
                AdvanceBookingData.clearFareDeatils();
                AdvanceBookingData.setCheckAirport(false);


                AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
                        ScreenForwordUtils.advanceBookingScreenForword(mScreenName),
                        1);
                break;


            case R.id.book_ride_save_favourite:
                FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Book_Ride", "save favorite button pressed","Book_Ride");
                // A favourite needs both a non-empty address and a location, since it is saved
                // with latitude, longitude and address.
                if (InstaRideBookingData.getAdddress() != null && !"".equals(InstaRideBookingData.getAdddress()) && InstaRideBookingData.getLocation() != null) {
                    AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.favouriteScreen(mScreenName, InstaRideBookingData.getLocation().getLatitude(), InstaRideBookingData.getLocation().getLongitude(), InstaRideBookingData.getAdddress()), 7);
                } else {
                    AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, "Please choose the valid address", "bradarix");
                }
                break;
            case R.id.book_ride_vehicle:
                FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Book_Ride", "show vehicle option button pressed","Book_Ride");
                setVehicleLayout("show");
                break;
            case R.id.book_ride_vehiclelayout_trans:
                FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Book_Ride", "hide vehicle option pressed","Book_Ride");
                // Tapping the background throws away the tentative choice by resetting it to the
                // committed one before closing.
                mChoosedVehicle = mSelectedVehicle;
                setVehicleLayout("hide");
                break;

            case R.id.map_marker_image:
                // The marker tap runs the same checks and forwarding as the ride-now button.
                FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Book_Ride", "Map marker pressed","Book_Ride");
                if (ALTLocationClient.isGPSConnected()) {
                    if (InstaRideBookingData.getAdddress() == null || "".equals(InstaRideBookingData.getAdddress())
                            || InstaRideBookingData.getVehicleType() == null || "".equals(InstaRideBookingData.getVehicleType())) {
                        AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, "Please provide valid address and vehicle", "bradarix");
                    } else {
                        AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.InstaRidePrestartScreen(mScreenName, InstaRideBookingData.getVehicleType()), 1);
                    }
                } else {
                    ALTLocationClient mLocationClient = ALTLocationClient.getInstance(ALTCommonUtils.currentActivity);
                    if (mLocationClient != null) {
                        mLocationClient.startConnect(ALTCommonUtils.currentActivity, true);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Acts on the most recent instance: if its panel is open, it closes the panel and returns
     * true; otherwise, or with no instance, it returns false.
     */
    public static boolean isVehicleViewOpen() {
        if (mBookRideFragment != null) {
            if (mBookRideFragment.isVehicleShowing) {
                mBookRideFragment.setVehicleLayout("hide");
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /*
     * Process vehicle list response
     */
    private void processGetAvailableVehicleResponse(JSONObject jsonObj) {
        // A status of "1" with a non-empty vehicleTypes array shows those types; any other outcome
        // passes an empty array, which makes addVehicle fall back to the local list.
        if (jsonObj.optString("status").equalsIgnoreCase("1")) {
            JSONArray mVehicleArray = jsonObj.optJSONObject("data").optJSONArray("vehicleTypes");
            if (mVehicleArray != null && mVehicleArray.length() > 0) {
                addVehicle(mVehicleArray);
            } else {
                addVehicle(new JSONArray());
            }
        } else {
            addVehicle(new JSONArray());
        }
    }

    @Override
    public void onRequestComplete(String result, boolean googleRequest) {
        // A reply that cannot be parsed is ignored. Status "-1" shows the logout dialog and "-2" a
        // message dialog, both with data.message, and neither builds rows. Everything else is
        // treated as a vehicle list.
        JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
        if (jsonObj != null) {
            if (jsonObj.optString("status").equalsIgnoreCase("-1")) {
                AsterRideUtils.showLogoutDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), false);
            } else if (jsonObj.optString("status").equalsIgnoreCase("-2")) {
                AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), "");
            } else {
                processGetAvailableVehicleResponse(jsonObj);
            }
        }
    }

    @Override
    public void onRequestFailure(String exception) {
        // A failed request still fills the panel, using the local fallback list, and hides the
        // loading indicator.
        addVehicle(new JSONArray());

    }

}

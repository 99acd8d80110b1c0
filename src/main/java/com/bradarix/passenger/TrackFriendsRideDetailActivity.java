/*
 * Shows the details of another passenger's ride, built from a JSON string in the launching
 * intent's extras, and lets the user track or contact that ride's driver or go back home. onCreate
 * parses the "rideObj" extra into mRideObj and cuts "passengerName" down to its first word for the
 * title. initializeContent then fills the booking, route, vehicle, static map, driver and fare
 * views from mRideObj, and hides each section whose key field is empty. processBillingList
 * rebuilds the fare rows. The activity registers itself as ALTCommonUtils.currentActivity in both
 * onCreate and onResume, and an extra page name can open one follow-up dialog after the content is
 * built.
 */
package com.bradarix.passenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDeviceUtils;
import com.draronor.altlib.ALTJSONParser;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.database.VehicleData;
import com.bradarix.passenger.database.VehicleDataHandler;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.CommonServerUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener only for the header back image; the track and call buttons get
 * anonymous listeners created in initializeContent.
 */
public class TrackFriendsRideDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Set to this in onCreate and onResume, and used as the Context and listener in helper calls,
     * including inside the anonymous click listeners.
     */
    private TrackFriendsRideDetailActivity mTrackFriendsRideDetailActivity = null;
    /**
     * Passed to ScreenForwordUtils whenever this screen forwards elsewhere, both for driver
     * tracking and for the home navigation on back.
     */
    private final String mScreenName = "TrackFriendsRideDetails";
    /**
     * Starts as an empty object, so when no usable "rideObj" extra arrives, every optString lookup
     * in initializeContent yields "" and the optional sections are hidden.
     */
    private JSONObject mRideObj = new JSONObject();
    /**
     * Created lazily on the first processBillingList call and reused after that.
     */
    private LayoutInflater mLayoutInflater = null;
    /**
     * Fare container, looked up once by processBillingList and cached for later calls.
     */
    private LinearLayout mSearchContentLayout = null;

    /**
     * This method will triggers once the activity comes to create the view and memory allocation during initialization
     * Initial stage
     */

    @SuppressLint("DefaultLocale")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mTrackFriendsRideDetailActivity = this;
        // The click handlers later pass this shared field to FireBaseConfig.sendEvent, so it has
        // to point at this screen from the start.
        ALTCommonUtils.currentActivity = mTrackFriendsRideDetailActivity;
        AsterRideUtils.changeStatusBarColor(mTrackFriendsRideDetailActivity, getResources().getColor(R.color.action_bar_color));
        // Receives the raw extras before the null check below; the same extras are read again as
        // mBundle.
        CommonServerUtils.pushHandling(getIntent().getExtras());
        setContentView(R.layout.track_friends_ride_details_activity);
        FireBaseConfig.initializeScreenTracker("Track_Friends_Ride_Details", mTrackFriendsRideDetailActivity);
        Bundle mBundle = getIntent().getExtras();
        String mPassengerName = null;
        if (mBundle != null) {
            // An empty default means a missing key leaves mRideObj as the initial empty object.
            String mRideStr = "";
            if (mBundle.containsKey("rideObj")) {
                mRideStr = mBundle.getString("rideObj");
            }
            if (mBundle.containsKey("passengerName")) {
                mPassengerName = mBundle.getString("passengerName");
            }

            // A key present with a null value and an empty string both skip parsing.
            if (mRideStr != null && !"".equals(mRideStr)) {
                mRideObj = ALTJSONParser.getJSONFromString(mRideStr);
            }
        }

        if (mPassengerName != null) {
            // Only the first word goes into the title. For example, "ann marie" becomes "TRACK
            // ANN'S RIDE". toUpperCase uses the default locale, which is why the DefaultLocale
            // lint warning is suppressed.
            String[] mPassengerNameSplit = mPassengerName.split(" ");

            // For a name made only of spaces, split returns an empty array, so the check fails and
            // the original string is kept as the title name.
            if (mPassengerNameSplit != null && mPassengerNameSplit.length > 0) {
                mPassengerName = mPassengerNameSplit[0];
            }
            TextView mTitleTextView = (TextView) findViewById(R.id.track_friends_ride_detail_title);
            HandleViewsUtils.TextView_SetText(mTitleTextView, "TRACK " + mPassengerName.toUpperCase() + "'S RIDE");
        }
        // Runs before any of the dialogs below are opened.
        initializeContent();
        if (mBundle != null) {
            // The page name selects at most one of three dialogs. A missing key gives null,
            // equalsIgnoreCase then returns false, and no dialog opens.
            if ("driverTips".equalsIgnoreCase(mBundle.getString(AsterRideConstant.pageName))) {
                ScreenForwordUtils.DriverTipDialog(mBundle);
            } else if ("safetyAlert".equalsIgnoreCase(mBundle.getString(AsterRideConstant.pageName))) {
                ScreenForwordUtils.SafetyAlertDialog(mBundle);
            } else if ("reachedSafetyAlert".equalsIgnoreCase(mBundle.getString(AsterRideConstant.pageName))) {
                ScreenForwordUtils.ReachedSafelyDialog(mBundle);

            }
        }

    }

    /**
     * This method will triggers once the activity comes to create the view and memory allocation during initialization
     * Start stage, after create
     */

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * This method will triggers once the activity/application is minimised
     * Minimised state
     */

    @Override
    protected void onStop() {

        super.onStop();
    }

    /**
     * This method will triggers on resume of the app once the activity is in minimised state
     */

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers whenever the screen returns to the foreground, so the shared
        // current-activity field refers to this screen again.
        mTrackFriendsRideDetailActivity = this;
        ALTCommonUtils.currentActivity = mTrackFriendsRideDetailActivity;
    }

    /**
     * This method is used for initialize the view and references of the widgets and set initial data if required
     */

    private void initializeContent() {
        // The back image is routed to this class's onClick.
        ImageView mBackImg = (ImageView) findViewById(R.id.track_friends_ride_detail_header_back_img);
        if (mBackImg != null) {
            mBackImg.setOnClickListener(mTrackFriendsRideDetailActivity);
        }

        // Skips all content filling if the parser produced null.
        if (mRideObj != null) {
            TextView mBookingId = (TextView) findViewById(R.id.track_friends_ride_details_booking_id_value);
            HandleViewsUtils.TextView_SetText(mBookingId, mRideObj.optString("bookingRefId"));

            TextView mPickup = (TextView) findViewById(R.id.track_friends_ride_details_pickup_value);
            HandleViewsUtils.TextView_SetText(mPickup, mRideObj.optString("pickup"));

            // optString returns "" for an absent key, so a missing or empty destination hides both
            // the destination row and its divider line.
            if (!mRideObj.optString("destination").equals("")) {
                TextView mDestination = (TextView) findViewById(R.id.track_friends_ride_details_destination_value);
                HandleViewsUtils.TextView_SetText(mDestination, mRideObj.optString("destination"));
            } else {
                LinearLayout mDestinaltionLayout = (LinearLayout) findViewById(R.id.track_friends_ride_details_destination_layout);
                if (mDestinaltionLayout != null) {
                    mDestinaltionLayout.setVisibility(View.GONE);
                }
                View mDestinationLine = findViewById(R.id.track_friends_ride_details_destination_view);
                mDestinationLine.setVisibility(View.GONE);
            }

            TextView mVehicleName = (TextView) findViewById(R.id.track_friends_ride_details_vehicle_name_value);
            HandleViewsUtils.TextView_SetText(mVehicleName, mRideObj.optString("vehicleName"));
            // The database is opened for a single lookup by "vehicleType" and closed right away.
            // The result is used again later for the mask image in the registration section.
            VehicleDataHandler vehicleDataHandler = new VehicleDataHandler(mTrackFriendsRideDetailActivity);
            vehicleDataHandler.open();
            VehicleData mVehicleData = vehicleDataHandler.findVehicle(mRideObj.optString("vehicleType"));
            vehicleDataHandler.close();


            // If no vehicle matches, the vehicle image stays as the layout defines it.
            if (mVehicleData != null) {
                ImageView mVehicleImage = (ImageView) findViewById(R.id.track_friends_ride_details_vehicle_image);
                AsterRideUtils.setBitmapImage(mVehicleImage, mVehicleData.getNormalImage());
            }
            // Builds a query such as
            // base?bookingRefId=AB12&checkInfoTable=true&imageSize=1080x640&mapZoom=Z. The height
            // is a third of the screen height under integer division, so 1920 gives 640.
            StringBuilder mapImageURlBuilder = new StringBuilder(AsterRideConstant.URL.RIDE_DETAILS_MAP.getURL());
            mapImageURlBuilder.append("?");
            mapImageURlBuilder.append("bookingRefId=").append(mRideObj.optString("bookingRefId")).append("&");
            // checkInfoTable is "true" only for status pending or accepted, compared
            // case-insensitively. Any other status, including a missing one, gives "false".
            if (mRideObj.optString("status").equalsIgnoreCase("pending") ||
                    mRideObj.optString("status").equalsIgnoreCase("accepted")) {
                mapImageURlBuilder.append("checkInfoTable=").append("true");
            } else {
                mapImageURlBuilder.append("checkInfoTable=").append("false");
            }

            Point mScreenSizePoints = ALTDeviceUtils.getScreenSize(mTrackFriendsRideDetailActivity);
            // When the screen size is unavailable, the imageSize parameter is left out entirely
            // rather than sent empty.
            if (mScreenSizePoints != null) {
                int width = mScreenSizePoints.x;
                int height = mScreenSizePoints.y / 3;
                mapImageURlBuilder.append("&").append("imageSize=").append(width + "x" + height);
            }
            mapImageURlBuilder.append("&").append("mapZoom=").append(String.valueOf(AsterRideConstant.STATIC_MAP_IMAGE_ZOOM_SIZE));

            ImageView mMapImage = (ImageView) findViewById(R.id.track_friends_ride_details_map_image);
            AsterRideUtils.setBitmapImage(mMapImage, mapImageURlBuilder.toString());

            // The driver section depends only on driverName. When it is empty, the whole driver
            // layout is hidden and neither the track nor the call listener is attached.
            if (!mRideObj.optString("driverName").equals("")) {
                TextView mDriverName = (TextView) findViewById(R.id.track_friends_ride_detail_drivername_text);
                HandleViewsUtils.TextView_SetText(mDriverName, mRideObj.optString("driverName"));
                TextView mTrackDriverButton = (TextView) findViewById(R.id.track_friendsride_details_track_button);
                if (mTrackDriverButton != null) {
                    mTrackDriverButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Track_Friends_Ride_Details", "Show in map(Marker image) option clicked", "Track_Friends_Ride_Details");
                            // Hands both the booking reference and the full ride object to the
                            // tracking screen.
                            AsterRideUtils.screenForword(mTrackFriendsRideDetailActivity, ScreenForwordUtils.TrackDriver(mScreenName, mRideObj.optString("bookingRefId"), mRideObj), 7);
                        }
                    });
                }

                ImageView mCallDriverimage = (ImageView) findViewById(R.id.track_friends_ride_detail_call_driver);
                if (mCallDriverimage != null) {
                    final String mobileNo = mRideObj.optString("driverMobile");
                    // An empty driverMobile hides the call icon instead of wiring a dialog that
                    // would have no number to show.
                    if (mobileNo != null && !"".equals(mobileNo)) {
                        mCallDriverimage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Track_Friends_Ride_Details", "Call Driver(phone image) option clicked", "Track_Friends_Ride_Details");
                                // The dialog text is the shared prefix constant followed directly
                                // by the number.
                                AsterRideUtils.showMobileNoDialog(mTrackFriendsRideDetailActivity, ALTConstants.MOBILE_NO_OPTIONS_MESSAGE + mobileNo, mobileNo, "Call/Text Driver");
                            }
                        });
                    } else {
                        mCallDriverimage.setVisibility(View.GONE);
                    }
                }

                ImageView mDriverImageImage = (ImageView) findViewById(R.id.track_friends_ride_detail_driver_profile_image);
                AsterRideUtils.setBitmapImage(mDriverImageImage, mRideObj.optString("driverImageUrl"));
            } else {
                RelativeLayout mDriverDetailsLayout = (RelativeLayout) findViewById(R.id.track_friends_ride_detail_driver_layout);
                if (mDriverDetailsLayout != null) {
                    mDriverDetailsLayout.setVisibility(View.GONE);
                }
            }


            // The registration block depends only on driverVehicleRegNo. When it is empty, both
            // the info layout and its divider view are hidden, even if make, model or colour are
            // present.
            if (!mRideObj.optString("driverVehicleRegNo").equals("")) {
                TextView mVehicleRegId = (TextView) findViewById(R.id.track_friends_ride_detail_vehicle_no_txt);
                HandleViewsUtils.TextView_SetText(mVehicleRegId, mRideObj.optString("driverVehicleRegNo"));

                ImageView mVehicleColorImage = (ImageView) findViewById(R.id.track_friends_ride_detail_vehicle_color_img);
                if (mVehicleColorImage != null) {
                    // The mask image appears only when the vehicleType lookup above found a
                    // matching row.
                    if (mVehicleData != null) {
                        AsterRideUtils.setBitmapImage(mVehicleColorImage, mVehicleData.getMaskImage());
                    }
                    // Only values starting with "#" are handed to Color.parseColor. Other colour
                    // strings, and a malformed hex string after "#" such as "#abc", leave the
                    // background unchanged.
                    if (mRideObj.optString("driverVehicleColor").startsWith("#")) {
                        try {
                            mVehicleColorImage.setBackgroundColor(Color.parseColor(mRideObj.optString("driverVehicleColor")));
                        } catch (IllegalArgumentException e) {
                        }
                    }
                }

                TextView mMakeCarYearTextView = (TextView) findViewById(R.id.track_friends_ride_detail_make_car_year_textview);
                // The parts are joined with single spaces, so a missing part leaves its spaces
                // behind. For example, year "2019", no make and model "X" gives "2019  X".
                HandleViewsUtils.TextView_SetText(mMakeCarYearTextView, mRideObj.optString("driverVehicleYear") + " " + mRideObj.optString("driverVehicleMake") + " " + mRideObj.optString("driverVehicleModel"));

                TextView mVehicleLicencePlateLabel = (TextView) findViewById(R.id.track_friends_ride_detail_vehicle_no_label);
                HandleViewsUtils.TextView_SetText(mVehicleLicencePlateLabel, mRideObj.optString("driverVehicleRegLabel"));

            } else {
                LinearLayout mDriverDetailsLayout = (LinearLayout) findViewById(R.id.track_friends_ride_detail_reg_vehicle_info_layout);
                if (mDriverDetailsLayout != null) {
                    mDriverDetailsLayout.setVisibility(View.GONE);
                }
                View mVehicleInfoDetailsView = findViewById(R.id.track_friends_ride_detail_vehicle_info_detail_view);
                mVehicleInfoDetailsView.setVisibility(View.GONE);
            }

            // itemizedBill takes precedence over fare. If the key holds something other than an
            // array, optJSONArray returns null and processBillingList clears the fare rows without
            // adding any.
            if (mRideObj.has("itemizedBill")) {
                processBillingList(mRideObj.optJSONArray("itemizedBill"));
            } else {
                try {
                    // With neither itemizedBill nor fare present, processBillingList is never
                    // called and the fare layout keeps its inflated contents.
                    if (mRideObj.has("fare")) {
                        JSONArray billingArray = new JSONArray();
                        JSONObject billingObj = new JSONObject();
                        // A cancelled ride shows "Fare"; every other status shows the estimate
                        // label, stored with its leading space.
                        if (mRideObj.optString("status").equalsIgnoreCase("cancelled")) {
                            billingObj.put("labelName", "Fare");
                        } else {
                            billingObj.put("labelName", " Estimated Fare");
                        }
                        billingObj.put("labelValue", mRideObj.optString("fare"));
                        billingArray.put(billingObj);
                        processBillingList(billingArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Replaces every fare row with one inflated row per array entry, showing labelName and
     * labelValue. Existing rows are removed before the array is checked, so a null array leaves
     * the list empty. Repeated calls reuse the cached container and inflater.
     */
    private void processBillingList(JSONArray billingArray) {
        if (mSearchContentLayout == null) {
            mSearchContentLayout = (LinearLayout) findViewById(R.id.track_friends_ride_detail_fare_details_layout);
        }
        if (mSearchContentLayout != null) {
            mSearchContentLayout.removeAllViews();
        }
        if (mLayoutInflater == null) {
            mLayoutInflater = (LayoutInflater) mTrackFriendsRideDetailActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (mSearchContentLayout != null && billingArray != null) {
            for (int i = 0; i < billingArray.length(); i++) {
                // Passing false returns the row itself, with layout parameters taken from the
                // parent, so the explicit addView below attaches it exactly once.
                View mSearchcontentRowView = mLayoutInflater.inflate(R.layout.ride_details_billing_layout, mSearchContentLayout, false);
                JSONObject billingObj = billingArray.optJSONObject(i);
                TextView mName = (TextView) mSearchcontentRowView.findViewById(R.id.ride_detail_billing_name);
                TextView mValue = (TextView) mSearchcontentRowView.findViewById(R.id.ride_detail_billing_value);
                HandleViewsUtils.TextView_SetText(mName, billingObj.optString("labelName"));
                HandleViewsUtils.TextView_SetText(mValue, billingObj.optString("labelValue"));

                mSearchContentLayout.addView(mSearchcontentRowView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the header back image is handled here; any other view falls through to default.
        switch (v.getId()) {
            case R.id.track_friends_ride_detail_header_back_img: {
                FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Track_Friends_Ride_Details", "Back button clicked", "Track_Friends_Ride_Details");
                // Goes through onBackPressed, so the header button and the system back key both
                // use the same home navigation.
                onBackPressed();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default finish does not run here. Leaving this screen is
        // handed to AsterRideUtils.screenForword with the home-screen intent built for the
        // track-friend-ride menu entry.
        AsterRideUtils.screenForword(mTrackFriendsRideDetailActivity, ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_TRACK_FRIEND_RIDE), 1);
    }
}

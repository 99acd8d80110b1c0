/*
 * Shows a sliding panel with the driver and vehicle details of an advance booking that a driver
 * has accepted. The constructor first checks the passenger and booking. It then clears any panel
 * already in the activity's driver_details_layout container. After 300 ms it either builds the
 * view from ride data cached in AdvanceBookingDriverAcceptedRideDetails or fetches ride status
 * from the server. The server response comes back through the DriverDataRequestListener callbacks,
 * which store the data and build the view. Within the panel, click listeners expand and collapse a
 * details section through contentRideDetailsView. A static reference to the last accepted instance
 * lets the static stopAnimation slide out and empty the container from anywhere.
 */
package com.bradarix.passenger.trackride;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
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
import com.bradarix.passenger.R;
import com.bradarix.passenger.data.AdvanceBookingDriverAcceptedRideDetails;
import com.bradarix.passenger.database.VehicleData;
import com.bradarix.passenger.database.VehicleDataHandler;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.customview.VerticalViewPager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Class to handle DriverDetails Layout For Advance Booking Accepted Ride
 *
 */
public class AdvanceBookingDriverDetailsLayoutUtils implements DriverDataRequestListener {

    //Fragment Manager
    private FragmentManager mSupportedFragment;

    //Context
    private Activity mContext;

    //RelativeLayout
    private RelativeLayout mSearchContentLayout;

    /**
     * Set only by a constructor call that passes its checks, so a newer accepted instance replaces
     * the one that stopAnimation works on.
     */
    private static AdvanceBookingDriverDetailsLayoutUtils mDriverDetailsLayoutUtils;

    //RideDetails JsonObject
    private JSONObject mDriverDetailsObj;

    //Linear Layout
    private LinearLayout mRideDetailsLayout;

    /**
     * Both are looked up in the inflated row each time initializeView runs; the message is always
     * shown, and the pager is hidden when a fragment manager was given.
     */
    private TextView mPleaseWaitTextView;
    private VerticalViewPager mSlidePager;

    //View
    private View mSearchcontentRowView;

    /**
     * Comes from the constructor's isShowDetails; when false, tapping the driver content area does
     * nothing, though the close buttons still work.
     */
    private boolean showDetails = true;

    /**
     * Overlay that fades in while the details section is open; tapping it collapses the section.
     */
    private ImageView mTopTransView;

    /**
     * Becomes true as soon as the expand animation starts, but false only after the collapse delay
     * ends, so it is still true while the section is sliding away.
     */
    private boolean isDetailsShowing;

    /**
     * Close button inside the expanded details section; it always collapses the section.
     */
    private ImageView mDetailsCloseButton;

    /**
     * Outer close button: it collapses the details if they are open, otherwise it removes the
     * whole panel. It is hidden while the details are open.
     */
    private ImageView mCloseButton;

    /**
     * Constructor to initialize AdvanceBookingDriverDetailsLayoutUtils
     */
    public AdvanceBookingDriverDetailsLayoutUtils(final Activity mContext,
                                                  final FragmentManager mSupportedFragment,
                                                  final String bookingRefId,
                                                  final String passengerEmail,
                                                  boolean isShowDetails) {

        // The object does anything only with a non-null activity, a stored email equal to
        // passengerEmail ignoring case, and a non-empty booking id; otherwise every field keeps
        // its default and no panel appears.
        if (mContext != null && AsterRideUtils.getEmail(mContext).equalsIgnoreCase(passengerEmail) && bookingRefId != null && !"".equals(bookingRefId)) {

            // Registered before stopAnimation so that call works on this instance: its container
            // is still null, so it is looked up from the activity and any panel left by an earlier
            // instance is cleared.
            mDriverDetailsLayoutUtils = this;
            this.mContext = mContext;
            this.mSupportedFragment = mSupportedFragment;
            showDetails = isShowDetails;

            // The old contents are removed after 50 ms, well before the 300 ms task below rebuilds
            // the container.
            stopAnimation();
            Timer timer = new Timer();
            // Timer tasks run on a background thread, so view work is posted to the UI thread; if
            // no activity is current when the delay ends, nothing is shown or requested.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (ALTCommonUtils.currentActivity != null) {
                        ALTCommonUtils.currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Cache hit: the same booking id with a stored ride object builds
                                // the view with no network call. Otherwise the id must be stored
                                // first, because processRideEstimate reads it back from the shared
                                // holder.
                                if (bookingRefId.equals(AdvanceBookingDriverAcceptedRideDetails.getBookingRefId()) && AdvanceBookingDriverAcceptedRideDetails.getRideObj() != null) {
                                    initializeView();
                                } else {
                                    AdvanceBookingDriverAcceptedRideDetails.setBookingRefId(bookingRefId);
                                    processRideEstimate();
                                }
                            }
                        });
                    }
                }
            }, 300);
        }
    }

    /**
     * Function to stopAnimation
     */
    public static void stopAnimation() {
        // The container is resolved lazily from the activity the first time it is needed.
        if (mDriverDetailsLayoutUtils != null && mDriverDetailsLayoutUtils.mContext != null && mDriverDetailsLayoutUtils.mSearchContentLayout == null) {
            mDriverDetailsLayoutUtils.mSearchContentLayout = (RelativeLayout) mDriverDetailsLayoutUtils.mContext.findViewById(R.id.driver_details_layout);
        }
        // Plays the slide animation on the container, then empties it 50 ms later on the UI
        // thread; the static field is read again at that moment.
        if (mDriverDetailsLayoutUtils != null && mDriverDetailsLayoutUtils.mSearchContentLayout != null) {
            Animation animation = AnimationUtils.loadAnimation(
                    ALTCommonUtils.currentActivity, R.anim.vehicle_slide_bottom_in);
            animation.setStartOffset(0);
            mDriverDetailsLayoutUtils.mSearchContentLayout.startAnimation(animation);

            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (ALTCommonUtils.currentActivity != null) {
                        ALTCommonUtils.currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mDriverDetailsLayoutUtils.mSearchContentLayout != null) {
                                    mDriverDetailsLayoutUtils.mSearchContentLayout.removeAllViews();
                                }
                            }
                        });
                    }
                }
            }, 50);

        }
    }

    /**
     * Fills the expandable section from the stored ride object. optString gives "" for missing
     * keys, so for example year "2019", no make and model "X" show as "2019  X" with two spaces.
     */
    private void initializeDetailsView(View mSearchcontentRowView) {

        if (mSearchcontentRowView != null && AdvanceBookingDriverAcceptedRideDetails.getRideObj() != null) {

            TextView mBookingRefId = (TextView) mSearchcontentRowView
                    .findViewById(R.id.driver_details_driver_details_booking_ref_id);
            TextView mPickUpLocation = (TextView) mSearchcontentRowView
                    .findViewById(R.id.driver_details_driver_details_pickup_location);
            TextView mMakeAndModelTextView = (TextView) mSearchcontentRowView
                    .findViewById(R.id.driver_details_driver_details_make_model);
            TextView mVehicleType = (TextView) mSearchcontentRowView
                    .findViewById(R.id.driver_details_vehicle_name_value);
            TextView mPickupTime = (TextView) mSearchcontentRowView
                    .findViewById(R.id.driver_details_driver_details_pickup_time);
            ImageView mVehicleImage = (ImageView) mSearchcontentRowView.findViewById(R.id.driver_details_vehicle_image);
            ImageView mVehicleColor = (ImageView) mSearchcontentRowView.findViewById(R.id.driver_details_vehicle_color_img);

            HandleViewsUtils.TextView_SetText(mBookingRefId, AdvanceBookingDriverAcceptedRideDetails.getRideObj().optString("bookingRefId"));
            HandleViewsUtils.TextView_SetText(mPickUpLocation, AdvanceBookingDriverAcceptedRideDetails.getRideObj().optString("pickUp"));
            HandleViewsUtils.TextView_SetText(mPickupTime, AdvanceBookingDriverAcceptedRideDetails.getRideObj().optString("pickUpTime"));
            HandleViewsUtils.TextView_SetText(mMakeAndModelTextView, AdvanceBookingDriverAcceptedRideDetails.getRideObj().optString("driverVehicleYear") + " " + AdvanceBookingDriverAcceptedRideDetails.getRideObj().optString("driverVehicleMake") + " " + AdvanceBookingDriverAcceptedRideDetails.getRideObj().optString("driverVehicleModel"));
            HandleViewsUtils.TextView_SetText(mVehicleType, AdvanceBookingDriverAcceptedRideDetails.getRideObj().optString("vehicleName"));

            // Vehicle and colour-mask images come from the local vehicle table, keyed by
            // vehicleType. They are looked up only when that type is non-empty, and the database
            // is closed before the result is used.
            if (!AdvanceBookingDriverAcceptedRideDetails.getRideObj().optString("vehicleType").equals("")) {

                VehicleDataHandler mVehicleDataHandler = new VehicleDataHandler(mContext);
                if (mVehicleDataHandler != null) {
                    mVehicleDataHandler.open();
                    VehicleData mVehicleData = mVehicleDataHandler.findVehicle(AdvanceBookingDriverAcceptedRideDetails.getRideObj().optString("vehicleType"));
                    mVehicleDataHandler.close();
                    AsterRideUtils.setBitmapImage(mVehicleImage, mVehicleData.getNormalImage());
                    AsterRideUtils.setBitmapImage(mVehicleColor, mVehicleData.getMaskImage());

                    // Only values starting with "#" are passed to Color.parseColor; a malformed
                    // hex value after "#", such as "#abc", leaves the background unchanged.
                    if (AdvanceBookingDriverAcceptedRideDetails.getRideObj().optString("driverVehicleColor").startsWith("#")) {
                        try {
                            mVehicleColor.setBackgroundColor(Color.parseColor(AdvanceBookingDriverAcceptedRideDetails.getRideObj().optString("driverVehicleColor")));
                        } catch (IllegalArgumentException e) {
                        }
                    }

                }

            }
        }
    }

    /**
     * Function to Show or Hide Content Details
     */
    private void contentRideDetailsView(String from) {
        // Any value other than "show" (ignoring case) takes the collapse path. Nothing happens
        // without a details layout or a current activity.
        if (mRideDetailsLayout != null && ALTCommonUtils.currentActivity != null) {

            if ("show".equalsIgnoreCase(from)) {
                // Hidden while the details are open and shown again on collapse, so only one close
                // control is visible at a time.
                if (mCloseButton != null) {
                    mCloseButton.setVisibility(View.GONE);
                }
                Animation slideUp = AnimationUtils.loadAnimation(
                        ALTCommonUtils.currentActivity, R.anim.vehicle_slide_bottom_out);
                if (slideUp != null) {
                    slideUp.setStartOffset(0);
                    mRideDetailsLayout.startAnimation(slideUp);

                    // Made visible right after its animation starts, so it slides in rather than
                    // popping in.
                    mRideDetailsLayout.setVisibility(View.VISIBLE);
                    if (mTopTransView != null) {
                        Animation bgtransAnimation = AnimationUtils.loadAnimation(
                                ALTCommonUtils.currentActivity, R.anim.fade_in);
                        if (bgtransAnimation != null) {
                            bgtransAnimation.setStartOffset(0);
                            mTopTransView.startAnimation(bgtransAnimation);
                            mTopTransView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Set only when the slide animation could be loaded; otherwise the section
                    // stays as it was.
                    isDetailsShowing = true;
                }

            } else {

                if (mCloseButton != null) {
                    mCloseButton.setVisibility(View.VISIBLE);
                }

                // Collapse: the slide and fade start now, but the views are hidden only after the
                // delay below, so the animations can play out.
                Animation slideDow = AnimationUtils.loadAnimation(
                        ALTCommonUtils.currentActivity, R.anim.slide_bottom_in);

                if (slideDow != null) {
                    slideDow.setStartOffset(0);
                    mRideDetailsLayout.startAnimation(slideDow);
                    Animation bgToptransAnimation = AnimationUtils.loadAnimation(
                            ALTCommonUtils.currentActivity, R.anim.fade_out);
                    if (bgToptransAnimation != null) {
                        bgToptransAnimation.setStartOffset(0);
                        if (mTopTransView != null) {
                            mTopTransView.startAnimation(bgToptransAnimation);
                        }
                    }

                    if (ALTCommonUtils.currentActivity != null) {

                        // The delay is the config_vehicle_animtime integer resource, read as
                        // milliseconds; the one-shot timer cancels and purges itself once it has
                        // run.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                ALTCommonUtils.currentActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The activity is checked again on the UI thread because
                                        // it may have changed while the timer waited.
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
                        // Fallback with no current activity: the section is hidden at once,
                        // without waiting for the animation.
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
     * Method to initialize View with Driver And Booking Details
     */
    private void initializeView() {

        // Rebuilds the panel: it empties the container, inflates driver_details_layout without
        // attaching it, fills and wires it, then slides it in. The expandable section is filled
        // last, by initializeDetailsView.
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (mContext != null) {
            mSearchContentLayout = (RelativeLayout) mContext
                    .findViewById(R.id.driver_details_layout);
            if (mSearchContentLayout != null) {
                // Emptying first keeps a repeat call, such as one after a server response, from
                // stacking a second row view.
                mSearchContentLayout.removeAllViews();
            }

            if (mSearchContentLayout != null) {

                // Inflated with attachToRoot false so the row is added only at the end, after its
                // content is filled and the slide-in animation has started.
                mSearchcontentRowView = mLayoutInflater.inflate(
                        R.layout.driver_details_layout, mSearchContentLayout,
                        false);

                if (mSearchcontentRowView != null) {

                    mRideDetailsLayout = (LinearLayout) mSearchcontentRowView
                            .findViewById(R.id.driver_details_ride_details_view);


                    LinearLayout mContentLayout = (LinearLayout) mSearchcontentRowView
                            .findViewById(R.id.driver_details_driver_details_layout);

                    // Tapping the driver area toggles the details, using isDetailsShowing to pick
                    // between expanding and collapsing.
                    if (mContentLayout != null && showDetails) {
                        mContentLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                if (isDetailsShowing) {
                                    contentRideDetailsView("hide");
                                } else {
                                    contentRideDetailsView("show");
                                }
                            }
                        });
                    }

                    TextView mDriverName = (TextView) mSearchcontentRowView
                            .findViewById(R.id.driver_details_drivername_text);

                    ImageView mDriverImage = (ImageView) mSearchcontentRowView
                            .findViewById(R.id.driver_details_driver_profile_image);

                    TextView mVehDetailsTextView = (TextView) mSearchcontentRowView
                            .findViewById(R.id.driver_details_driver_text);

                    TextView mVehicleRegNo = (TextView) mSearchcontentRowView
                            .findViewById(R.id.driver_delails_layout_track_driver_veh_no);

                    TextView mTrack_driver_textView = (TextView) mSearchcontentRowView
                            .findViewById(R.id.driver_delails_layout_track_driver);

                    mSlidePager = (VerticalViewPager) mSearchcontentRowView
                            .findViewById(R.id.accepted_ride_view_pager);

                    mPleaseWaitTextView = (TextView) mSearchcontentRowView
                            .findViewById(R.id.driver_details_please_wait_msg);

                    // The track-driver link is always hidden in this panel.
                    if (mTrack_driver_textView != null) {
                        mTrack_driver_textView.setVisibility(View.GONE);
                    }
                    mTopTransView = (ImageView) mSearchcontentRowView.findViewById(R.id.driver_details_top_trans_view);
                    if (mTopTransView != null) {
                        mTopTransView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                contentRideDetailsView("hide");
                            }
                        });
                    }
                    mDetailsCloseButton = (ImageView) mSearchcontentRowView
                            .findViewById(R.id.track_driver_ride_details_close_button);
                    if (mDetailsCloseButton != null) {
                        mDetailsCloseButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                contentRideDetailsView("hide");
                            }
                        });
                    }

                    mCloseButton = (ImageView) mSearchcontentRowView
                            .findViewById(R.id.driver_details_close);

                    if (mCloseButton != null) {
                        mCloseButton.setVisibility(View.VISIBLE);
                        mCloseButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (isDetailsShowing) {
                                    contentRideDetailsView("hide");
                                } else {
                                    stopAnimation();
                                }
                            }
                        });
                    }
                    if (mPleaseWaitTextView != null) {
                        mPleaseWaitTextView.setVisibility(View.VISIBLE);
                        HandleViewsUtils.TextView_SetText(mPleaseWaitTextView, "Your ride is scheduled");
                    }
                    // The pager is hidden only when a fragment manager was given; otherwise it
                    // keeps its layout visibility.
                    if (mSlidePager != null && mSupportedFragment != null) {
                        mSlidePager.setVisibility(View.GONE);
                    }

                    // Without a stored ride object the panel still appears, but shows only the
                    // scheduled message and empty driver fields.
                    if (AdvanceBookingDriverAcceptedRideDetails.getRideObj() != null) {

                        HandleViewsUtils.TextView_SetText(mDriverName, AdvanceBookingDriverAcceptedRideDetails.getRideObj()
                                .optString("driverName"));
                        // The driver photo is loaded only for a non-empty image URL, so the
                        // layout's default image stays otherwise.
                        if (mDriverImage != null && AdvanceBookingDriverAcceptedRideDetails.getRideObj()
                                .optString("driverImageUrl") != null && !""
                                .equals(AdvanceBookingDriverAcceptedRideDetails.getRideObj().optString("driverImageUrl"))) {
                            AsterRideUtils.setBitmapImage(mDriverImage, AdvanceBookingDriverAcceptedRideDetails.getRideObj()
                                    .optString("driverImageUrl"));
                        }

                        // Same year, make and model string as in the details section, but set as
                        // HTML content here.
                        HandleViewsUtils.TextView_SetHTMLContent(mVehDetailsTextView,
                                AdvanceBookingDriverAcceptedRideDetails.getRideObj().optString("driverVehicleYear")
                                        + " " + AdvanceBookingDriverAcceptedRideDetails.getRideObj().optString("driverVehicleMake")
                                        + " " + AdvanceBookingDriverAcceptedRideDetails.getRideObj().optString("driverVehicleModel"));

                        // The registration number goes through ALTConstants.VEHICLE_NUMBER_FORMAT
                        // only when it is non-empty; otherwise the view keeps its layout text.
                        if (mVehicleRegNo != null && AdvanceBookingDriverAcceptedRideDetails.getRideObj()
                                .optString("driverVehicleRegNo") != null && !""
                                .equals(AdvanceBookingDriverAcceptedRideDetails.getRideObj()
                                        .optString("driverVehicleRegNo"))) {
                            HandleViewsUtils.TextView_SetHTMLContent(mVehicleRegNo,
                                    String.format(ALTConstants.VEHICLE_NUMBER_FORMAT,
                                            AdvanceBookingDriverAcceptedRideDetails.getRideObj()
                                                    .optString("driverVehicleRegNo")));
                        }

                    }

                    // Animation starts on the container just before the filled row is added.
                    Animation animation = AnimationUtils.loadAnimation(ALTCommonUtils.currentActivity, R.anim.vehicle_slide_bottom_out);
                    animation.setStartOffset(0);
                    mSearchContentLayout.startAnimation(animation);
                    mSearchContentLayout.addView(mSearchcontentRowView);

                }
            }
        }
        // Runs even when no container was found. It returns without effect if there is no row view
        // or no ride object.
        initializeDetailsView(mSearchcontentRowView);
    }

    /**
     * Function to do execute DriverDataRequest
     */
    private void processRideEstimate() {

        // Without a connection, an error dialog is shown and nothing is requested. With one, the
        // request also needs a stored non-empty booking id and a current activity.
        if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
            if (AdvanceBookingDriverAcceptedRideDetails.getBookingRefId() != null &&
                    !"".equals(AdvanceBookingDriverAcceptedRideDetails.getBookingRefId()) && ALTCommonUtils.currentActivity != null) {

                // The passenger id and booking id are posted to the ride-status URL; this object
                // is the listener, so the reply arrives in onDetailsRequestComplete or
                // onDetailsRequestFailure.
                Map<String, String> postParamMap = new HashMap<String, String>();
                postParamMap.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
                postParamMap.put("bookingRefId", AdvanceBookingDriverAcceptedRideDetails.getBookingRefId());

                AsterRideUtils.executeDriverDataRequest(AsterRideConstant.URL.CAB_RIDESTATUS.getURL(),
                        postParamMap, this);
            }
        } else {
            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_ERR_MSG, "bradarix");
        }
    }

    /**
     * Function to process the DriverDetails ride response
     */
    private void processRideEstimateResponse(JSONObject jsonObj) {

        // Status "1" with a "data" object stores the ride under the current booking id and builds
        // the view. Status "1" without "data" only dismisses the loader.
        if (jsonObj.optString("status").equalsIgnoreCase("1")) {
            ALTProgressDialog.dismissLoader();
            if (jsonObj.has("data")) {
                mDriverDetailsObj = jsonObj.optJSONObject("data");
                // The new holder object is not kept here; initializeView reads the ride back
                // through the static getRideObj.
                new AdvanceBookingDriverAcceptedRideDetails(AdvanceBookingDriverAcceptedRideDetails.getBookingRefId(), mDriverDetailsObj);
                initializeView();
            }
        } else {
            // Any other status clears the saved last accepted ride id and passenger email, then
            // removes the panel.
            AsterRideUtils.saveLastAdvanceBookingAcceptedRideId(mContext, "");
            AsterRideUtils.saveLastAdvanceBookingAcceptedRidePassengerEmail(mContext, "");
            ALTProgressDialog.dismissLoader();
            stopAnimation();
        }
    }

    @Override
    public void onDetailsRequestComplete(String result, boolean isGoogle) {
        // A reply that cannot be parsed is ignored apart from the loader dismissal below.
        JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
        if (jsonObj != null) {

            // Status "-1" shows a logout dialog and "-2" a plain message, both using data.message.
            // Every other status goes on to processRideEstimateResponse.
            if (jsonObj.optString("status").equalsIgnoreCase("-1")) {
                AsterRideUtils.showLogoutDialog(ALTCommonUtils.currentActivity,
                        jsonObj.optJSONObject("data").optString("message"), false);
            } else if (jsonObj.optString("status").equalsIgnoreCase("-2")) {
                AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
                        jsonObj.optJSONObject("data").optString("message"), "");
            } else {
                processRideEstimateResponse(jsonObj);
            }
        }
        // The loader is dismissed on every path, including after an unparsable reply.
        ALTProgressDialog.dismissLoader();
    }

    @Override
    public void onDetailsRequestFailure(String error) {
        // Failures are only logged; the panel and the saved booking state stay as they were.
        ALTLog.d("Driver Details", error);
    }

}

/*
 * Shows an address on a view-only map and lets the passenger save it as a titled favourite.
 * onCreate reads coordinates, address and the calling page name from the intent extras, sizes two
 * bottom panels from the screen height, wires the close and save clicks and loads the map
 * asynchronously. It may also open a tip or safety dialog named in the extras. Saving runs onClick
 * → processSave → server request, with this activity as listener; onRequestComplete handles
 * session statuses and passes other replies to progresssSaveResponse. mPageName decides where both
 * back navigation and a successful save return: the map search screen, ride details or the home
 * menu.
 */
package com.bradarix.passenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTDeviceUtils;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTProgressDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.location.CheckGooglePlayService;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.CommonServerUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FavouriteActivity extends Activity implements View.OnClickListener, ALTDataRequestListener {

    /**
     * Keep their defaults (0 and null) when the intent has no extras.
     */
    private double mLat, mLng;
    private String mAddress, mPageName;
    private FavouriteActivity mFavouriteActivity = null;
    /**
     * Passed as the source screen name to the forwarding helpers.
     */
    private final String mScreenName = "Favourite";
    private GoogleMap mMap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mFavouriteActivity = this;
        // Helpers that use ALTCommonUtils.currentActivity (loader, dialogs, requests) act on this
        // screen from here on.
        ALTCommonUtils.currentActivity = mFavouriteActivity;
        AsterRideUtils.changeStatusBarColor(mFavouriteActivity, getResources().getColor(R.color.fav_status_bar_color));
        CommonServerUtils.pushHandling(getIntent().getExtras());
        setContentView(R.layout.favourite_activity);
        FireBaseConfig.initializeScreenTracker("Add_to_Favorite", mFavouriteActivity);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Coordinates arrive as strings; Double.parseDouble throws on a non-numeric string,
            // and a missing key gives 0, which later leaves the map without a marker.
            mLat = (bundle.containsKey("lat")) ? Double.parseDouble(bundle.getString("lat")) : 0;
            mLng = (bundle.containsKey("lng")) ? Double.parseDouble(bundle.getString("lng")) : 0;
            mAddress = (bundle.containsKey("address")) ? bundle.getString("address") : "";
            mPageName = bundle.getString(AsterRideConstant.pageName);
        }

        LinearLayout mBottomContentLayout = (LinearLayout) findViewById(R.id.favourite_content_layout);
        LinearLayout mBottomPlainLayout = (LinearLayout) findViewById(R.id.favourite_bottom_empty_view);
        Point screeneSizePoint = ALTDeviceUtils.getScreenSize(ALTCommonUtils.currentActivity);
        // Content panel takes half the screen height, e.g. 1920 px → 960 px, or 500 px if the size
        // is unknown.
        int height = (screeneSizePoint != null) ? screeneSizePoint.y / 2 : 500;
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        height));
        mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Side margins of 40 px on both sides, none at top or bottom.
        mLayoutParams.setMargins(40, 0, 40, 0);
        if (mBottomContentLayout != null) {
            mBottomContentLayout.setLayoutParams(mLayoutParams);
        }

        Point mPlainSizeSizePoint = ALTDeviceUtils.getScreenSize(ALTCommonUtils.currentActivity);
        // The plain panel gets a quarter of the height, e.g. 1920 px → 480 px, or 100 px
        // otherwise.
        int mPlainSizeHeight = (mPlainSizeSizePoint != null) ? screeneSizePoint.y / 4 : 100;
        RelativeLayout.LayoutParams mPlainLayoutParams = new RelativeLayout.LayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        mPlainSizeHeight));
        mPlainLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (mBottomPlainLayout != null) {
            mBottomPlainLayout.setLayoutParams(mPlainLayoutParams);
        }

        TextView mAddressTextView = (TextView) findViewById(R.id.favourite_address);
        HandleViewsUtils.TextView_SetText(mAddressTextView, mAddress);


        ImageView mcloseImage = (ImageView) findViewById(R.id.favourite_header_close_img);
        if (mcloseImage != null) {
            mcloseImage.setOnClickListener(mFavouriteActivity);
        }

        TextView mSaveButton = (TextView) findViewById(R.id.favourite_save_button);
        if (mSaveButton != null) {
            mSaveButton.setOnClickListener(mFavouriteActivity);
        }

        // Called after the extras are read so the coordinates are known when the map becomes
        // ready.
        initializeMap(mLat, mLng);

        // The pageName extras driverTips, safetyAlert and reachedSafetyAlert open the matching
        // dialog over this screen; any other value opens none.
        Bundle bundle1 = getIntent().getExtras();
        if (bundle1 != null) {
            if ("driverTips".equalsIgnoreCase(bundle1.getString(AsterRideConstant.pageName))) {
                ScreenForwordUtils.DriverTipDialog(bundle1);
            } else if ("safetyAlert".equalsIgnoreCase(bundle1.getString(AsterRideConstant.pageName))) {
                ScreenForwordUtils.SafetyAlertDialog(bundle1);
            } else if ("reachedSafetyAlert".equalsIgnoreCase(bundle1.getString(AsterRideConstant.pageName))) {
                ScreenForwordUtils.ReachedSafelyDialog(bundle1);
            }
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
     * All gestures and zoom controls are turned off, so the user cannot move the map.
     */
    private void initializationMapView(GoogleMap mMap, double lat, double lng) {

        if (mMap != null) {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMap.getUiSettings().setAllGesturesEnabled(false);
            mMap.getUiSettings().setZoomControlsEnabled(false);

            // If either coordinate is exactly 0, the default for a missing extra, no marker is
            // added and the camera stays at the map's default.
            if ((lat != 0) && (lng != 0)) {
                MarkerOptions mMarker = new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
                mMap.addMarker(mMarker);
                // Zoom 16.2 centres the camera on the pin at street level.
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(lat, lng)).zoom(16.2F).build();
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition position) {
                    }
                });
            }
        }
    }

    /**
     * Without Play services the map fragment is never set up; the mMap check keeps the setup from
     * running twice once the callback has stored the map.
     */
    private void initializeMap(final double lat, final double lng) {
        if (CheckGooglePlayService.isHaveGooglePlayservice(mFavouriteActivity)) {
            if (mMap == null) {
                // Works only after setContentView, since the fragment comes from the inflated
                // layout.
                MapFragment mapFrag = ((MapFragment) getFragmentManager().findFragmentById(R.id.favourite_map_view));
                mapFrag.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        mMap = googleMap;
                        initializationMapView(mMap, lat, lng);
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Close sends an analytics event, then takes the same route as the back key.
        switch (v.getId()) {
            case R.id.favourite_header_close_img:
                FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Add_to_Favorite", "Close option pressed", "Add_to_Favorite");
                onBackPressed();
                break;
            case R.id.favourite_save_button:
                FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Add_to_Favorite", "Save button pressed", "Add_to_Favorite");
                EditText mTitleEditText = (EditText) findViewById(R.id.favourite_address_title);
                String mTitle = HandleViewsUtils.EditText_GetText(mTitleEditText);

                // An empty title prompts the user; with a title but an empty address the press
                // does nothing.
                if ((mTitle != null) && (!("".equals(mTitle)))) {

                    if ((mAddress != null) && (!("".equals(mAddress)))) {
                        processSave(mTitle, mAddress);
                    }

                } else {
                    AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, "Please Provide title", "RideGo");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Checks run in order: connectivity, empty fields, a title equal to "home" in any case (e.g.
     * "Home" is refused), then an address of at least 3 characters ("ab" is refused, "abc" is
     * sent).
     */
    private void processSave(String title, String address) {
        if (!ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_ERR_MSG, "RideGo");
        } else {
            if ("".equalsIgnoreCase(address) || "".equalsIgnoreCase(title)) {
                AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.FREQUENT_ADD_VALIDATION_MSG, "RideGo");
            } else if (!title.equalsIgnoreCase("home")) {
                if (address.length() >= 3) {
                    ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
                    Map<String, String> postParams = new HashMap<String, String>();
                    postParams.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
                    postParams.put("location", address);
                    // The favourite is added with the entered title as its type.
                    postParams.put("mode", "Add");
                    postParams.put("type", title);
                    AsterRideUtils.executeRequest(AsterRideConstant.URL.FREQUENT.getURL(), postParams, mFavouriteActivity);
                } else {
                    AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.SAVE_FREQUENT_VALIDATE_ADDRESS, "RideGo");
                }
            } else {
                AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.SAVE_FREQUENT_VALIDATE_HOME, "RideGo");
            }
        }
    }

    /**
     * Status 1 stores a returned home address locally, then shows a message dialog carrying the
     * return intent; any other status shows the message in a plain dialog.
     */
    private void progresssSaveResponse(JSONObject jsonObj) {
        JSONObject data = (jsonObj.optJSONObject("data") != null) ? jsonObj.optJSONObject("data") : new JSONObject();
        if (jsonObj.optString("status").equalsIgnoreCase("1")) {
            // A reply with no "data" object is read as an empty one.
            if (data.has("home")) {
                AsterRideUtils.saveHomeAddress(ALTCommonUtils.currentActivity, data.optString("home"));
            }
            AsterRideUtils.showMessageIntentDialog(mFavouriteActivity, data.optString("message"),
                    "FAVORITES", getIntentValue());
        } else {
            AsterRideUtils.showMessageDialog(mFavouriteActivity, data.optString("message"),
                    "FAVORITES");
        }

        ALTProgressDialog.dismissLoader();
    }

    /**
     * Uses the same page-name mapping as onBackPressed and reads the static fields of
     * SearchAddressInMapActivity and RideDetailActivity as they are at the time of the call.
     */
    private Intent getIntentValue() {
        return ("SearchAddressInMap".equalsIgnoreCase(mPageName)) ? ScreenForwordUtils.SearchAddressInMap(SearchAddressInMapActivity.mPageName, SearchAddressInMapActivity.mBookingType, SearchAddressInMapActivity.mType, this.mScreenName)
                : ("RideDetails".equalsIgnoreCase(mPageName)) ? ScreenForwordUtils.RideDetailScreen(this.mScreenName, RideDetailActivity.mRideObj) : ScreenForwordUtils.homeScreenForword("Favourite", AsterRideConstant.FRAGMENT_MENU_HOME);
    }

    /**
     * Forwards with code 6 to the screen chosen by mPageName instead of calling super, so the
     * default back behaviour never runs.
     */
    @Override
    public void onBackPressed() {
        if ("SearchAddressInMap".equalsIgnoreCase(mPageName)) {
            AsterRideUtils.screenForword(mFavouriteActivity, ScreenForwordUtils.SearchAddressInMap(SearchAddressInMapActivity.mPageName, SearchAddressInMapActivity.mBookingType, SearchAddressInMapActivity.mType, this.mScreenName), 6);
        } else if ("RideDetails".equalsIgnoreCase(mPageName)) {
            AsterRideUtils.screenForword(mFavouriteActivity, ScreenForwordUtils.RideDetailScreen(this.mScreenName, RideDetailActivity.mRideObj), 6);
        } else {
            AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.homeScreenForword("Favourite", AsterRideConstant.FRAGMENT_MENU_HOME), 6);
        }
    }

    /**
     * For -1 and -2 the loader is dismissed before the dialog opens; other statuses dismiss it in
     * progresssSaveResponse, and an unparsable result dismisses it here.
     */
    @Override
    public void onRequestComplete(String result, boolean googleRequest) {
        JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
        if (jsonObj != null) {
            if (jsonObj.optString("status").equalsIgnoreCase("-1")) {
                ALTProgressDialog.dismissLoader();
                AsterRideUtils.showLogoutDialog(mFavouriteActivity, jsonObj.optJSONObject("data").optString("message"), false);
            } else if (jsonObj.optString("status").equalsIgnoreCase("-2")) {
                ALTProgressDialog.dismissLoader();
                AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), "");
            } else {
                progresssSaveResponse(jsonObj);
            }
        } else {
            ALTProgressDialog.dismissLoader();
        }
    }

    /**
     * A failed save only dismisses the loader and shows no message to the user.
     */
    @Override
    public void onRequestFailure(String exception) {
        ALTProgressDialog.dismissLoader();
    }
}

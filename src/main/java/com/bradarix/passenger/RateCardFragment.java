/*
 * Shows a rate card page in a WebView. onCreateView sets the status bar colour, starts screen
 * tracking, calls HomeFragmentActivity.startTrackRide, detaches any root view left from an earlier
 * creation and inflates a new one. It then calls loadPrivacyPolicy, which builds the request URL
 * from the passenger id and whatever values CurrentLocationDetails holds at that moment. The root
 * view lives in a static field shared by all instances, and onDestroyView unbinds its drawables
 * and clears it, so inflation must come before loadPrivacyPolicy reads it.
 */
package com.bradarix.passenger;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTDataRequest;
import com.draronor.altlib.ALTLog;
import com.draronor.altlib.ALTLogFile;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.location.ALTLocationClient;
import com.bradarix.passenger.location.CurrentLocationDetails;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;

public class RateCardFragment  extends Fragment{

    /**
     * Static, so one root view is shared across instances; onCreateView replaces it on each
     * creation and onDestroyView sets it back to null.
     */
    private static View mRootView	= null;
    protected RateCardFragment mRateCardFragment	= null;
    private String mScreenName = "RateCard";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        ALTLog.d("ScreenName", mScreenName);
        mRateCardFragment = this;
        if(ALTCommonUtils.currentActivity != null){
            AsterRideUtils.changeStatusBarColor(ALTCommonUtils.currentActivity,this.getResources().getColor(R.color.action_bar_color));
        }
        FireBaseConfig.initializeScreenTracker("Rate_Card", ALTCommonUtils.currentActivity);
        HomeFragmentActivity.startTrackRide(true,true,true);
        ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO, "Entering Support Fragment");
        // The leftover view is removed from its previous parent before the field is overwritten by
        // a fresh inflation.
        if (mRootView != null) {
            final ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null)
                parent.removeView(mRootView);
        }
        try {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            mRootView = inflater.inflate(R.layout.rate_card_fragment,
                    container, false);
        } catch (final InflateException e) {
            // On an inflation failure only the message is logged, and execution continues with
            // whatever mRootView currently holds.
            ALTLog.d(mScreenName, e.getMessage());
        }

        AsterRideUtils.setHomeSceenActionBarContent(mRootView,"RATE CARD","setTitle");

        // Must come after inflation because loadPrivacyPolicy looks up the WebView inside
        // mRootView.
        loadPrivacyPolicy();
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
        // connect for location update
        if (!ALTLocationClient.isGPSConnected()) {
            final ALTLocationClient mLocationClient = ALTLocationClient
                    .getInstance(ALTCommonUtils.currentActivity);
            if (mLocationClient != null) {
                mLocationClient.startConnect(ALTCommonUtils.currentActivity,
                        false);
            }

        }
        super.onResume();
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drawables in the view tree are released before the static reference is cleared, so the
        // shared field no longer points at destroyed views.
        AsterRideUtils.unbindDrawables(mRootView);
        System.gc();
        mRootView	= null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadPrivacyPolicy(){
        WebView privacypolicy = (WebView) mRootView
                .findViewById(R.id.rate_card_webview);
        privacypolicy.getSettings().setJavaScriptEnabled(true);
        ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO,
                "load URL = " +AsterRideConstant.URL.RATE_CARD.getURL()+AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));

        // Example: with passenger id 42 and only a city known, the result is the RATE_CARD URL
        // followed by ?passengerId=42&cCity=<city>. Each location parameter is appended only when
        // its value is non-null, and values are appended exactly as given.
        StringBuilder urlBuilder = new StringBuilder(AsterRideConstant.URL.RATE_CARD.getURL()+"?");

        urlBuilder.append("passengerId=")
                .append(AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));

        final ALTLocationClient mLocationClient = ALTLocationClient
                .getInstance(ALTCommonUtils.currentActivity);
        if (mLocationClient != null) {
            // getAddress is called first. The code below then reads CurrentLocationDetails
            // directly, so whatever it holds at this moment is what gets sent.
            mLocationClient.getAddress(ALTCommonUtils.currentActivity, false);
            if (CurrentLocationDetails.getCurrentLocation() != null) {
                urlBuilder.append("&cLatLng=")
                        .append(CurrentLocationDetails.getCurrentLocation()
                                .getLatitude()
                                + ","
                                + CurrentLocationDetails.getCurrentLocation()
                                .getLongitude());
            }
            if (CurrentLocationDetails.getCurrentCity() != null) {
                urlBuilder.append("&cCity=").append(
                        CurrentLocationDetails.getCurrentCity());
            }
            if (CurrentLocationDetails.getCurrentState() != null) {
                urlBuilder.append("&cState=").append(
                        CurrentLocationDetails.getCurrentState());
            }
            if (CurrentLocationDetails.getCurrentZipCode() != null) {
                urlBuilder.append("&cZipcode=").append(
                        CurrentLocationDetails.getCurrentZipCode());
            }

        }

        // The cookies from ALTDataRequest go in as the second argument, which WebView.loadUrl
        // sends as additional HTTP headers.
        privacypolicy.loadUrl(urlBuilder.toString(),
                ALTDataRequest.cookies);
    }
}

/*
 * Fetches the friend ride entries for the current passenger and shows them either as ride rows or
 * as a single no-ride message. onCreateView inflates the layout and calls progressGetTrackRides,
 * which shows a loader and posts the passenger id and API version with this fragment as the
 * request listener. onRequestComplete reads the reply status: -1 opens a logout dialog, -2 a
 * message dialog, and any other status goes to progressGetFareResponse. That method rebuilds
 * trackDriverDataList and calls processRideList to redraw the two containers, then dismisses the
 * loader. Network, dialog, analytics and inflater calls use the shared
 * ALTCommonUtils.currentActivity, which onResume points at this fragment's activity.
 */
package com.bradarix.passenger;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.data.TrackFriendRideItemData;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackFriendRideInfoFragment extends Fragment implements ALTDataRequestListener{
    private View 	mRootView 	= null;
    private String  mScreenName = "TrackFriend's Ride";
    private TrackFriendRideInfoFragment mTrackFriendRideStatusActivity = null;
    /**
     * Fixed message for two cases: the reply lists no friends, or a friend's rides array is empty.
     */
    private final String NO_RIDES = "No rides have been started";
    /**
     * Replaced by progressGetFareResponse on every reply. Each element wraps either a friend
     * object with a rides array or a single object keyed noRide that holds a message.
     */
    private ArrayList<TrackFriendRideItemData> trackDriverDataList = new ArrayList<>();
    /**
     * Created on the first processRideList call from currentActivity and reused after that.
     */
    private LayoutInflater mLayoutInflater = null;
    /**
     * Looked up from mRootView on the first processRideList call. This one holds ride rows and
     * mNoRidelayout holds the message row. Whichever entry is drawn last decides which of the two
     * stays visible.
     */
    private LinearLayout mRideContentLayout = null;
    private LinearLayout mNoRidelayout = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ALTLog.d("ScreenName",mScreenName);
        mTrackFriendRideStatusActivity = this;
        // The status bar colour is changed only when an activity has been registered.
        if(ALTCommonUtils.currentActivity != null) {
            AsterRideUtils.changeStatusBarColor(ALTCommonUtils.currentActivity, getResources().getColor(R.color.action_bar_color));
        }
        FireBaseConfig.initializeScreenTracker("Track_Friends_Ride",
                ALTCommonUtils.currentActivity);
        HomeFragmentActivity.startTrackRide(true, true, true);
        ALTLogFile.WriteToLog(mScreenName , ALTLogFile.TYPE_INFO, "Entering Support Fragment");

        if (mRootView != null) {
            // Detach the previous root view from its old parent before inflating a new one
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        // On an InflateException the error is only logged, and mRootView keeps its earlier value,
        // which is null on first creation.
        try {
            mRootView = inflater.inflate(R.layout.track_ride_list_fragemnt, container, false);
        } catch (InflateException e) {
            ALTLog.d(mScreenName, e.getMessage());
        }

        AsterRideUtils.setHomeSceenActionBarContent(mRootView, "TRACK FRIEND'S RIDE", "setTitle");
        // The request is sent every time the view is created, so coming back to this fragment
        // fetches the list again.
        progressGetTrackRides();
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
        super.onResume();
        // currentActivity is set again on every resume because the helpers and callbacks below
        // read it instead of getActivity().
        mTrackFriendRideStatusActivity = this;
        ALTCommonUtils.currentActivity = mTrackFriendRideStatusActivity.getActivity();
    }

    /**
     * Redraws both containers from trackDriverDataList. It empties them, then for each entry adds
     * either one message row or one row per ride. Nothing is drawn unless mRootView and both
     * containers were found.
     */
    private void processRideList(){
        if(mRootView != null) {
            if (mRideContentLayout == null) {
                mRideContentLayout = (LinearLayout) mRootView.findViewById(R.id.track_ride_content_layout);
            }
            if(mRideContentLayout != null) {
                // Both containers are cleared first so a later reply does not stack rows on top of
                // the earlier ones.
                mRideContentLayout.removeAllViews();
            }
            if (mNoRidelayout == null) {
                mNoRidelayout = (LinearLayout) mRootView.findViewById(R.id.track_ride_no_content_layout);
            }
            if(mNoRidelayout != null) {
                mNoRidelayout.removeAllViews();
            }
            // The inflater comes from currentActivity, so that must be set before the first reply
            // arrives.
            if(mLayoutInflater == null){
                mLayoutInflater = (LayoutInflater) ALTCommonUtils.currentActivity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            if(mNoRidelayout != null) {
                if (mRideContentLayout != null) {
                    for (final TrackFriendRideItemData ride : trackDriverDataList) {
                        final JSONObject mRideObj = ride.getRideObj();
                        // noRide entries come from progressGetFareResponse, either for an empty
                        // friend list or for status 2. Their button opens the screen built by
                        // ScreenForwordUtils.InstaAlertScreen.
                        if (mRideObj.has("noRide")) {
                            View   mRidecontentRowView = mLayoutInflater.inflate(R.layout.track_friends_ride_no_ride_list_row, mNoRidelayout, false);
                            TextView mMessageTextView = (TextView) mRidecontentRowView.findViewById(R.id.track_friends_no_ride_row_text);
                            TextView mTabButton       = (TextView) mRidecontentRowView.findViewById(R.id.track_friends_tab_book_ride_button);
                            if(mTabButton != null){
                                mTabButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity,
                                                "Track_Friends_Ride",
                                                "Tap to add instaAlert option clicked",
                                                "Track_Friends_Ride");
                                        AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.InstaAlertScreen(mScreenName), 7);
                                    }
                                });
                            }
                            // This message is set as HTML, while the empty-rides message below
                            // uses plain text and a different row layout.
                            HandleViewsUtils.TextView_SetHTMLContent( mMessageTextView, mRideObj.optString("noRide"));
                            if (mNoRidelayout != null && mRidecontentRowView != null) {
                                mNoRidelayout.addView(mRidecontentRowView);
                                mNoRidelayout.setVisibility(View.VISIBLE);
                            }
                            if (mRideContentLayout != null) {
                                mRideContentLayout.setVisibility(View.GONE);
                            }

                        } else {
                            JSONArray ridesArray = mRideObj.optJSONArray("rides");
                            // An entry that has neither noRide nor a rides array adds no row.
                            if (ridesArray != null) {
                                // A friend whose rides array is empty gets the fixed NO_RIDES row,
                                // and the ride container is hidden.
                                if (ridesArray.length() < 1) {
                                    try {
                                        JSONObject noRideObj = new JSONObject();
                                        noRideObj.put("noRide", NO_RIDES);
                                        View  mRidecontentRowView = mLayoutInflater.inflate(R.layout.track_ride_no_ride_list_row, mNoRidelayout, false);
                                        TextView mMessageTextView = (TextView)mRidecontentRowView.findViewById(R.id.track_driver_now_ride_row_text);
                                        HandleViewsUtils.TextView_SetText(mMessageTextView, noRideObj.optString("noRide"));
                                        if(mNoRidelayout != null && mRidecontentRowView != null) {
                                            mNoRidelayout.addView(mRidecontentRowView);
                                            mNoRidelayout.setVisibility(View.VISIBLE);
                                        }
                                        if(mRideContentLayout != null) {
                                            mRideContentLayout.setVisibility(View.GONE);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Example: a friend with two rides adds two rows. Both show
                                    // that friend's first name, last name and image, and each
                                    // shows its own Date and pickup.
                                    for (int j = 0; j < ridesArray.length(); j++) {
                                        final JSONObject ridesObj = ridesArray.optJSONObject(j);
                                        // The row is inflated against mRideContentLayout without
                                        // being attached, and is added explicitly once filled in.
                                        View mRidecontentRowView  = mLayoutInflater.inflate(R.layout.track_friends_ride_list_title_row, mRideContentLayout, false);
                                        if (mRidecontentRowView != null) {
                                            TextView  mPickUpTime = (TextView)mRidecontentRowView.findViewById(R.id.track_friends_ride_row_time);
                                            TextView  mPassengerName = (TextView)mRidecontentRowView.findViewById(R.id.track_friends_ride_passengername);
                                            ImageView mProfileImage = (ImageView)mRidecontentRowView.findViewById(R.id.track_friends_ride_driver_profile_image);
                                            TextView  mPickUpLoacation      = (TextView)mRidecontentRowView.findViewById(R.id.track_friends_ride_pickup_location);
                                            HandleViewsUtils.TextView_SetText(mPickUpTime, ridesObj.optString("Date"));
                                            HandleViewsUtils.TextView_SetText(mPassengerName, mRideObj.optString("firstName") + " "+mRideObj.optString("lastName"));
                                            HandleViewsUtils.TextView_SetText(mPickUpLoacation, "Pickup: " + ridesObj.optString("pickup"));
                                            // optString returns an empty string rather than null
                                            // for a missing key, so the image is fetched only when
                                            // imageUrl is present and non-empty.
                                            String mProfileImageURl =  mRideObj.optString("imageUrl");
                                            if(mProfileImageURl != null && !"".equals(mProfileImageURl)){
                                                AsterRideUtils.setBitmapImage(mProfileImage, mProfileImageURl);
                                            }

                                            if(mRideContentLayout != null) {
                                                mRideContentLayout.addView(mRidecontentRowView);
                                                mRideContentLayout.setVisibility(View.VISIBLE);
                                            }
                                            if(mNoRidelayout != null) {
                                                mNoRidelayout.setVisibility(View.GONE);
                                            }
                                            // The listener captures this ride's object and passes
                                            // it, with the friend entry's name field, to the
                                            // detail screen.
                                            mRidecontentRowView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity,
                                                            "Track_Friends_Ride",
                                                            "Friends Ride row clicked",
                                                            "Track_Friends_Ride");
                                                    AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
                                                            ScreenForwordUtils.TrackFriendsRideDetailScreen(mScreenName, ridesObj, mRideObj.optString("name")), 1);
                                                }
                                            });

                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the loader and posts passengerId and apiVersion to the friends-ride URL, and the reply
     * callbacks dismiss the loader later. With no connection only the network error dialog
     * appears, and the current list stays on screen.
     */
    public void progressGetTrackRides(){
        if(ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
            ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
            Map<String, String> postParams = new HashMap<String, String>();
            postParams.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
            postParams.put("apiVersion", AsterRideConstant.API_VERSION);
            AsterRideUtils.executeRequest(AsterRideConstant.URL.GET_FRIENDS_RIDE_DETAILS.getURL(), postParams, mTrackFriendRideStatusActivity);
        }else {
            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_ERR_MSG, "bradarix");
        }

    }
    /**
     * Replaces trackDriverDataList from a reply. Status 1 reads data.safetyAlertNotifiers and adds
     * one entry per element, or one NO_RIDES entry when the array is empty. Status 2 adds a single
     * entry holding data.message. Any other status leaves the list empty, so processRideList just
     * clears the screen.
     */
    public void progressGetFareResponse(JSONObject jsonObj) {
        trackDriverDataList = new ArrayList<>();
        if (jsonObj.optString("status").equalsIgnoreCase("1")) {
            JSONObject dataObj = jsonObj.optJSONObject("data");
            final JSONArray safetyAlertNotifiersArray = dataObj.optJSONArray("safetyAlertNotifiers");
            if(safetyAlertNotifiersArray.length()< 1){
                try {
                    JSONObject noRideObj = new JSONObject();
                    noRideObj.put("noRide", NO_RIDES);
                    trackDriverDataList.add(new TrackFriendRideItemData(noRideObj));
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }else {
                // Example: an array of three friends gives three entries, and each may add several
                // ride rows.
                for(int i = 0; i< safetyAlertNotifiersArray.length(); i++){
                    JSONObject safetyAlertNotifiersObj = safetyAlertNotifiersArray.optJSONObject(i);
                    trackDriverDataList.add(new TrackFriendRideItemData(safetyAlertNotifiersObj));
                }
            }
        }else if (jsonObj.optString("status").equalsIgnoreCase("2")){
            try {
                JSONObject jObj = jsonObj.optJSONObject("data");
                JSONObject noRideObj = new JSONObject();
                noRideObj.put("noRide", jObj.optString("message"));
                trackDriverDataList.add(new TrackFriendRideItemData(noRideObj));
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        // Rows are drawn before the loader is dismissed, for every status including unrecognised
        // ones.
        processRideList();
        ALTProgressDialog.dismissLoader();

    }

    @Override
	public void onRequestComplete(String result, boolean googleRequest) {
		// A reply that cannot be parsed as JSON only dismisses the loader and leaves the displayed
		// list unchanged.
		JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
		if (jsonObj != null) {
			// Status -1 shows a logout dialog built from data.message, and that dialog cannot be
			// cancelled.
			if (jsonObj.optString("status").equalsIgnoreCase(
                    "-1")) {
				ALTProgressDialog.dismissLoader();
				LogoutDialog logoutDialog = new LogoutDialog(
                        ALTCommonUtils.currentActivity, jsonObj
                        .optJSONObject("data")
                        .optString("message"), false);
				logoutDialog.setCancelable(false);
				logoutDialog.show();

			} else if (jsonObj.optString("status").equalsIgnoreCase(
					"-2")) {
				// The -1 and -2 branches dismiss the loader shown by
				// progressGetTrackRides before showing their dialog.
				ALTProgressDialog.dismissLoader();
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj
						.optJSONObject("data").optString(
                                "message"), "");
			} else {
                // Every other status, including 1 and 2, goes to progressGetFareResponse, which
                // dismisses the loader itself after redrawing.
                progressGetFareResponse(jsonObj);

			}

		} else {
			ALTProgressDialog.dismissLoader();
		}
	}

	@Override
	public void onRequestFailure(String exception) {
		// On failure the loader is closed and the same network error dialog as in the offline case
		// is shown. The list on screen is left as it was.
		ALTProgressDialog.dismissLoader();
		AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_ERR_MSG,
				"bradarix");

	}
}

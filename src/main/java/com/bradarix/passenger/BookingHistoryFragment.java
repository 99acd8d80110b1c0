/*
 * Shows the passenger's ride history as a list that is fetched page by page from the server.
 * onCreateView builds or reuses the root view, wires the show-more and refresh buttons, and
 * requests the first page. getBookingHistory posts the passenger id and a start index; the reply
 * comes back to onRequestComplete, which routes error statuses to dialogs and otherwise to
 * getBookingHistoryResponse. That method appends entries to mBookingHistoryList and calls
 * handleRideList. handleRideList renders rows from the viewListIndex cursor to the end of the
 * list, so the list and the cursor are the state that every step shares.
 */
package com.bradarix.passenger;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.bradarix.passenger.data.BookingHistoryData;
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

public class BookingHistoryFragment extends Fragment implements ALTDataRequestListener  {

	/**
	 * Static, so the last inflated root outlives a fragment instance; it must be detached from its
	 * old parent before a new one is inflated.
	 */
	private static View mRootView;
	private TextView mShowMoreButton;
	private String mScreenName = "BookingHistory";
	/**
	 * Passed to executeRequest as the listener, so it must be set before the first request goes
	 * out.
	 */
	protected BookingHistoryFragment mBookingHistoryFragment = null; 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		ALTLog.d("ScreenName", mScreenName);
		
		mBookingHistoryFragment = this;
		
		/** Set color for application status bar **/
		if(ALTCommonUtils.currentActivity != null){
			AsterRideUtils.changeStatusBarColor(ALTCommonUtils.currentActivity, getResources().getColor(R.color.action_bar_color));
		}
		
		/** Analytics screen registration */
		FireBaseConfig.initializeScreenTracker("Booking_History", ALTCommonUtils.currentActivity);
		
		ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO, "Entering Support Fragment");
		
		// A view can only have one parent, so the previous root is removed from whatever container
		// still holds it.
		if (mRootView != null) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null){
				parent.removeView(mRootView);
			}
		}
		try {
			// If inflation throws, mRootView keeps its earlier value, which is null on first use,
			// and the lookups below run against it.
			mRootView = inflater.inflate(R.layout.booking_history_fragment, container, false);
		} catch (InflateException e) {
			ALTLog.d(mScreenName, e.getMessage());
		}
		
		AsterRideUtils.setHomeSceenActionBarContent(mRootView, "BOOKING HISTORY", "setTitle");
		
		mShowMoreButton = (TextView) mRootView.findViewById(R.id.booking_history_show_more_button);
		if(mShowMoreButton != null){
			mShowMoreButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					/** Analytics event */
					FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Booking_History", "Show more button pressed", "Booking_History");
					// The next page starts at the number of entries already loaded; for example,
					// after 10 entries the request asks for index 10.
					getBookingHistory(mBookingHistoryList.size());
				}
			});
		}
		ImageView mRefreshButton = (ImageView) mRootView.findViewById(R.id.booking_history_reload);
		if(mRefreshButton != null){
			mRefreshButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					/** Analytics event */
					FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Booking_History", "Refresh button pressed", "Booking_History");
					// Resets both the render cursor and the list, so the reply is drawn from the
					// first row again.
					viewListIndex = 0;
					mBookingHistoryList = new ArrayList<>();
					getBookingHistory(viewListIndex);
				}
			});
		}
		
		HomeFragmentActivity.startTrackRide(true, true, true);
		
		// A fresh instance has a cursor of 0, so this asks for the first page and
		// getBookingHistory starts a new list.
		getBookingHistory(viewListIndex);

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
	
	/**
	 * Holds every entry loaded so far across pages, including any placeholder entry that carries a
	 * "noRide" message instead of a ride.
	 */
	private ArrayList<BookingHistoryData> mBookingHistoryList = new ArrayList<BookingHistoryData>();
	private LayoutInflater mLayoutInflater = null;
	private LinearLayout mHistoryRideLayout = null;
	private LinearLayout mNoRidelayout = null;
	private ScrollView mRideContentScrollView = null;
	/**
	 * Count of list entries already turned into views; handleRideList advances it, and only
	 * refresh resets it.
	 */
	private int viewListIndex = 0; 
	/**
	 * Looks up and caches the layouts and inflater on first use and clears the no-ride area on
	 * every call. When isClear is true it also removes the existing ride rows. It then inflates
	 * one row for each entry from viewListIndex to the end of the list. A "noRide" entry hides the
	 * scroll view and shows a message row with a button that leads to the home screen; any other
	 * entry shows the scroll view and adds a ride row.
	 */
	private void handleRideList(boolean isClear){
		if(mRootView != null){
			if(mHistoryRideLayout == null){
				mHistoryRideLayout = (LinearLayout) mRootView.findViewById(R.id.booking_history_content_layout);
			}
			
			// Clearing does not reset viewListIndex, so entries before the cursor are not drawn
			// again.
			if(isClear) {
				if (mHistoryRideLayout != null) {
					mHistoryRideLayout.removeAllViews();
				}
			}

			if(mNoRidelayout == null) {
				mNoRidelayout = (LinearLayout) mRootView.findViewById(R.id.book_ride_no_content_layout);
			}
			if (mNoRidelayout != null) {
				mNoRidelayout.removeAllViews();
			}

			if(mRideContentScrollView == null){
				mRideContentScrollView = (ScrollView) mRootView.findViewById(R.id.booking_history_scroll_view);
			}
			if(mLayoutInflater == null){
				mLayoutInflater = (LayoutInflater) ALTCommonUtils.currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			
			if(mBookingHistoryList != null && mHistoryRideLayout != null){
				// Stops at the list size, so a call with no new entries adds nothing.
				while(mBookingHistoryList.size() > viewListIndex) {
					final JSONObject rideObj = mBookingHistoryList.get(viewListIndex).getRideObj();
					if (rideObj.has("noRide")) {
						if (mRideContentScrollView != null) {
							mRideContentScrollView.setVisibility(View.GONE);
						}
						if (mNoRidelayout != null) {
							mNoRidelayout.setVisibility(View.VISIBLE);
						}
						View mHistoryListRow = mLayoutInflater.inflate(R.layout.booking_history_no_ride_list_row,
								mHistoryRideLayout, false);
						TextView mMessageTextView = (TextView) mHistoryListRow.findViewById(R.id.booking_history_no_ride_row_text);
						TextView mTabButton = (TextView) mHistoryListRow.findViewById(R.id.booking_history_tab_book_ride_button);
						if (mTabButton != null) {
							mTabButton.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									/** Analytics event */
									FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Booking_History",
											"Empty list tap button pressed- moved to book ride screen", "Booking_History");
									AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.homeScreenForword(mScreenName,
											AsterRideConstant.FRAGMENT_MENU_HOME), 1);
								}
							});
						}
						HandleViewsUtils.TextView_SetHTMLContent(mMessageTextView, rideObj.optString("noRide"));
						if (mHistoryListRow != null && mNoRidelayout != null) {
							mNoRidelayout.addView(mHistoryListRow);
						}
					} else {
						if (mRideContentScrollView != null) {
							mRideContentScrollView.setVisibility(View.VISIBLE);
						}
						if (mNoRidelayout != null) {
							mNoRidelayout.setVisibility(View.GONE);
						}
						View mHistoryListRow = mLayoutInflater.inflate(R.layout.booking_history_row, mHistoryRideLayout, false);
						if (mHistoryListRow != null && rideObj != null) {
							TextView mPickupLocation = (TextView) mHistoryListRow.findViewById(R.id.booking_history_row_pickup);
							TextView mDate = (TextView) mHistoryListRow.findViewById(R.id.booking_history_row_time);
							TextView mStatus = (TextView) mHistoryListRow.findViewById(R.id.booking_history_row_status);


							HandleViewsUtils.TextView_SetText(mPickupLocation, "Pickup : " + rideObj.optString("pickup"));
							HandleViewsUtils.TextView_SetText(mDate, rideObj.optString("pickupTime"));

							// With no status text the status view is hidden, so no empty label
							// shows.
							if (rideObj.optString("status").equals("")) {
								HandleViewsUtils.TextView_SetVisibility(mStatus, View.GONE);
							} else {
								HandleViewsUtils.TextView_SetVisibility(mStatus, View.VISIBLE);
								HandleViewsUtils.TextView_SetText(mStatus, rideObj.optString("status"));
								// The four failure statuses, compared case-insensitively, share
								// one color and Completed gets another; any other status keeps the
								// layout's default color.
								if (rideObj.optString("status").equalsIgnoreCase("Cancelled") || rideObj.optString("status").equalsIgnoreCase("Rejected")
										|| rideObj.optString("status").equalsIgnoreCase("Unavailable") || rideObj.optString("status").equalsIgnoreCase("No show")) {
									if (mStatus != null) {
										mStatus.setTextColor(Color.parseColor("#f25d63"));
									}
								} else if (rideObj.optString("status").equalsIgnoreCase("Completed")) {
									if (mStatus != null) {
										mStatus.setTextColor(Color.parseColor("#9f9f9f"));
									}
								}
							}
							if (mHistoryRideLayout != null) {
								mHistoryRideLayout.addView(mHistoryListRow);
							}
							// Each listener captures its own rideObj, so a tap opens the detail
							// screen for that row's ride.
							mHistoryListRow.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									/** Analytics event */
									FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Booking_History",
											"ride list selected", "Booking_History");
									/** Move to Ride Detail Screen */
									AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.RideDetailScreen(mScreenName, rideObj), 1);
								}
							});
						}
					}
					// The cursor advances for placeholder entries too, so a placeholder is never
					// drawn twice.
					viewListIndex ++;
				}
			}
		}
	}

	/**
	 * Index 0 discards the loaded list before the request. Without a network connection only a
	 * message dialog is shown; no request is sent and no loader appears.
	 */
	private void getBookingHistory(int index){
		if(ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)){
			if (index == 0) {
				mBookingHistoryList = new ArrayList<>();
			}
			ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
			Map<String, String> postParamMap = new HashMap<String, String>();
			postParamMap.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
			postParamMap.put("index", String.valueOf(index));
			// The reply arrives in this fragment's onRequestComplete.
			AsterRideUtils.executeRequest(AsterRideConstant.URL.BOOKING_HISTORY.getURL(), postParamMap, mBookingHistoryFragment);
		}else{
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_ERR_MSG, "bradarix");
		}
	}
	
	private void getBookingHistoryResponse(JSONObject jsonObj){
		if(jsonObj != null){
			// Status "1" means success; data.showMore decides whether the show-more button is
			// visible, and data.history holds the rides for this page.
			if(jsonObj.optString("status").equals("1")){
				if(mShowMoreButton == null){
					mShowMoreButton = (TextView) mRootView.findViewById(R.id.booking_history_show_more_button);
				}
				if(mShowMoreButton != null){
					if(jsonObj.optJSONObject("data").optBoolean("showMore")){
						mShowMoreButton.setVisibility(View.VISIBLE);
					}else{
						mShowMoreButton.setVisibility(View.GONE);
					}
				}
				JSONArray bookingHistoryArray = jsonObj.optJSONObject("data").optJSONArray("history");
				// An empty page adds a placeholder holding the fixed no-booking message;
				// handleRideList(true) then removes the rows already shown before drawing from the
				// cursor.
				if(bookingHistoryArray.length() == 0){
					ALTProgressDialog.dismissLoader();
					try {
						final JSONObject noRideObj = new JSONObject();
						noRideObj.put("noRide", ALTConstants.BOOKING_HISTORY_NO_BOOKING);
						mBookingHistoryList.add(new BookingHistoryData(noRideObj));
						handleRideList(true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					for(int i=0; i<bookingHistoryArray.length(); i++){
						final JSONObject bookingHistoryObj = bookingHistoryArray.optJSONObject(i);
						mBookingHistoryList.add(new BookingHistoryData(bookingHistoryObj));
					}
					// The total size, not the page size, picks the mode: with 8 entries the rows
					// are cleared first, while with 15 the new rows are added below those already
					// shown.
					if(mBookingHistoryList != null && mBookingHistoryList.size() > 10){
						handleRideList(false);
					}else{
						handleRideList(true);
					}
				}
			} else {
				// Any other status shows the server's data.message as a placeholder entry in the
				// no-ride area.
				try {
					final JSONObject noRideObj = new JSONObject();
					noRideObj.put("noRide", jsonObj.optJSONObject("data").optString("message"));
					mBookingHistoryList.add(new BookingHistoryData(noRideObj));
					handleRideList(true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onRequestComplete(String result, boolean googleRequest) {
		final JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
		// Status "-1" opens the logout dialog and "-2" a plain message dialog, both using
		// data.message; all other replies go to getBookingHistoryResponse.
		if(jsonObj.optString("status").equalsIgnoreCase("-1")){
			AsterRideUtils.showLogoutDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), false);
		}else if(jsonObj.optString("status").equalsIgnoreCase("-2")){
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), "");
		}else{
			getBookingHistoryResponse(jsonObj);
		}
		// Runs after every branch, so the loader closes whichever way the reply was handled.
		ALTProgressDialog.dismissLoader();
	}
	
	@Override
	public void onRequestFailure(String exception) {
		// On failure only the loader closes; the list, the cursor and the views stay as they were.
		ALTProgressDialog.dismissLoader();
	}
}

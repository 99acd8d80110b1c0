/*
 * Shows the passenger's rides that can be tracked. When the view is created, it posts the
 * passenger id to the track-ride endpoint with this fragment as the listener. onRequestComplete
 * screens out the session and error statuses, and processTrackRideResponse turns the reply into
 * TrackRideData entries. processRideList then builds the rows from the static TrackRideData list.
 * If the reply holds exactly one ride, the fragment skips the list and forwards straight to the
 * driver-tracking screen. The root view is static, so every instance shares it, and most calls
 * rely on ALTCommonUtils.currentActivity being set.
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
import com.bradarix.passenger.data.TrackRideData;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackRideInfoFragment extends Fragment implements
		ALTDataRequestListener {

	/**
	 * Tag used for log entries and passed as the source screen when forwarding to another screen.
	 */
	private String mScreenName = "TrackRide";
	/**
	 * Set in onCreateView before the request goes out, because progressGetTrackRides hands it to
	 * executeRequest as the listener.
	 */
	protected TrackRideInfoFragment mTrackRideInfoFragment = null;
	/**
	 * Static, so the view inflated by one instance is still held when a new instance runs
	 * onCreateView.
	 */
	private static View mRootView;

	/**
	 * These three are looked up lazily in processRideList and then reused for later rebuilds.
	 */
	private LayoutInflater mLayoutInflater = null;
	private LinearLayout mRideContentLayout = null;
	private LinearLayout mNoRidelayout = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		ALTLog.d("ScreenName", mScreenName);
		
		mTrackRideInfoFragment = this;
		
		if (ALTCommonUtils.currentActivity != null) {
			AsterRideUtils.changeStatusBarColor(ALTCommonUtils.currentActivity,
					getResources().getColor(R.color.action_bar_color));
		}
		HomeFragmentActivity.startTrackRide(true, true, true);
		FireBaseConfig.initializeScreenTracker("Track_Driver_List",
				ALTCommonUtils.currentActivity);
		ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO,
				"Entering Support Fragment");
		
		// The shared view from an earlier instance may still sit in a parent. It is detached here
		// before the field is replaced with a fresh inflation.
		if (mRootView != null) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null)
				parent.removeView(mRootView);
		}
		try {
			mRootView = inflater.inflate(R.layout.track_ride_list_fragemnt,
					container, false);
		} catch (InflateException e) {
			ALTLog.d(mScreenName, e.getMessage());
		}
		AsterRideUtils.setHomeSceenActionBarContent(mRootView, "TRACK DRIVER",
				"setTitle");
		// The loader and the request start here, so every creation of the view fetches the ride
		// list again.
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
		mTrackRideInfoFragment = this;
		// Restores the shared current activity on each resume. The network check, the dialogs and
		// the inflater lookup below all read it.
		ALTCommonUtils.currentActivity = mTrackRideInfoFragment.getActivity();
	}

	/**
	 * Rebuilds both containers from TrackRideData.getBookingHistoryList(). An entry whose JSON has
	 * a "noRide" key becomes a message row in the no-ride layout and hides the ride layout. Any
	 * other entry becomes a ride row in the ride layout and hides the no-ride layout. Both
	 * containers are cleared first, so a repeated call does not duplicate rows. Nothing is built
	 * unless the root view and both containers exist.
	 */
	private void processRideList() {

		if (mRootView != null) {
			if (mRideContentLayout == null) {
				mRideContentLayout = (LinearLayout) mRootView
						.findViewById(R.id.track_ride_content_layout);
			}
			if (mRideContentLayout != null) {
				mRideContentLayout.removeAllViews();
			}

			if (mNoRidelayout == null) {
				mNoRidelayout = (LinearLayout) mRootView
						.findViewById(R.id.track_ride_no_content_layout);
			}
			if (mNoRidelayout != null) {
				mNoRidelayout.removeAllViews();
			}

			if (mLayoutInflater == null) {
				// The inflater comes from the current activity, not from the fragment's own
				// context.
				mLayoutInflater = (LayoutInflater) ALTCommonUtils.currentActivity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			if (mNoRidelayout != null && mRideContentLayout != null)

			{
				for (final TrackRideData ride : TrackRideData
						.getBookingHistoryList()) {
					final JSONObject mRideObj = ride.getRideObj();

					if (mRideObj.has("noRide")) {
						final View mRidecontentRowView = mLayoutInflater
								.inflate(R.layout.track_ride_no_ride_list_row,
										mNoRidelayout, false);

						TextView mMessageTextView = (TextView) mRidecontentRowView
								.findViewById(R.id.track_driver_now_ride_row_text);
						TextView mTabButton = (TextView) mRidecontentRowView
								.findViewById(R.id.track_driver_tab_book_ride_button);

						if (mTabButton != null) {
							mTabButton
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											// The book-ride button leaves this screen for the home
											// menu fragment.
											AsterRideUtils.screenForword(
													ALTCommonUtils.currentActivity,
													ScreenForwordUtils
															.homeScreenForword(
																	mScreenName,
																	AsterRideConstant.FRAGMENT_MENU_HOME), 1);

										}
									});
						}
						HandleViewsUtils.TextView_SetHTMLContent(
								mMessageTextView, mRideObj.optString("noRide"));

						if (mNoRidelayout != null && mRidecontentRowView != null) {
							mNoRidelayout.addView(mRidecontentRowView);
							mNoRidelayout.setVisibility(View.VISIBLE);
						}
						if (mRideContentLayout != null) {
							mRideContentLayout.setVisibility(View.GONE);
						}
					} else {
						final View mRidecontentRowView = mLayoutInflater
								.inflate(R.layout.track_ride_list_row,
										mRideContentLayout, false);

						if (mRidecontentRowView != null) {
							TextView mPickUpLoacation = (TextView) mRidecontentRowView
									.findViewById(R.id.track_driver_row_pickup);
							TextView mPickUpTime = (TextView) mRidecontentRowView
									.findViewById(R.id.track_driver_row_time);
							TextView mDrivername = (TextView) mRidecontentRowView
									.findViewById(R.id.track_driver_drivername_text);
							TextView mDriverSlogan = (TextView) mRidecontentRowView
									.findViewById(R.id.track_driver_driver_slogon_text);
							ImageView mProfileImage = (ImageView) mRidecontentRowView
									.findViewById(R.id.track_driver_driver_profile_image);

							HandleViewsUtils
									.TextView_SetText(mPickUpLoacation,
											mRideObj.optString("pickup"));
							HandleViewsUtils
									.TextView_SetText(mPickUpTime,
											mRideObj.optString("Date"));

							HandleViewsUtils.TextView_SetText(mDrivername,
									mRideObj.optString("driverName"));
							// optString returns "" for a missing key, so the slogan view keeps its
							// layout text unless the reply carries a non-empty value.
							if (!"".equals(mRideObj
									.optString("mDriverSlogan"))) {
								HandleViewsUtils
										.TextView_SetText(mDriverSlogan,
												mRideObj.optString("mDriverSlogan"));
							}
							if (mProfileImage != null
									&& !""
											.equals((mRideObj
													.optString("driverImageUrl")))) {
								AsterRideUtils.setBitmapImage(mProfileImage,
										mRideObj.optString("driverImageUrl"));
							}
							ImageView mGPS = (ImageView) mRidecontentRowView
									.findViewById(R.id.track_driver_track_driver);
							if (mGPS != null) {
								mGPS.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										// Tapping the GPS icon opens driver tracking with this
										// row's booking reference and its full ride JSON.
										AsterRideUtils
												.screenForword(
														ALTCommonUtils.currentActivity,
														ScreenForwordUtils
																.TrackDriver(
																		mScreenName,
																		mRideObj.optString("bookingRefId"),
																		mRideObj),
														1);

									}
								});
							}

							ImageView mCallDriverimage = (ImageView) mRidecontentRowView
									.findViewById(R.id.track_driver_call_driver);
							if (mCallDriverimage != null) {
								final String mobileNo = mRideObj
										.optString("driverMobile");
								// Without a mobile number, the call icon and its divider view are
								// both hidden instead of being left inactive.
								if (mobileNo != null
										&& !"".equals(mobileNo)) {
									mCallDriverimage
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {

													AsterRideUtils
															.showMobileNoDialog(
																	ALTCommonUtils.currentActivity,
																	ALTConstants.MOBILE_NO_OPTIONS_MESSAGE
																			+ mobileNo,
																	mobileNo,
																	"Call/Text Driver");

												}
											});
								} else {
									View mLineView = mRidecontentRowView
											.findViewById(R.id.track_driver_call_driver_view);
									if (mLineView != null) {
										mLineView.setVisibility(View.GONE);
									}
									mCallDriverimage.setVisibility(View.GONE);
								}
							}
							mRideContentLayout.setVisibility(View.VISIBLE);
							mRideContentLayout.addView(mRidecontentRowView);
							if (mNoRidelayout != null) {
								mNoRidelayout.setVisibility(View.GONE);
							}
						}

					}
				}
			}
		}
	}

	/**
	 * When there is no connection, only the network-error dialog is shown. No loader starts and no
	 * request is sent.
	 */
	private void progressGetTrackRides() {
		if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {

			ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("passengerId", AsterRideUtils
					.getPassengerId(ALTCommonUtils.currentActivity));
			AsterRideUtils.executeRequest(
					AsterRideConstant.URL.GET_TRACK_RIDE.getURL(), postParams,
					mTrackRideInfoFragment);
		} else {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					ALTConstants.NETWORK_ERR_MSG, "bradarix");
		}
	}

	/**
	 * Handles statuses other than -1 and -2. Status "1" reads data.startRides. A null or empty
	 * array yields one no-ride placeholder carrying the stock message, and each array element is
	 * otherwise passed to setBookingHistoryList as a new TrackRideData. Status "2" and any other
	 * status use data.message as the placeholder text. The loader is dismissed at the end whatever
	 * the branch.
	 */
	private void processTrackRideResponse(JSONObject jsonObj) {

		TrackRideData mTrackRideData = new TrackRideData();

		if (jsonObj.optString("status").equalsIgnoreCase("1")) {

			JSONArray rideDataArray = jsonObj.optJSONObject("data")
					.optJSONArray("startRides");
			if (rideDataArray == null || rideDataArray.length() == 0) {
				try {
					JSONObject noRideObj = new JSONObject();
					noRideObj.put("noRide",
							ALTConstants.TRACK_DRIVER_NO_RIDES);
					mTrackRideData
							.setBookingHistoryList(new TrackRideData(noRideObj));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				for (int i = 0; i < rideDataArray.length(); i++) {
					JSONObject rideDataObj = rideDataArray.optJSONObject(i);

					mTrackRideData.setBookingHistoryList(new TrackRideData(
							rideDataObj));
				}
			}
			// Exactly one ride bypasses the list. For example, startRides of length 1 forwards
			// with source "direct" and request code 7, so processRideList is never called. Lengths
			// 0 and 2 or more, and a null array, go to processRideList.
			if (rideDataArray != null && rideDataArray.length() == 1) {
				AsterRideUtils.screenForword(
						ALTCommonUtils.currentActivity,
						ScreenForwordUtils.TrackDriver("direct", rideDataArray
								.optJSONObject(0).optString("bookingRefId"),
								rideDataArray.optJSONObject(0)),
						7);

			} else {

				processRideList();
			}
		} else if (jsonObj.optString("status").equalsIgnoreCase("2")) {
			try {
				JSONObject noRideObj = new JSONObject();
				noRideObj.put("noRide", jsonObj.optJSONObject("data")
						.optString("message"));
				mTrackRideData.setBookingHistoryList(new TrackRideData(
						noRideObj));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			processRideList();
		} else {
			try {
				JSONObject noRideObj = new JSONObject();
				noRideObj.put("noRide", jsonObj.optJSONObject("data")
						.optString("message"));
				mTrackRideData.setBookingHistoryList(new TrackRideData(
						noRideObj));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			processRideList();
		}
		ALTProgressDialog.dismissLoader();
	}

	@Override
	public void onRequestComplete(String result, boolean googleRequest)
	{
		// A reply that does not parse to JSON skips every branch, and only the loader is
		// dismissed.
		JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
		if (jsonObj != null) {
			// Status -1 opens the logout dialog and -2 a plain message dialog, both with
			// data.message. Neither path builds the list.
			if (jsonObj.optString("status").equalsIgnoreCase("-1")) {
				AsterRideUtils.showLogoutDialog(ALTCommonUtils.currentActivity,
						jsonObj.optJSONObject("data").optString("message"),
						false);
			} else if (jsonObj.optString("status").equalsIgnoreCase("-2")) {
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
						jsonObj.optJSONObject("data").optString("message"), "");
			} else {

				processTrackRideResponse(jsonObj);
			}

		}
		ALTProgressDialog.dismissLoader();
	}

	@Override
	public void onRequestFailure(String exception) {
		// A failed request only dismisses the loader, so the layouts keep whatever they showed
		// before.
		ALTProgressDialog.dismissLoader();
	}

}

/*
 * Shows the passenger's referral earnings and the list of referred passengers, and opens any
 * dialog that a push notification asked for. onCreate registers the activity as the shared current
 * activity, rebuilds any tracked-ride overlay, and starts the earnings request with a loader. The
 * reply arrives in onRequestComplete. Status -1 leads to logout and -2 to a message that returns
 * to the home screen. Any other status goes to processGetEarningDetailsResponse, which switches
 * between the content layout and the empty-list layout. Back navigation always returns to the home
 * screen on the invite-friends menu fragment.
 */
package com.bradarix.passenger;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTProgressDialog;
import com.bradarix.passenger.adapter.InviteFriendsEarningAdapter;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.trackride.AdvanceBookingDriverDetailsLayoutUtils;
import com.bradarix.passenger.trackride.DriverDetailsLayoutUtils;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.CommonServerUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteFriendsEarningDetailsActivity extends FragmentActivity
		implements View.OnClickListener,ALTDataRequestListener {

	private InviteFriendsEarningDetailsActivity mInviteFriendsEarningDetailsActivity = null;
	private final String mScreenName = "InviteFriends";
	private RelativeLayout mEmptyListLayout;
	private LinearLayout mContentLayout;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mInviteFriendsEarningDetailsActivity = this;
		// The network checks, loader and dialogs below all use ALTCommonUtils.currentActivity, so
		// it must be set before processGetEarningDetailsCall runs.
		ALTCommonUtils.currentActivity = mInviteFriendsEarningDetailsActivity;
		AsterRideUtils.changeStatusBarColor(mInviteFriendsEarningDetailsActivity, getResources().getColor(R.color.action_bar_color));
		CommonServerUtils.pushHandling(getIntent().getExtras());
		setContentView(R.layout.invite_friends_earning);
		startTrackRide();
		CommonServerUtils.pushHandling(getIntent().getExtras());
		FireBaseConfig.initializeScreenTracker("Invite_friends_earned_DETAILS", mInviteFriendsEarningDetailsActivity);
		ImageView mBackImage = (ImageView) findViewById(R.id.invite_friends_earning_header_back_img);
		if (mBackImage != null)
			mBackImage.setOnClickListener(mInviteFriendsEarningDetailsActivity);
		mEmptyListLayout = (RelativeLayout) findViewById(R.id.invite_friends_empty_list_layout);
		mContentLayout = (LinearLayout) findViewById(R.id.invite_friends_content_layout);
		processGetEarningDetailsCall();
		// Only the pageName extra is read here; a value other than the three listed opens no
		// dialog.
		Bundle bundle = getIntent().getExtras();
		// open the dialog the push message asks for
		if ("driverTips".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName)))
			ScreenForwordUtils.DriverTipDialog(bundle);
		else if ("safetyAlert".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName)))
			ScreenForwordUtils.SafetyAlertDialog(bundle);
		else if ("reachedSafetyAlert".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName)))
			ScreenForwordUtils.ReachedSafelyDialog(bundle);
	}

	/**
	 * When the last accepted ride id equals the advance-booking id, the stored advance-booking id
	 * and email are cleared first. For example, if both ids are "R7", the advance entry is emptied
	 * and the regular driver-details layout is built for "R7". The advance-booking layout is built
	 * only when no regular ride id is stored.
	 */
	private void startTrackRide() {
		if (mInviteFriendsEarningDetailsActivity != null) {
			if (AsterRideUtils.getLastAcceptedRideId(mInviteFriendsEarningDetailsActivity) != null && AsterRideUtils.getLastAcceptedRideId(mInviteFriendsEarningDetailsActivity).equalsIgnoreCase(AsterRideUtils.
					getLastAdvanceBookingAcceptedRideId(mInviteFriendsEarningDetailsActivity))) {
				AsterRideUtils.saveLastAdvanceBookingAcceptedRideId(mInviteFriendsEarningDetailsActivity, "");
				AsterRideUtils.saveLastAdvanceBookingAcceptedRidePassengerEmail(mInviteFriendsEarningDetailsActivity, "");
			}

			if (AsterRideUtils.getLastAcceptedRideId(mInviteFriendsEarningDetailsActivity) != null && !"".equals(AsterRideUtils.getLastAcceptedRideId(mInviteFriendsEarningDetailsActivity))) {
				new DriverDetailsLayoutUtils(mInviteFriendsEarningDetailsActivity,
						mInviteFriendsEarningDetailsActivity.getSupportFragmentManager(),
						AsterRideUtils.getLastAcceptedRideId(mInviteFriendsEarningDetailsActivity),
						AsterRideUtils.getLastAcceptedRidePassengerEmail(mInviteFriendsEarningDetailsActivity),
						true, true);
			} else if (AsterRideUtils.getLastAdvanceBookingAcceptedRideId(mInviteFriendsEarningDetailsActivity) != null && !"".
					equals(AsterRideUtils.getLastAdvanceBookingAcceptedRideId(mInviteFriendsEarningDetailsActivity))) {
				new AdvanceBookingDriverDetailsLayoutUtils(mInviteFriendsEarningDetailsActivity,
						mInviteFriendsEarningDetailsActivity.getSupportFragmentManager(),
						AsterRideUtils.getLastAdvanceBookingAcceptedRideId(mInviteFriendsEarningDetailsActivity),
						AsterRideUtils.getLastAdvanceBookingAcceptedRidePassengerEmail(mInviteFriendsEarningDetailsActivity), true);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.invite_friends_earning_header_back_img:
				FireBaseConfig.sendEvent(mInviteFriendsEarningDetailsActivity, "Invite_friends_earned_DETAILS", "Back button pressed", "Invite_friends_earned_DETAILS");
				onBackPressed();
				break;

			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// The superclass back handling is not called; the screen instead forwards to the home
		// screen with the invite-friends fragment selected.
		AsterRideUtils.screenForword(mInviteFriendsEarningDetailsActivity,
				ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_INVITE_FRIENDS), Activity.RESULT_FIRST_USER);
	}

	/**
	 * The loader is shown only when a request is sent, and both listener callbacks dismiss it.
	 * When offline, a message dialog appears and the layouts stay as inflated.
	 */
	private void processGetEarningDetailsCall() {
		if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
			Map<String, String> postParamMap = new HashMap<String, String>();
			ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
			postParamMap.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
			AsterRideUtils.executeRequest(AsterRideConstant.URL.GET_PASSENGER_EARNING_MONEY.getURL(), postParamMap, mInviteFriendsEarningDetailsActivity);
		} else
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_ERR_MSG, "bradarix");
	}

	private void processGetEarningDetailsResponse(JSONObject jsonObj){
		// Content is shown only when the status is "1" and a data key is present; every other
		// reply shows the empty-list layout.
		if (jsonObj.optString("status").equalsIgnoreCase("1") && jsonObj.has("data")) {
			if (mEmptyListLayout != null)
				mEmptyListLayout.setVisibility(View.GONE);
			if (mContentLayout != null)
				mContentLayout.setVisibility(View.VISIBLE);
			JSONObject dataObj = jsonObj.optJSONObject("data");
			TextView mEarning=(TextView) findViewById(R.id.invite_friends_earnings_money);
			HandleViewsUtils.TextView_SetText(mEarning, dataObj.optString("earnings"));
			// If referredPassenger is missing, the earnings amount is still shown but the list
			// gets no adapter and stays empty.
			JSONArray mReferedPassenger = dataObj.optJSONArray("referredPassenger");
			if (mReferedPassenger != null) {
				ListView mEarningList = (ListView) findViewById(R.id.invite_friends_earning_list_view);
				if (mEarningList != null) {
					InviteFriendsEarningAdapter  mInviteFriendsEarningAdapter= new InviteFriendsEarningAdapter(mInviteFriendsEarningDetailsActivity,mReferedPassenger);
					if(mInviteFriendsEarningAdapter != null)
						mEarningList.setAdapter(mInviteFriendsEarningAdapter);
				}
			}
		} else {
			if (mEmptyListLayout != null)
				mEmptyListLayout.setVisibility(View.VISIBLE);
			if (mContentLayout != null)
				mContentLayout.setVisibility(View.GONE);
			TextView mEmptyMessageTextView = (TextView) findViewById(R.id.inveite_friends_earing_wallet_message);
			// This path shows the message from the data object. optJSONObject returns null when data
			// is absent, so a status-only reply shows an empty message.
			HandleViewsUtils.TextView_SetText(mEmptyMessageTextView, jsonObj.optJSONObject("data") != null ? jsonObj.optJSONObject("data").optString("message") : "");
		}
	}

	/**
	 * Status -1 and -2 are handled here for this screen's only request. An unparsable result does
	 * nothing except dismiss the loader.
	 */
	@Override
	public void onRequestComplete(String result, boolean isGoogleResult) {
		JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
		if (jsonObj != null) {
			if (jsonObj.optString("status").equalsIgnoreCase("-1"))
				AsterRideUtils.showLogoutDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), false);
			else if (jsonObj.optString("status").equalsIgnoreCase("-2"))
				AsterRideUtils.showMessageIntentDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), "Invite Friends's",
						ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME));
			else
				processGetEarningDetailsResponse(jsonObj);
		}
		// This runs after every reply, parsed or not, so the loader never outlives the request.
		ALTProgressDialog.dismissLoader();
	}

	@Override
	public void onRequestFailure(String exception) {
		// A failed request also offers a return to the home screen, through a dialog that forwards
		// to the home menu fragment.
		ALTProgressDialog.dismissLoader();
		AsterRideUtils.showMessageIntentDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_SERVER_ERR_MSG, "Invite Friends's",
				ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME));
	}
}

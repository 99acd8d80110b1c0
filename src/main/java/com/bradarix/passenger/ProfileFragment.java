/*
 * Shows the signed-in passenger's stored profile (photo, full name, home address, email and
 * mobile) on a read-only screen, with a route to editing it. onCreateView sets the status bar
 * colour, starts ride tracking through HomeFragmentActivity, registers the screen with analytics
 * and inflates the layout. It then hands the root view to initializeContent, which reads every
 * value through AsterRideUtils using the shared ALTCommonUtils.currentActivity as context. Tapping
 * the edit label calls onEditClicked, which stops ride tracking, logs an event and forwards to the
 * edit-profile screen.
 */
package com.bradarix.passenger;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTLog;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;

/**
 * This fragment is used to show passenger info.
 */

public class ProfileFragment extends Fragment  {

	/**
	 * Root view kept between onCreateView calls. It is detached from any earlier parent before a
	 * fresh layout replaces it.
	 */
	private View mRootView;
	private final String mScreenName = "PROFILE";
	private ProfileFragment mProfileActivity = null;

	public ProfileFragment() {

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		ALTLog.d("ScreenName", mScreenName);
		mProfileActivity = this;

		// The status bar colour is changed only when a current activity is registered, because the
		// helper works on that activity.
		if (ALTCommonUtils.currentActivity != null) {
			AsterRideUtils.changeStatusBarColor(ALTCommonUtils.currentActivity,
					getResources().getColor(
							R.color.dark_status_bar_color));
		}
		// Tracking started here with the flags as given is stopped again by onEditClicked before
		// leaving for the edit screen.
		HomeFragmentActivity.startTrackRide(true, false, true);

		FireBaseConfig.initializeScreenTracker("Profile", ALTCommonUtils.currentActivity);

		if (mRootView != null) {
			ViewGroup view = (ViewGroup) mRootView.getParent();
			if (view != null) {
				view.removeView(mRootView);
			}
		}
		// If inflation throws InflateException the error is only logged and mRootView keeps its
		// previous value. When that value is null, initializeContent skips all view setup through
		// its own null check.
		try {
			mRootView = inflater.inflate(R.layout.profile_fragment, container,
					false);
		} catch (InflateException e) {
			ALTLog.d("PROFILE", e.getMessage());

		}
		// Setting title to action bar
		AsterRideUtils.setHomeSceenActionBarContent(mRootView, "", "Profile");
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

	/**
	 * Fills each view from the stored passenger data, and only when a root view exists. Click
	 * wiring happens here too, so the edit label works only after onCreateView has inflated the
	 * layout.
	 */
	private void initializeContent() {

		if (mRootView != null) {

			TextView mEditprofile = (TextView) mRootView
					.findViewById(R.id.profile_edit);
			if (mEditprofile != null) {
				mEditprofile.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onEditClicked();
					}


				});
			}

			ImageView mProfileImage = (ImageView) mRootView
					.findViewById(R.id.profile_image);
			AsterRideUtils.setBitmapImage(mProfileImage , AsterRideUtils.getPassengerProfile(ALTCommonUtils.currentActivity));

			TextView mProfileName = (TextView) mRootView
					.findViewById(R.id.profile_name);
			// Name is first and last name joined by one space; for example "Ann" and "Lee" give
			// "Ann Lee".
			HandleViewsUtils.TextView_SetText(mProfileName,
					AsterRideUtils.getFirstName(ALTCommonUtils.currentActivity) + " "
							+ AsterRideUtils.getLastName(ALTCommonUtils.currentActivity));

			String address = null;
			// address stays null unless the stored home address is both non-null and non-empty.
			if (AsterRideUtils.getHomeAddress(ALTCommonUtils.currentActivity) != null
					&& !"".equals(AsterRideUtils
					.getHomeAddress(ALTCommonUtils.currentActivity))) {
				address = AsterRideUtils
						.getHomeAddress(ALTCommonUtils.currentActivity);
			}
			TextView mProfileAddress = (TextView) mRootView
					.findViewById(R.id.profile_addresss_value);
			// With no usable address, both the address text and its divider line are hidden, so
			// the screen shows no blank address row.
			if (address != null && !"".equals(address)) {
				HandleViewsUtils.TextView_SetText(mProfileAddress, address);
			} else {
				View mAddressLineView = mRootView
						.findViewById(R.id.profile_addresss_lineview);
				if (mAddressLineView != null) {
					mAddressLineView.setVisibility(View.GONE);
				}
				if (mProfileAddress != null) {
					mProfileAddress.setVisibility(View.GONE);
				}
			}

			TextView mProfileEmail = (TextView) mRootView
					.findViewById(R.id.profile_email_value);
			HandleViewsUtils.TextView_SetText(mProfileEmail,
					AsterRideUtils.getEmail(ALTCommonUtils.currentActivity));

			TextView mProfileMobile = (TextView) mRootView
					.findViewById(R.id.profile_mobile_value);
			HandleViewsUtils.TextView_SetText(mProfileMobile, AsterRideUtils
					.getPassengerMobile(ALTCommonUtils.currentActivity));

		}

	}

	/**
	 * Public entry point used by the edit label's listener. Ride tracking is stopped before
	 * forwarding so it does not keep running once the profile screen is left.
	 */
	public void onEditClicked() {
		HomeFragmentActivity.stopTrackRide();
		FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Profile", "Edit option clicked", "Profile");
		AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
				ScreenForwordUtils.EditProfileScreen(mScreenName),
				1);
	}


}

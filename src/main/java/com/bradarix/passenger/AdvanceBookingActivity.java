/*
 * Hosts the advance booking screen inside a fragment container. On creation it registers itself as
 * the shared current activity and hands the intent extras to push handling. The pageName extra
 * then picks one of three dialogs; with any other value, or with no extras, it shows an
 * AdvanceBookingFragment built with argument "type" 0. Back presses go to the home menu unless the
 * fragment reports its vehicle view as open.
 */
package com.bradarix.passenger;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.draronor.altlib.ALTCommonUtils;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.CommonServerUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;

public class AdvanceBookingActivity extends FragmentActivity {

	/**
	 * Static reference to the latest created instance, set in onCreate and not cleared anywhere
	 * shown.
	 */
	private static AdvanceBookingActivity mAdvanceBookingActivity = null;
	private final String mScreenName = "Advance booking";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdvanceBookingActivity = this;
		// Later navigation, such as the back handler, reads this shared global, so it must point
		// here before any of it runs.
		ALTCommonUtils.currentActivity = mAdvanceBookingActivity;
		// Must run before setContentView, because the platform rejects window feature requests
		// once content has been set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		CommonServerUtils.pushHandling(getIntent().getExtras());

		setContentView(R.layout.advance_booking_activity);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The match ignores case, so "DriverTips" also matches; a missing pageName matches no
			// branch and falls through to the fragment.
			if ("driverTips".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))) {
				ScreenForwordUtils.DriverTipDialog(bundle);
			} else if ("safetyAlert".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))) {
				ScreenForwordUtils.SafetyAlertDialog(bundle);
			} else if ("reachedSafetyAlert".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))) {
				ScreenForwordUtils.ReachedSafelyDialog(bundle);
			} else {
				// Only this branch and the no-extras branch fill the content frame; when a dialog
				// branch runs, no fragment is added.
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				AdvanceBookingFragment mAdvanceBookingFragment = new AdvanceBookingFragment();
				Bundle args = new Bundle();
				args.putInt("type", 0);
				mAdvanceBookingFragment.setArguments(args);
				ft.replace(R.id.advance_booking_content_frame, mAdvanceBookingFragment);
				// Allowing state loss lets the commit go ahead even after state was saved, but the
				// transaction may then be lost on restore.
				ft.commitAllowingStateLoss();
			}
		} else {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			AdvanceBookingFragment mAdvanceBookingFragment = new AdvanceBookingFragment();
			Bundle args = new Bundle();
			args.putInt("type", 0);
			mAdvanceBookingFragment.setArguments(args);
			ft.replace(R.id.advance_booking_content_frame, mAdvanceBookingFragment);
			ft.commitAllowingStateLoss();
		}

	}

		@Override
	public void onBackPressed() {
		// While the vehicle view is open the press is ignored, since super.onBackPressed is never
		// called and the activity stays.
		if (!AdvanceBookingFragment.isVehicleViewOpen()) {
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Advance_Booking", "System back button clicked",
					"Advance_Booking");
			AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
					ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME), 1);
		}
	}
}

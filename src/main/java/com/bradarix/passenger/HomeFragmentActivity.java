/*
 * Hosts the side menu and swaps the selected page's fragment into the content frame. onCreate
 * starts a sync, handles any push extras and builds the menu rows. It then selects the row named
 * by the "selectMenu" extra, falling back to home. The drawer views, the selected position and the
 * activity itself are statics shared across instances; startTrackRide and stopTrackRide use the
 * static activity to put the driver details panel over the page or remove it. Back first closes
 * the drawer, then returns to home, then lets the home page close its vehicle panel before the app
 * goes to the background.
 */
package com.bradarix.passenger;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTLog;
import com.bradarix.passenger.adapter.MenuAdapter;
import com.bradarix.passenger.adapter.MenuOptions;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.trackride.AdvanceBookingDriverDetailsLayoutUtils;
import com.bradarix.passenger.trackride.DriverDetailsLayoutUtils;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.CommonServerUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;

import java.util.ArrayList;

/**
 * Home screen: a side menu (row 0 the profile header, then the AsterRideConstant.FRAGMENT_MENU_*
 * rows) and a content frame showing the fragment of the selected row. Each row's content names
 * the page it opens; the track row opens the passenger's own rides while one of them is accepted,
 * friends' rides otherwise. The preferred-driver page has its own row after log out.
 */
public class HomeFragmentActivity extends FragmentActivity implements AdapterView.OnItemClickListener {

	/**
	 * Public statics pointing at the latest home's drawer views; onDestroy clears them only for
	 * that same instance.
	 */
	public static DrawerLayout mDrawerLayout;
	public static ListView mDrawerList;
	/**
	 * Static, so it outlives an instance. Only selectMenu changes it, and only when a page is
	 * shown, so picking log out never changes it; onBackPressed compares it with
	 * FRAGMENT_MENU_HOME.
	 */
	public static int mSelectedMenuPosition = AsterRideConstant.FRAGMENT_MENU_HOME;
	/**
	 * Read by the static startTrackRide, which does nothing while this is null.
	 */
	private static HomeFragmentActivity mHomeFragmentActivity = null;
	private final String mScreenName = "Home";
	private ArrayList<MenuOptions> mMenuList;
	private MenuAdapter mMenuAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mHomeFragmentActivity = this;
		ALTCommonUtils.currentActivity = mHomeFragmentActivity;
		AsterRideUtils.changeStatusBarColor(mHomeFragmentActivity, getResources().getColor(R.color.action_bar_color));
		setContentView(R.layout.home_fragment_activity);
		FireBaseConfig.initializeScreenTracker("Home_Fragment_Activity", mHomeFragmentActivity);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.home_drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.home_menu_list);
		mDrawerList.setOnItemClickListener(mHomeFragmentActivity);

		// Vehicles and screen contents the login answer asked for are fetched once home opens.
		CommonServerUtils.progressSync(AsterRideUtils.getPassengerId(mHomeFragmentActivity));

		// Push extras are handled before the menu exists; handlePushExtras only shows dialogs and
		// stores ids and never touches the menu.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			handlePushExtras(bundle);
		}
		// Must run before selectMenu, which reads mMenuList.
		initializeMenu();
		int position = AsterRideConstant.FRAGMENT_MENU_HOME;
		try {
			// e.g. "3" selects row 3, while "abc" throws NumberFormatException, which is logged
			// and leaves home.
			if (bundle != null && bundle.getString("selectMenu") != null) {
				position = Integer.parseInt(bundle.getString("selectMenu"));
			}
		} catch (NumberFormatException e) {
			ALTLog.d(mScreenName, e.getMessage());
		}
		// Out-of-range positions and the log out row fall back to home, so opening the screen
		// never starts with the logout dialog. e.g. "20" with eleven rows becomes home.
		if (position < 0 || position >= mMenuList.size() || position == AsterRideConstant.FRAGMENT_MENU_LOGOUT) {
			position = AsterRideConstant.FRAGMENT_MENU_HOME;
		}
		selectMenu(position);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-pointed on resume because another activity may have taken the shared currentActivity
		// in the meantime.
		mHomeFragmentActivity = this;
		ALTCommonUtils.currentActivity = mHomeFragmentActivity;
	}

	@Override
	protected void onDestroy() {
		// A newer home may already be showing, so only this instance's own references are cleared.
		if (mHomeFragmentActivity == this) {
			mHomeFragmentActivity = null;
			mDrawerLayout = null;
			mDrawerList = null;
		}
		super.onDestroy();
	}

	/**
	 * Builds the menu rows; the row index is the FRAGMENT_MENU_* position and the content the page.
	 */
	private void initializeMenu() {
		// menu acts only as a collector: rows go in through addMenu and the built list comes back
		// from getMenuList.
		MenuOptions menu = new MenuOptions();
		// Every row gets the same icon pair, stored as drawable resource ids turned into strings.
		String mIcon = String.valueOf(R.drawable.home_menu_icon);
		String mSelectedIcon = String.valueOf(R.drawable.home_menu_icon_selected);
		// Eleven rows in FRAGMENT_MENU_* order. The sixth row's title and page depend on
		// isOwnRideAccepted when the menu is built, so that row changes only when the menu is
		// rebuilt.
		String[][] rows = {{"Profile", "Profile"}, {"Home", "Home"}, {"Booking History", "BookingHistory"},
				{"Promotions", "Promotions"}, {"Invite Friends", "InviteFriends"},
				isOwnRideAccepted() ? new String[]{"Track Driver", "TrackRide"} : new String[]{"Track Friend's Ride", "TrackFriendRide"},
				{"Rate Card", "RateCard"}, {"Settings", "Settings"}, {"Support", "Support"}, {"Log Out", "Logout"},
				{"Preferred Driver", "PreferredDriver"}};
		for (String[] row : rows) {
			menu.addMenu(new MenuOptions(mIcon, mSelectedIcon, row[0], row[1]));
		}
		mMenuList = menu.getMenuList();
		mMenuAdapter = new MenuAdapter(mHomeFragmentActivity, mMenuList);
		mDrawerList.setAdapter(mMenuAdapter);
	}

	/**
	 * True when either stored accepted ride id, regular or advance, is non-null and non-empty. It
	 * reads through the static activity, so it needs onCreate to have set that activity first.
	 */
	private static boolean isOwnRideAccepted() {
		String rideId = AsterRideUtils.getLastAcceptedRideId(mHomeFragmentActivity);
		String advanceRideId = AsterRideUtils.getLastAdvanceBookingAcceptedRideId(mHomeFragmentActivity);
		return (rideId != null && !"".equals(rideId)) || (advanceRideId != null && !"".equals(advanceRideId));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position comes from the list view showing mMenuList through the adapter, so it indexes
		// the same rows.
		FireBaseConfig.sendEvent(mHomeFragmentActivity, "Home_Fragment_Activity", mMenuList.get(position).getTitle() + " menu selected",
				"Home_Fragment_Activity");
		selectMenu(position);
	}

	/**
	 * Shows the page of the menu row; log out only opens the confirmation and keeps the current page.
	 */
	private void selectMenu(int position) {
		// Dispatches on the row's content, not its index, so each page follows its content string
		// wherever the row sits.
		String page = mMenuList.get(position).getContent();
		Fragment fragment;
		if ("Logout".equals(page)) {
			mDrawerLayout.closeDrawer(mDrawerList);
			AsterRideUtils.showLogoutDialog(mHomeFragmentActivity, ALTConstants.LOGOUT_INFO_MESSAGE, true);
			return;
		} else if ("Profile".equals(page)) {
			fragment = new ProfileFragment();
		} else if ("BookingHistory".equals(page)) {
			fragment = new BookingHistoryFragment();
		} else if ("Promotions".equals(page)) {
			fragment = new PromotionFragment();
		} else if ("InviteFriends".equals(page)) {
			fragment = new InviteFriendsFragment();
		} else if ("TrackRide".equals(page)) {
			fragment = new TrackRideInfoFragment();
		} else if ("TrackFriendRide".equals(page)) {
			fragment = new TrackFriendRideInfoFragment();
		} else if ("RateCard".equals(page)) {
			fragment = new RateCardFragment();
		} else if ("Settings".equals(page)) {
			fragment = new SettingsFragment();
		} else if ("Support".equals(page)) {
			fragment = new SupportFragment();
		} else if ("PreferredDriver".equals(page)) {
			fragment = new PreferredDriverListInfoFragment();
		} else if (AsterRideUtils.getAllowedBookingMenu(mHomeFragmentActivity) == AsterRideConstant.BOOKING_ALLOW_ADVANCE_BOOKING) {
			// Only advance booking is allowed here, so home books through the advance booking page,
			// its type 1 putting the menu toggle in its header.
			fragment = new AdvanceBookingFragment();
			Bundle args = new Bundle();
			args.putInt("type", 1);
			fragment.setArguments(args);
		} else {
			// Any other booking setting books through BookRideFragment.
			fragment = new BookRideFragment();
		}
		// Set only once a fragment is chosen, so the logout branch above never becomes the
		// selected row.
		mSelectedMenuPosition = position;
		// Redraws the rows after the selection changes.
		mMenuAdapter.notifyDataSetChanged();
		// commitAllowingStateLoss lets the swap run even after the activity's state is saved, at
		// the cost of the change being lost if that state is later restored.
		getSupportFragmentManager().beginTransaction().replace(R.id.home_content_frame, fragment).commitAllowingStateLoss();
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	/**
	 * Shows what a push hand-off (ScreenForwordUtils.homeScreenPushForword) asks for: the tip,
	 * safety alert or reached-safely dialog, or the pushed message; "isClear" clears the app's notices.
	 */
	private void handlePushExtras(Bundle bundle) {
		String page = bundle.getString(AsterRideConstant.pageName);
		// isClear is checked apart from the page, so it cancels every notification this app
		// posted, whatever dialog follows.
		if ("true".equalsIgnoreCase(bundle.getString("isClear"))) {
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (mNotificationManager != null) {
				mNotificationManager.cancelAll();
			}
		}
		if ("driverTips".equalsIgnoreCase(page)) {
			ScreenForwordUtils.DriverTipDialog(bundle);
		} else if ("safetyAlert".equalsIgnoreCase(page)) {
			ScreenForwordUtils.SafetyAlertDialog(bundle);
		} else if ("reachedSafetyAlert".equalsIgnoreCase(page)) {
			ScreenForwordUtils.ReachedSafelyDialog(bundle);
		} else {
			// An AdvanceBooking message with a non-empty bookingRefId also stores that id and the
			// passenger's own email as the accepted advance booking.
			if ("AdvanceBooking".equalsIgnoreCase(page) && bundle.getString("bookingRefId") != null
					&& !"".equals(bundle.getString("bookingRefId"))) {
				// Saved before the page is built, so the page's startTrackRide shows this booking.
				AsterRideUtils.saveLastAdvanceBookingAcceptedRideId(mHomeFragmentActivity, bundle.getString("bookingRefId"));
				AsterRideUtils.saveLastAdvanceBookingAcceptedRidePassengerEmail(mHomeFragmentActivity, AsterRideUtils.getEmail(mHomeFragmentActivity));
			}
			// Any page other than the three dialog pages, including a missing one, shows the
			// pushed title and message.
			AsterRideUtils.showMessageDialog(mHomeFragmentActivity, bundle.getString("message"), bundle.getString("title"));
		}
	}

	/**
	 * Shows the accepted ride's driver details panel (driver_details_layout) over the page, which
	 * polls the ride estimate until the ride ends: the regular ride first, else the accepted
	 * advance booking when checkAdvanceBooking is set.
	 */
	public static void startTrackRide(boolean checkAdvanceBooking, boolean closeEnable, boolean isShowDetails) {
		// Works on the latest home instance; when none is alive, no panel is shown.
		HomeFragmentActivity mContext = mHomeFragmentActivity;
		if (mContext == null) {
			return;
		}
		String rideId = AsterRideUtils.getLastAcceptedRideId(mContext);
		// The same ride saved under both ids is tracked once, as a regular ride.
		if (rideId != null && rideId.equalsIgnoreCase(AsterRideUtils.getLastAdvanceBookingAcceptedRideId(mContext))) {
			AsterRideUtils.saveLastAdvanceBookingAcceptedRideId(mContext, "");
			AsterRideUtils.saveLastAdvanceBookingAcceptedRidePassengerEmail(mContext, "");
		}
		// Read after the duplicate check above, so an id cleared there is seen as empty.
		String advanceRideId = AsterRideUtils.getLastAdvanceBookingAcceptedRideId(mContext);
		// A stored regular ride always wins, and only its panel receives closeEnable. The advance
		// booking panel appears only when no regular ride is stored and checkAdvanceBooking is
		// true; with checkAdvanceBooking false, a stored advance booking alone shows nothing.
		if (rideId != null && !"".equals(rideId)) {
			new DriverDetailsLayoutUtils(mContext, mContext.getSupportFragmentManager(), rideId,
					AsterRideUtils.getLastAcceptedRidePassengerEmail(mContext), closeEnable, isShowDetails);
		} else if (checkAdvanceBooking && advanceRideId != null && !"".equals(advanceRideId)) {
			new AdvanceBookingDriverDetailsLayoutUtils(mContext, mContext.getSupportFragmentManager(), advanceRideId,
					AsterRideUtils.getLastAdvanceBookingAcceptedRidePassengerEmail(mContext), isShowDetails);
		}
	}

	/**
	 * Removes the driver details panel and stops its polling.
	 */
	public static void stopTrackRide() {
		// Both panel types are stopped whichever one is showing, through their static
		// stopAnimation methods.
		DriverDetailsLayoutUtils.stopAnimation();
		AdvanceBookingDriverDetailsLayoutUtils.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
			mDrawerLayout.closeDrawer(mDrawerList);
		} else if (mSelectedMenuPosition != AsterRideConstant.FRAGMENT_MENU_HOME) {
			// Back from any other page goes to home rather than leaving the activity.
			selectMenu(AsterRideConstant.FRAGMENT_MENU_HOME);
		} else {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.home_content_frame);
			// An open vehicle panel is closed first; otherwise the app goes to the background.
			boolean isConsumed = (fragment instanceof BookRideFragment) ? BookRideFragment.isVehicleViewOpen()
					: (fragment instanceof AdvanceBookingFragment) && AdvanceBookingFragment.isVehicleViewOpen();
			if (!isConsumed) {
				// moveTaskToBack(true) sends the whole task to the background instead of finishing
				// this activity.
				moveTaskToBack(true);
			}
		}
	}
}

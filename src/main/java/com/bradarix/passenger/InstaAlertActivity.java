/*
 * Runs a screen where a passenger manages the contacts who get ride-status alerts. onCreate loads
 * slide content from a local database, builds a ViewPager slide show with bullet indicators that a
 * Timer advances every ten seconds, and asks the server for the receiver list. The area below the
 * slides is rebuilt by assign() into a first-time setup view, an add-contact form, or the contact
 * list. Every network action sets three boolean flags before calling executeRequest with this
 * activity as the listener. onRequestComplete reads those flags to route the JSON reply to one of
 * three handlers, and the list and add/delete handlers rebuild the screen through assign().
 */
package com.bradarix.passenger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTDeviceUtils;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTLog;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTProgressDialog;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.animationfragment.InstaAlertAnimationFragment;
import com.bradarix.passenger.data.InstaAlertData;
import com.bradarix.passenger.database.InstaAlertContentData;
import com.bradarix.passenger.database.InstaAlertContentHandler;
import com.bradarix.passenger.phonecontacts.AssignPhoneContactsTask;
import com.bradarix.passenger.phonecontacts.PhoneContactsListioner;
import com.bradarix.passenger.trackride.AdvanceBookingDriverDetailsLayoutUtils;
import com.bradarix.passenger.trackride.DriverDetailsLayoutUtils;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;
import com.bradarix.passenger.utils.customview.CustomScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener, request listener and phone-contacts listener, so every
 * request it issues reports back to onRequestComplete or onRequestFailure on this same instance.
 */
@SuppressWarnings("deprecation")
public class InstaAlertActivity extends FragmentActivity implements
		OnClickListener, ALTDataRequestListener, PhoneContactsListioner {
	/** Instance variables */
	private InstaAlertActivity mInstaAlertActivity = null;
	private final String mScreenName = "InstaAlert";
	/**
	 * The three view keys that assign() compares against with equalsIgnoreCase; mCurrentView and
	 * mPreviousView hold one of them, or null before the first assign().
	 */
	private final String mFirstTimeSetup = "firstTime";
	private final String mAlertList = "alertList";
	private final String mAlertAdd = "alertAdd";
	/**
	 * Static, so the values are shared by every instance of this activity and outlive any single
	 * one; mPreviousView is read only when back is pressed from the add-contact view.
	 */
	private static String mCurrentView;
	private static String mPreviousView;
	private ViewPager mAnimationViewPager;
	/**
	 * Index of the slide last reported as selected, written only by setSliderbullets; the timer
	 * adds one to it to choose the next slide.
	 */
	private int mAnimationSliderPosition;
	private ImageView mActionBarLayoutColorView;
	/**
	 * Screen size in pixels, read once in onCreate; it sizes the top slide area and sets the
	 * scroll distance over which the header colour fades in.
	 */
	private Point screeneSizePoint;
	private String mPageName;
	private ArrayList<ImageView> mSliderBullets;
	private LayoutInflater mInflater = null;
	private View rideInfoView;
	private LinearLayout mLayoutContent;

	private AutoCompleteTextView mNameAutoCompleteText;
	private EditText mMobile;
	private EditText mEmail;
	/**
	 * Replaced with a fresh instance on every successful list reply; its savePhoneCantactList
	 * stores the receivers, and the list view reads them back through the static
	 * InstaAlertData.getContactList().
	 */
	private InstaAlertData mInstaAlertData = new InstaAlertData();
	/**
	 * The list row whose detail panel is currently expanded, so at most one row is open at a time;
	 * null means none, and it is reset when the setup or add view is shown.
	 */
	private View mOpennedListView = null;
	/**
	 * One Timer per activity instance; once stopAnimationSlider cancels it, a Java Timer cannot
	 * schedule new tasks, so the slide show cannot be restarted on this instance.
	 */
	private final Timer mAnimagtionSliderTimer = new Timer();
	/**
	 * Slide content from the local database; its size sets the number of bullets, the pager's page
	 * count and the wrap point of the auto-advance.
	 */
	private ArrayList<InstaAlertContentData> mPageContent = new ArrayList<InstaAlertContentData>();
	/**
	 * Exactly one of these three flags is set true by each request method just before it sends;
	 * onRequestComplete checks them in this order to pick the reply handler.
	 */
	private boolean isGetList;
	private boolean isSavePrefCall;
	private boolean isResendCall;

	/**
	 * The adapter position is used directly as an index into the static contact list filled by
	 * AssignPhoneContactsTask. Mobile and email are copied only when that contact has them, so an
	 * existing entry in a field is kept otherwise. Any exception, such as an index beyond the
	 * list, is swallowed and leaves both fields unchanged.
	 */
	public AdapterView.OnItemClickListener nameAutocompleteListioner = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				if (AssignPhoneContactsTask.mPhoneContactListDatas != null) {
					if (AssignPhoneContactsTask.mPhoneContactListDatas.get(
							position).getMobileNo() != null) {
						HandleViewsUtils.EditText_SetText(mMobile,
								AssignPhoneContactsTask.mPhoneContactListDatas
										.get(position).getMobileNo());
					}
					if (AssignPhoneContactsTask.mPhoneContactListDatas.get(
							position).getEmail() != null) {
						HandleViewsUtils.EditText_SetText(mEmail,
								AssignPhoneContactsTask.mPhoneContactListDatas
										.get(position).getEmail());
					}
				}
			} catch (Exception e) {
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting no title must happen before setContentView, since Android rejects window
		// features requested after the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		/** Instantiating the variable with current activity */
		mInstaAlertActivity = this;
		// Shared static reference that dialogs and the screen-size lookup below use as their
		// activity, so it has to point at this screen before any of them run.
		ALTCommonUtils.currentActivity = mInstaAlertActivity;
		AsterRideUtils.changeStatusBarColor(mInstaAlertActivity, getResources()
				.getColor(R.color.dark_status_bar_color));
		/** setting the layout view */
		setContentView(R.layout.insta_alert_activity);
		TextView title = (TextView) findViewById(R.id.vehicle_pref_title);
		// The title is HTML so the registered mark renders as a small superscript; API 24 and
		// later use the mode-taking fromHtml, older devices use the single-argument form.
		String                    userActiveRideAddress = "InstaALERT<sup style=' vertical-align: super;font-size: 8px;'>&#174;</sup> SETUP";
		if (Build.VERSION.SDK_INT >= 24) {
			title.setText(Html.fromHtml(userActiveRideAddress, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);

		} else {
			title.setText(Html.fromHtml(userActiveRideAddress), TextView.BufferType.SPANNABLE);
		}
		// Checks for an accepted ride before the rest of the screen is built; see startTrackRide.
		startTrackRide();

		FireBaseConfig.initializeScreenTracker("Insta_Alert_Preference", mInstaAlertActivity);
		// mPageName stays null when the intent has no extras; the string comparisons below call
		// equalsIgnoreCase on the literal, so null simply matches nothing.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mPageName = bundle.containsKey(AsterRideConstant.pageName) ? bundle
					.getString(AsterRideConstant.pageName) : "";
		}
		// To get Page content from local DB
		InstaAlertContentHandler mInstaAlertContentHandler = new InstaAlertContentHandler(
				mInstaAlertActivity);
		// Opens the database, reads all rows and closes it again. mPageContent must be filled
		// before setAnimationBullets and the pager adapter run, because both size themselves from
		// it.
		if (mInstaAlertContentHandler != null) {
			mInstaAlertContentHandler.open();
			mPageContent = mInstaAlertContentHandler.getAllComments();
			mInstaAlertContentHandler.close();
		}

		ImageView mBackImg = (ImageView) findViewById(R.id.insta_alert_header_back_img);
		// The settings and safetyAlertStatus entry points both get the same back image; any other
		// entry keeps the layout's default.
		if ("settings".equalsIgnoreCase(mPageName)) {
			AsterRideUtils.setBitmapImage(mBackImg, String.valueOf(R.drawable.back));
		}
		if ("safetyAlertStatus".equalsIgnoreCase(mPageName)) {
			AsterRideUtils.setBitmapImage(mBackImg, String.valueOf(R.drawable.back));
		}
		if (mBackImg != null) {
			mBackImg.setOnClickListener(mInstaAlertActivity);
		}

		LinearLayout mTopLayout = (LinearLayout) findViewById(R.id.insta_alert_top_layout);
		LinearLayout.LayoutParams mLayoutParams;
		int height;
		// The slide area is the screen height divided by 2.2, truncated: a 1920 px tall screen
		// gives 872 px. If no size is available, a fixed 500 px is used.
		screeneSizePoint = ALTDeviceUtils
				.getScreenSize(ALTCommonUtils.currentActivity);
		if (screeneSizePoint != null) {
			height = (int) (screeneSizePoint.y / 2.2);
		} else {
			height = 500;
		}
		mLayoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height));
		if (mTopLayout != null) {
			mTopLayout.setLayoutParams(mLayoutParams);
		}
		// Bullets must exist before the adapter is set, because setSliderbullets(0) just below
		// highlights the first one.
		setAnimationBullets();

		mAnimationViewPager = (ViewPager) findViewById(R.id.insta_alert_view_pager);
		if (mAnimationViewPager != null) {
			PagerAdapter mInstaAlertAnimationSliderAdapter = new InstaRideAnimationAdapter(
					getSupportFragmentManager());
			mAnimationViewPager.setAdapter(mInstaAlertAnimationSliderAdapter);
			setSliderbullets(0);
			mAnimationViewPager
					.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {
							setSliderbullets(position);
						}
					});
		}
		mActionBarLayoutColorView = (ImageView) findViewById(R.id.insta_alert_action_bar_layout_color);
		CustomScrollView mScrollView = (CustomScrollView) findViewById(R.id.insta_alert_scroll_view);
		if (mScrollView != null) {
			mScrollView
					.setOnScrollViewListener(new CustomScrollView.OnScrollViewListener() {
						@Override
						public void onScrollChanged(CustomScrollView v, int l,
								int t, int oldl, int oldt) {
							if (mActionBarLayoutColorView != null) {
								// The colour view fades in as the page scrolls, so the header
								// becomes opaque once the content has scrolled far enough.
								mActionBarLayoutColorView.setAlpha(getAlphaforActionBar(v
										.getScrollY()));
							}
						}

						// Linear ramp from 0 to 1 over half the screen height, or over 1024 px
						// when the size is unknown. For a 1920 px screen, maxDist is 960, so
						// scrollY 480 gives 0.5 and anything past 960 gives 1.
						private float getAlphaforActionBar(int scrollY) {
							int minDist = 0, maxDist = 1024;
							if (screeneSizePoint != null) {
								maxDist = screeneSizePoint.y / 2;
							}
							return scrollY > maxDist ? 1f : scrollY < minDist ? 0f
									: (float) (1.0 / (double) maxDist * scrollY);
						}
					});
		}
		// The content area stays empty until the receiver-list reply arrives; processSaveResponse
		// then calls assign() with the setup view or the list view.
		startAnimationTimer();
		processGetReceiverList();

		// A pageName extra of driverTips, safetyAlert or reachedSafetyAlert opens the matching
		// dialog over this screen and passes the extras on; other values open nothing.
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if ("driverTips".equalsIgnoreCase(extras.getString(AsterRideConstant.pageName))) {
				ScreenForwordUtils.DriverTipDialog(extras);
			} else if ("safetyAlert".equalsIgnoreCase(extras.getString(AsterRideConstant.pageName))) {
				ScreenForwordUtils.SafetyAlertDialog(extras);
			} else if ("reachedSafetyAlert".equalsIgnoreCase(extras
					.getString(AsterRideConstant.pageName))) {
				ScreenForwordUtils.ReachedSafelyDialog(extras);
			}
		}
	}

	/**
	 * Reads the stored ids of the last accepted ride and the last accepted advance booking. When
	 * both ids are equal, the stored advance-booking id and email are cleared first, so the ride
	 * is handled only by the regular branch. A non-empty regular ride id takes priority; otherwise
	 * a non-empty advance-booking id gets its own driver-details helper, built with this activity
	 * and its fragment manager.
	 */
	private void startTrackRide() {
		if (mInstaAlertActivity != null) {
			if ((AsterRideUtils.getLastAcceptedRideId(mInstaAlertActivity) != null)
					&& (AsterRideUtils.getLastAcceptedRideId(mInstaAlertActivity)
					.equalsIgnoreCase(AsterRideUtils
							.getLastAdvanceBookingAcceptedRideId(mInstaAlertActivity)))) {
				AsterRideUtils.saveLastAdvanceBookingAcceptedRideId(
						mInstaAlertActivity, "");
				AsterRideUtils.saveLastAdvanceBookingAcceptedRidePassengerEmail(
						mInstaAlertActivity, "");
			}
			if ((AsterRideUtils.getLastAcceptedRideId(mInstaAlertActivity) != null)
					&& !("".equals(AsterRideUtils
					.getLastAcceptedRideId(mInstaAlertActivity)))) {
				new DriverDetailsLayoutUtils(mInstaAlertActivity,
						mInstaAlertActivity.getSupportFragmentManager(),
						AsterRideUtils
								.getLastAcceptedRideId(mInstaAlertActivity),
						AsterRideUtils
								.getLastAcceptedRidePassengerEmail(mInstaAlertActivity),
						true, true);
			} else if ((AsterRideUtils
					.getLastAdvanceBookingAcceptedRideId(mInstaAlertActivity) != null)
					&& !("".equals(AsterRideUtils
					.getLastAdvanceBookingAcceptedRideId(mInstaAlertActivity)))) {
				new AdvanceBookingDriverDetailsLayoutUtils(
						mInstaAlertActivity,
						mInstaAlertActivity.getSupportFragmentManager(),
						AsterRideUtils
								.getLastAdvanceBookingAcceptedRideId(mInstaAlertActivity),
						AsterRideUtils
								.getLastAdvanceBookingAcceptedRidePassengerEmail(mInstaAlertActivity),
						true);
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

	@Override
	protected void onDestroy() {
		// The slide timer is stopped before the activity is torn down, so no more tasks run
		// against this instance.
		stopAnimationSlider();
		super.onDestroy();
	}

	/**
	 * Adds one unselected dot per slide to the dots layout, each with a 20 px left margin.
	 * mSliderBullets is always a new list afterwards, and it stays empty if the layout or the
	 * content is missing.
	 */
	private void setAnimationBullets() {
		mSliderBullets = new ArrayList<ImageView>();
		ImageView dot;
		LinearLayout dotsLayout = (LinearLayout) findViewById(R.id.insta_alert_edit);
		if (dotsLayout != null && mPageContent != null) {
			for (int i = 0; i < mPageContent.size(); i++) {
				dot = new ImageView(this);
				dot.setBackgroundResource(R.drawable.rounded_unselected_pointer_bg);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(20, 0, 0, 0);
				dotsLayout.addView(dot, params);
				mSliderBullets.add(dot);
			}
		}
	}

	/**
	 * The first run is 10 s after scheduling, then one every 10 s. TimerTask runs on the Timer's
	 * own thread, so the page change is posted to the UI thread. The next index wraps to 0: with 3
	 * slides at position 2, 3 is not less than 3, so it goes back to 0. setCurrentItem fires
	 * onPageSelected, which updates mAnimationSliderPosition.
	 */
	private void startAnimationTimer() {
		if (mAnimagtionSliderTimer != null) {
			mAnimagtionSliderTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (mInstaAlertActivity != null) {
						mInstaAlertActivity.runOnUiThread(new Runnable() {
							public void run() {
								if (mAnimationViewPager != null
										&& mPageContent != null) {
									int position = mAnimationSliderPosition + 1;
									if (position >= mPageContent.size()) {
										position = 0;
									}
									mAnimationViewPager.setCurrentItem(position);
								}
							}
						});
					}
				}
			}, 10000, 10000);
		}
	}

	/**
	 * cancel stops future runs and purge drops the cancelled tasks from the queue. This is called
	 * from both onDestroy and onBackPressed; calling it a second time has no further effect.
	 */
	private void stopAnimationSlider() {
		if (mAnimagtionSliderTimer != null) {
			mAnimagtionSliderTimer.cancel();
			mAnimagtionSliderTimer.purge();
		}
	}

	/**
	 * From the add-contact view, back returns to the view shown before it, which is either the
	 * setup view or the list. Anywhere else, it stops the slides and forwards to a home screen:
	 * the settings entry goes to the settings menu fragment, and every other entry goes to the
	 * home fragment.
	 */
	@Override
	public void onBackPressed() {
		if (mAlertAdd.equalsIgnoreCase(mCurrentView)) {
			assign(mPreviousView);
		} else {
			stopAnimationSlider();
			if ("settings".equalsIgnoreCase(mPageName)) {
				AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
						ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_SETTINGS), 1);
			} else if ("safetyAlertStatus".equalsIgnoreCase(mPageName)) {
				AsterRideUtils.screenForword(mInstaAlertActivity,
						ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME), 6);
			} else {
				AsterRideUtils.screenForword(mInstaAlertActivity,
						ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME), 6);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the header back image registers this activity as its click listener, so it is the
		// only id handled.
		switch (v.getId()) {
		case R.id.insta_alert_header_back_img:
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Insta_Alert_Preference", "Back button pressed", "Insta_Alert_Preference");
			onBackPressed();
			break;
		}
	}

	/**
	 * This method is used to assign the current view is First Time Setup or
	 * Alert List or Alert Add.
	 * 
	 * @param setup
	 */
	@SuppressLint("NewApi") private void assign(String setup) {
		try {
			mPreviousView = mCurrentView;
			mCurrentView = setup;
			if (mInflater == null && mInstaAlertActivity != null) {
				mInflater = (LayoutInflater) mInstaAlertActivity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			if (mLayoutContent == null) {
				mLayoutContent = (LinearLayout) findViewById(R.id.insta_alert_content_layout);
			} else {
				mLayoutContent.removeAllViews();
			}
			if (mLayoutContent != null) {
				// Setup view: shown when the server returns no receivers, and its button leads to
				// the add form.
				if (mFirstTimeSetup.equalsIgnoreCase(setup)) {
					FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Insta_Alert_Preference", "Showing First time setup", "Insta_Alert_Preference");
					mOpennedListView = null;
					rideInfoView = mInflater.inflate(
							R.layout.insta_alert_first_setup_layout,
							mLayoutContent, false);
					TextView title = (TextView) rideInfoView.findViewById(R.id.noContactMessage);
					String userActiveRideAddress  = "You haven\u2019t added any contacts to your InstaALERT<sup style=' vertical-align: super;font-size: 8px;'>&#174;</sup> setup.";
					if (Build.VERSION.SDK_INT >= 24) {
						title.setText(Html.fromHtml(userActiveRideAddress, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);

					} else {
						title.setText(Html.fromHtml(userActiveRideAddress), TextView.BufferType.SPANNABLE);
					}
					TextView mSetUpButton = (TextView) rideInfoView.findViewById(R.id.insta_alert_first_setup_button);
					String userActiveRideAddress1  = "Setup InstaALERT<sup style=' vertical-align: super;font-size: 8px;'>&#174;</sup>";
					if (Build.VERSION.SDK_INT >= 24) {
						mSetUpButton.setText(Html.fromHtml(userActiveRideAddress1, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);

					} else {
						mSetUpButton.setText(Html.fromHtml(userActiveRideAddress1), TextView.BufferType.SPANNABLE);
					}
					if (mSetUpButton != null) {
						mSetUpButton.setOnClickListener(new OnClickListener() {
							@Override public void onClick(View v) {
								assign(mAlertAdd);
							}
						});
					}
					mLayoutContent.setGravity(Gravity.CENTER_VERTICAL);
				} else if (mAlertAdd.equalsIgnoreCase(setup)) {
					FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Insta_Alert_Preference", "Showing save contacts", "Insta_Alert_Preference");
					mOpennedListView = null;
					rideInfoView = mInflater.inflate(
							R.layout.insta_alert_add_contact_layout,
							mLayoutContent, false);
					mNameAutoCompleteText = (AutoCompleteTextView) rideInfoView
							.findViewById(R.id.insta_alert_add_contact_layout_name);
					TextView mSetUpButton = (TextView) rideInfoView.findViewById(R.id.addContactText);
					String userActiveRideAddress  = "InstaALERT<sup style=' vertical-align: super;font-size: 8px;'>&#174;</sup> provides ride status notices to a family member, friend or a person of your choice.";
					if (Build.VERSION.SDK_INT >= 24) {
						mSetUpButton.setText(Html.fromHtml(userActiveRideAddress, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);

					} else {
						mSetUpButton.setText(Html.fromHtml(userActiveRideAddress), TextView.BufferType.SPANNABLE);
					}
					mMobile = (EditText) rideInfoView
							.findViewById(R.id.insta_alert_add_contact_layout_mobile);
					AsterRideUtils.validateMobile(mMobile);
					mEmail = (EditText) rideInfoView
							.findViewById(R.id.insta_alert_add_contact_layout_email);
					if (mNameAutoCompleteText != null
							&& mInstaAlertActivity != null) {
						// Starts filling the name suggestions from the phone's contacts; the
						// phone-contacts callback onRequestPhoneListioner only dismisses the
						// loader.
						AsterRideUtils.executeAssignPhoneContactRequest(
								mNameAutoCompleteText, mInstaAlertActivity);
						mNameAutoCompleteText
								.setOnItemClickListener(nameAutocompleteListioner);
					}
					mLayoutContent.setGravity(Gravity.TOP);
					TextView nDone = (TextView) rideInfoView
							.findViewById(R.id.insta_alert_add_contact_save_button);
					if (nDone != null) {
						nDone.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Insta_Alert_Preference", "add contact button pressed", "Insta_Alert_Preference");
								processSaveContact();
							}
						});
					}
				} else {
					// Any key other than the setup and add keys, including mAlertList and null,
					// builds the contact list view.
					FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Insta_Alert_Preference", "showing friends list", "Insta_Alert_Preference");
					rideInfoView = mInflater.inflate(
							R.layout.insta_alert_list_layout, mLayoutContent,
							false);
					TextView mSetUpButton = (TextView) rideInfoView.findViewById(R.id.instaAlertSwitch);
					String userActiveRideAddress   = "InstaALERT<sup style=' vertical-align: super;font-size: 8px;'>&#174;</sup>";
					if (Build.VERSION.SDK_INT >= 24) {
						mSetUpButton.setText(Html.fromHtml(userActiveRideAddress, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);

					} else {
						mSetUpButton.setText(Html.fromHtml(userActiveRideAddress), TextView.BufferType.SPANNABLE);
					}
					LinearLayout mListlayout = (LinearLayout) rideInfoView
							.findViewById(R.id.insta_alert_list_info_layout);
					// Reads the receivers stored by the last successful list reply in
					// processSaveResponse.
					ArrayList<InstaAlertData> mInstaAlertDataList = InstaAlertData
							.getContactList();
					mLayoutContent.setGravity(Gravity.NO_GRAVITY);
					Switch mInstaAlertCheckBox = (Switch) rideInfoView
							.findViewById(R.id.insta_alert_switch);
					// The switch is set from the stored status before its listener is attached, so
					// this initial setChecked does not send a preference request.
					HandleViewsUtils
							.Switch_SetChecked(
									mInstaAlertCheckBox,
									AsterRideUtils
											.getInstaAlertStatus(mInstaAlertActivity));
					if (mInstaAlertCheckBox != null) {
						mInstaAlertCheckBox
								.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {
										// Every user toggle sends a request at once; the stored
										// status is updated only from the server's reply in
										// processUpdatePrefResponse.
										processUpdatePerf(isChecked);
									}
								});
					}
					TextView addMoreContactsButton = (TextView) rideInfoView
							.findViewById(R.id.insta_alert_add_more_cts_alert);
					if (addMoreContactsButton != null) {
						// With fewer than three contacts the add button opens the add form; for
						// example, with 2 it is active, and with 3 or more it is hidden.
						if (mInstaAlertDataList.size() < 3) {
							addMoreContactsButton
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Insta_Alert_Preference", "Save contact button pressed", "Insta_Alert_Preference");
											assign(mAlertAdd);
										}
									});
						} else {
							addMoreContactsButton.setVisibility(View.GONE);
						}
					}
					if (mListlayout != null) {
						// Each row captures its own final data, so the delete and resend buttons
						// act on that row's id.
						for (final InstaAlertData data : mInstaAlertDataList) {
							View mListView = mInflater.inflate(
									R.layout.insta_alert_list_info_row,
									mListlayout, false);
							if (mListView != null) {
								TextView mNameTextView = (TextView) mListView
										.findViewById(R.id.insta_alert_list_info_name);
								HandleViewsUtils.TextView_SetText(
										mNameTextView, data.getName());
								TextView mStatusTextView = (TextView) mListView
										.findViewById(R.id.insta_alert_list_info_status);
								HandleViewsUtils.TextView_SetText(
										mStatusTextView, data.getStatusName());
								// A status of Accepted, in any letter case, gets one colour; every
								// other status gets the second colour.
								if (mStatusTextView != null && "Accepted".equalsIgnoreCase(data.getStatusName())) {
									mStatusTextView.setTextColor(Color.parseColor("#00b98d"));
								} else if (mStatusTextView != null) {
									mStatusTextView.setTextColor(Color.parseColor("#fb5e5e"));
								}
								TextView mEmailTextView = (TextView) mListView
										.findViewById(R.id.insta_alert_info_row_email);
								HandleViewsUtils.TextView_SetText(
										mEmailTextView, data.getEmail());
								TextView mMobileTextView = (TextView) mListView
										.findViewById(R.id.insta_alert_info_row_mobile);
								HandleViewsUtils.TextView_SetText(
										mMobileTextView, data.getMobileNo());
								TextView mResendButton = (TextView) mListView
										.findViewById(R.id.insta_alert_info_row_resend);
								TextView mDeleteButton = (TextView) mListView
										.findViewById(R.id.insta_alert_info_row_delete);
								View mOptionView = mListView
										.findViewById(R.id.insta_alert_info_row_option_view);

								// Rows whose data does not allow a resend hide both the resend
								// button and its option view.
								if(!data.isResend()){
									if(mResendButton != null)
										mResendButton.setVisibility(View.GONE);
									if(mOptionView != null)
										mOptionView.setVisibility(View.GONE);

								}

								if (mDeleteButton != null) {
									mDeleteButton
											.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(
														View v) {
													FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Insta_Alert_Preference", "Delete button pressed", "Insta_Alert_Preference");
													// The delete reply is routed like a list reply
													// because processDelete sets isGetList, so the
													// screen is rebuilt from the server's updated list.
													processDelete(data
															.getId());
												}
											});
								}
								if (mResendButton != null) {
									mResendButton
											.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(
														View v) {
													FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Insta_Alert_Preference", "Resend button pressed", "Insta_Alert_Preference");
													processResendLink(data
															.getId());
												}
											});
								}

								final ImageView arrow_image = (ImageView) mListView
										.findViewById(R.id.insta_alert_list_info_arrow);
								final LinearLayout mOptionLayout = (LinearLayout) mListView
										.findViewById(R.id.insta_alert_info_row_detail_layout);
								// Every row starts collapsed; the click listener below expands it.
								if (mOptionLayout != null)
									mOptionLayout.setVisibility(View.GONE);

								// Accordion behaviour: tapping the open row collapses it. Tapping
								// another row collapses the open one and resets its arrow, then
								// expands this one. With no row open, the tapped row simply
								// expands.
								mListView
										.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(
													View v) {
												if (mOpennedListView == mListView) {
													if (mOptionLayout != null)
														mOptionLayout
																.setVisibility(View.GONE);
													if (arrow_image != null)
														arrow_image
																.setImageResource(R.drawable.dropdown_arrow);
													mOpennedListView = null;
												} else if (mOpennedListView != null) {
													final LinearLayout mpastOptionLayout = (LinearLayout) mOpennedListView
															.findViewById(R.id.insta_alert_info_row_detail_layout);
													if (mpastOptionLayout != null)
														mpastOptionLayout
																.setVisibility(View.GONE);
													final ImageView pastArrow_image = (ImageView) mOpennedListView
															.findViewById(R.id.insta_alert_list_info_arrow);
													if (pastArrow_image != null)
														pastArrow_image
																.setImageResource(R.drawable.dropdown_arrow);
													if (mOptionLayout != null)
														mOptionLayout
																.setVisibility(View.VISIBLE);
													if (arrow_image != null)
														arrow_image
																.setImageResource(R.drawable.dropup_arrow);
													mOpennedListView = mListView;
												} else {
													if (mOptionLayout != null)
														mOptionLayout
																.setVisibility(View.VISIBLE);
													if (arrow_image != null)
														arrow_image
																.setImageResource(R.drawable.dropup_arrow);
													mOpennedListView = mListView;
												}
											}
										});
								mListlayout.addView(mListView);
							}
						}
					}
				}
				// The built view is added once at the end; if an exception stops the build
				// earlier, it is not added and the content area stays cleared.
				if (rideInfoView != null) {
					mLayoutContent.addView(rideInfoView);
				}
			}
		} catch (Exception e) {
			// Any failure while building is only logged, so the user sees no error dialog.
			ALTLog.d(mScreenName, "Assign_" + Log.getStackTraceString(e));
		}
	}

	/**
	 * Checks run in order: all three fields exist, none is empty, the email matches the pattern,
	 * the mobile text is at least 12 characters, and a network is present. The first check that
	 * fails shows its own message. The length counts characters, not digits, so a 10-character
	 * entry is rejected. If any field reference is null, a connection error message is shown.
	 */
	private void processSaveContact() {
		if (mNameAutoCompleteText != null && mMobile != null && mEmail != null) {
			if (!mNameAutoCompleteText.getText().toString()
							.equalsIgnoreCase("")
					&& !mMobile.getText().toString().equalsIgnoreCase("")
					&& !mEmail.getText().toString().equalsIgnoreCase("")) {
				if (ALTConstants.EMAIL_PATTERN.matcher(mEmail.getText().toString()).matches()) {
					if (mMobile.getText().toString().length() >= 12) {
						if (ALTNetworkUtil.isInternetPresent(mInstaAlertActivity)) {
							Map<String, String> postParamMap = new HashMap<>();
							postParamMap.put("passengerId", AsterRideUtils.getPassengerId(mInstaAlertActivity));
							postParamMap.put("name", mNameAutoCompleteText.getText().toString());
							postParamMap.put("email", mEmail.getText().toString());
							postParamMap.put("mobile", mMobile.getText().toString());
							postParamMap.put("method", "add");

							ALTProgressDialog.showLoader(mInstaAlertActivity);
							// The add reply is handled like a list reply, so processSaveResponse
							// rebuilds the screen from the receivers the server returns.
							isGetList = true;
							isSavePrefCall = false;
							isResendCall = false;
							AsterRideUtils.executeRequest(AsterRideConstant.URL.SAFETY_ALERT_RECEIVER.getURL(), postParamMap, mInstaAlertActivity);
						} else {
							AsterRideUtils.showMessageDialog(
									ALTCommonUtils.currentActivity,
									ALTConstants.NETWORK_ERR_MSG, "bradarix");
						}
					} else {
						AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
								ALTConstants.REGISTER_MOBILE_NO_VALIDATION_MSG, "bradarix");
					}
				} else {
					AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
							ALTConstants.LOGIN_EMAIL_VALIDATION_MSG, "bradarix");
				}
			} else {
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
						ALTConstants.REGISTER_VALIDATION_MSG, "bradarix");
			}
		} else {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					ALTConstants.CONNECTION_ERR_MSG, "bradarix");
		}
	}

	/**
	 * This method is used to update the InstaALERT switch preference.
	 * 
	 * @param isChecked
	 */
	private void processUpdatePerf(boolean isChecked) {
		if (ALTNetworkUtil.isInternetPresent(mInstaAlertActivity)) {
			ALTProgressDialog.showLoader(mInstaAlertActivity);
			Map<String, String> postParamMap = new HashMap<String, String>();
			postParamMap.put("passengerId",
					AsterRideUtils.getPassengerId(mInstaAlertActivity));
			// The preference is sent as the text true or false.
			postParamMap.put("safetyAlert", String.valueOf(isChecked));
			isGetList = false;
			isSavePrefCall = true;
			isResendCall = false;
			AsterRideUtils.executeRequest(
					AsterRideConstant.URL.SET_PREFERENCE.getURL(), postParamMap,
					mInstaAlertActivity);
		} else {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					ALTConstants.NETWORK_ERR_MSG, "bradarix");
		}
	}

	/**
	 * This method is used to request the receiver list.
	 */
	private void processGetReceiverList() {
		if (ALTNetworkUtil.isInternetPresent(mInstaAlertActivity)) {
			Map<String, String> postParamMap = new HashMap<String, String>();
			postParamMap.put("passengerId",
					AsterRideUtils.getPassengerId(mInstaAlertActivity));
			// The loader stays up until onRequestComplete or onRequestFailure dismisses it.
			ALTProgressDialog.showLoader(mInstaAlertActivity);
			isGetList = true;
			isSavePrefCall = false;
			isResendCall = false;
			AsterRideUtils
					.executeRequest(
							AsterRideConstant.URL.SAFETY_ALERT_RECEIVER_LIST
									.getURL(), postParamMap,
							mInstaAlertActivity);
		} else {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					ALTConstants.NETWORK_ERR_MSG, "bradarix");
		}
	}

	/**
	 * This method is used to process - delete ReceiverId.
	 * 
	 * @param id
	 */
	private void processDelete(String id) {
		if (ALTNetworkUtil.isInternetPresent(mInstaAlertActivity)) {
			Map<String, String> postParamMap = new HashMap<String, String>();
			postParamMap.put("passengerId",
					AsterRideUtils.getPassengerId(mInstaAlertActivity));
			postParamMap.put("id", id);
			// The same receiver URL as add is used; the method key tells the server which action
			// to take.
			postParamMap.put("method", "delete");

			ALTProgressDialog.showLoader(mInstaAlertActivity);
			isGetList = true;
			isSavePrefCall = false;
			isResendCall = false;
			AsterRideUtils.executeRequest(
					AsterRideConstant.URL.SAFETY_ALERT_RECEIVER.getURL(),
					postParamMap, mInstaAlertActivity);
		} else {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					ALTConstants.NETWORK_ERR_MSG, "bradarix");
		}
	}

	/**
	 * This method is used to process - resend Recipient .
	 * 
	 * @param id
	 */
	private void processResendLink(String id) {
		if (ALTNetworkUtil.isInternetPresent(mInstaAlertActivity)) {
			Map<String, String> postParamMap = new HashMap<String, String>();
			postParamMap.put("passengerId",
					AsterRideUtils.getPassengerId(mInstaAlertActivity));
			// Resend carries no method key and uses its own URL; its reply goes to
			// processResendResponse.
			postParamMap.put("id", id);

			ALTProgressDialog.showLoader(mInstaAlertActivity);
			isGetList = false;
			isSavePrefCall = false;
			isResendCall = true;
			AsterRideUtils.executeRequest(
					AsterRideConstant.URL.SAFETY_ALERT_RE_SEND_LINK.getURL(),
					postParamMap, mInstaAlertActivity);
		} else {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					ALTConstants.NETWORK_ERR_MSG, "bradarix");
		}
	}

	/**
	 * This method is used to process the Insta Alert receiver list response.
	 * 
	 * @param jsonObj
	 */
	private void processSaveResponse(JSONObject jsonObj) {
		// On status 1, the receivers are read from data.safetyReceivers. An empty array stores the
		// alert status as off and shows the setup view. Otherwise each entry is stored and the
		// list view is shown. Status 3 shows the general server error, and any other status shows
		// data.message.
		ALTProgressDialog.dismissLoader();
		if (jsonObj.optString("status").equalsIgnoreCase("1")) {
			final JSONObject dataObj = jsonObj.optJSONObject("data");
			// A fresh holder per reply; the list view later reads the stored entries through the
			// static getContactList.
			mInstaAlertData = new InstaAlertData();
			final JSONArray instaAlertArray = dataObj
					.optJSONArray("safetyReceivers");
			if (instaAlertArray.length() <= 0) {
				// With no receivers left, the stored alert status is forced off, so the switch
				// reads off if the list view is built again.
				AsterRideUtils.saveInstaAlertStatus(mInstaAlertActivity, false);
				assign(mFirstTimeSetup);
			} else {
				for (int i = 0; i < instaAlertArray.length(); i++) {
					final JSONObject instaAlertObj = instaAlertArray
							.optJSONObject(i);
					mInstaAlertData
							.savePhoneCantactList(new InstaAlertData(
									instaAlertObj.optString("id"),
									instaAlertObj.optString("name"),
									instaAlertObj.optString("mobile"),
									instaAlertObj.optString("email"),
									instaAlertObj.optInt("statusId"),
									instaAlertObj.optString("statusName"),
									instaAlertObj.optBoolean("showReason"),
									instaAlertObj.optString("reason"),
									instaAlertObj.optBoolean("showResendLink")));
				}
				assign(mAlertList);
			}
		} else if (jsonObj.optString("status").equalsIgnoreCase("3")) {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					ALTConstants.NETWORK_SERVER_ERR_MSG, "instaALERT&#8482;");
		} else {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					jsonObj.optJSONObject("data").optString("message"),
					"instaALERT&#8482;");
		}
	}

	/**
	 * This method is used to process_update Insta Alert status
	 * 
	 * @param jsonObj
	 */
	private void processUpdatePrefResponse(JSONObject jsonObj) {
		// Stores the value the server echoes back in data.preference.safetyAlert, not the switch
		// position, and dismisses the loader whatever the outcome.
		if (jsonObj.optString("status").equalsIgnoreCase("1")) {
			JSONObject dataObj = jsonObj.optJSONObject("data");
			AsterRideUtils.saveInstaAlertStatus(
					mInstaAlertActivity,
					dataObj.optJSONObject("preference").optBoolean(
							"safetyAlert"));
		} else {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					jsonObj.optJSONObject("data").optString("message"),
					"instaALERT&#8482;");
		}
		ALTProgressDialog.dismissLoader();
	}

	/**
	 * This method is used to process_ Resend response.
	 * 
	 * @param jsonObj
	 */
	private void processResendResponse(JSONObject jsonObj) {
		// On success, the server's message is shown only when it is non-empty. The list view is
		// then rebuilt from the data already stored, without a new list request.
		if (jsonObj.optString("status").equalsIgnoreCase("1")) {
			if (!jsonObj.optJSONObject("data").optString("message")
					.equalsIgnoreCase("")) {
				AsterRideUtils.showMessageDialog(
						ALTCommonUtils.currentActivity,
						jsonObj.optJSONObject("data").optString("message"),
						"bradarix");
			}
			assign(mAlertList);
		} else {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					jsonObj.optJSONObject("data").optString("message"),
					"instaALERT&#8482;");
		}
		ALTProgressDialog.dismissLoader();
	}

	@Override
	public void onRequestComplete(String result, boolean googleRequest) {
		// Status -1 shows the logout dialog and -2 shows the message; both are checked before the
		// flags, so they apply to every request type. The flags are not reset afterwards, and they
		// keep routing until the next request sets them. Unparseable results only dismiss the
		// loader.
		JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
		if (jsonObj != null) {
			if (jsonObj.optString("status").equalsIgnoreCase("-1")) {
				AsterRideUtils
						.showLogoutDialog(ALTCommonUtils.currentActivity,
								jsonObj.optJSONObject("data").optString(
										"message"), false);
			} else if (jsonObj.optString("status").equalsIgnoreCase("-2")) {
				AsterRideUtils.showMessageDialog(
						ALTCommonUtils.currentActivity, jsonObj
								.optJSONObject("data").optString("message"), "");
			}
			else if (isGetList) {
				processSaveResponse(jsonObj);
			} else if (isSavePrefCall) {
				processUpdatePrefResponse(jsonObj);
			} else if (isResendCall) {
				processResendResponse(jsonObj);
			}
		}
		ALTProgressDialog.dismissLoader();
	}

	@Override
	public void onRequestFailure(String exception) {
		// A failed request only hides the loader, so the flags and the current view stay as they
		// were.
		ALTProgressDialog.dismissLoader();
	}

	@Override
	public void onRequestPhoneListioner() {
		// Called when the phone-contact suggestions are ready; it only hides the loader.
		ALTProgressDialog.dismissLoader();
	}

	/**
	 * This method is used to set animation message bullets.
	 * 
	 * @param position
	 */

	private void setSliderbullets(int position) {
		// Stores the position, then marks the bullet at that index as selected and the rest as
		// unselected. The index check is needed because the bullet list can be shorter than the
		// content, or empty, when the dots layout was missing.
		mAnimationSliderPosition = position;
		if (mSliderBullets != null && mPageContent != null) {
			for (int i = 0; i < mPageContent.size(); i++) {
				int id = (i == position) ? R.drawable.rounded_driver_bg
						: R.drawable.rounded_unselected_pointer_bg;
				if (i < mSliderBullets.size()) {
					mSliderBullets.get(i).setBackgroundResource(id);
				}
			}
		}
	}

	/**
	 * Builds a fresh fragment for each slide from the whole content list and its position.
	 * FragmentStatePagerAdapter keeps only the state of pages that go off screen, and the count is
	 * 0 when there is no content.
	 */
	private class InstaRideAnimationAdapter extends FragmentStatePagerAdapter {

		public InstaRideAnimationAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			return InstaAlertAnimationFragment.create(position, mPageContent);
		}
		@Override
		public int getCount() {
			return mPageContent != null ? mPageContent.size() : 0;
		}
	}
}

/*
 * Runs the address search screen, where the user picks a pickup or destination from a row of
 * option tabs kept in step with a ViewPager of search fragments. onCreate reads the booking type,
 * search type and page name from the intent extras, builds the pager, hands the list views to
 * SearchingPlacesListUtils and draws the tab row. A tab tap or a page swipe updates
 * mSelectedsearchOption and redraws the row through createSearchOptionsLayout, which calls
 * setCurrentTab to move the pager. The static setAddress reaches the live screen through the
 * static mSearchActivity, writes the chosen address into the booking data that matches
 * mBookingType, and forwards to the next screen; back navigation picks its target by the same
 * booking type.
 */
package com.bradarix.passenger;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTDeviceUtils;
import com.draronor.altlib.ALTLog;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.animationfragment.AirportSearchFragment;
import com.bradarix.passenger.animationfragment.AttractionSearchFragment;
import com.bradarix.passenger.animationfragment.FavoriteSearchFragment;
import com.bradarix.passenger.animationfragment.RecentSearchFragment;
import com.bradarix.passenger.animationfragment.RestaurentSearchFragment;
import com.bradarix.passenger.data.AdvanceBookingData;
import com.bradarix.passenger.data.CouponCodeData;
import com.bradarix.passenger.data.EditRideData;
import com.bradarix.passenger.data.EstimatedRideDetailsData;
import com.bradarix.passenger.data.InstaRideBookingData;
import com.bradarix.passenger.data.SearchOptionsData;
import com.bradarix.passenger.location.ALTLocationClient;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;
import com.bradarix.passenger.utils.SearchingPlacesListUtils;

import java.util.ArrayList;

/**
 * <h1>SearchActivity</h1>
 * The activity which is showing the address list.
 *
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class SearchActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Used both as the analytics screen name and as the source label passed to every
     * ScreenForwordUtils call on this screen.
     */
    private static final String mScreenName = "Search";
    private LinearLayout mSearchOptionsLayout = null;
    private LayoutInflater mLayoutInflater = null;
    /**
     * The option whose tab is highlighted; compared by reference against entries of
     * mSearchOptionsList, so it must be one of those same objects.
     */
    private SearchOptionsData mSelectedsearchOption = null;
    /**
     * Column view of the highlighted tab, kept alongside mSelectedsearchOption so a click can
     * restore the previous tab's normal image.
     */
    private View mSelectedSearchOptionColumnView = null;
    private EditText mSearchTextView;
    private String mBookingType = null;
    private String mType = null;
    /**
     * Latest instance, set in onCreate and onResume; the static setAddress reads its booking
     * fields through it, so setAddress works only after onCreate has run.
     */
    private static SearchActivity mSearchActivity = null;
    private ViewPager mSearchViewpager = null;
    /**
     * Index in this list is both the tab order and the pager position, and getCount uses its size.
     */
    private final ArrayList<SearchOptionsData> mSearchOptionsList = SearchOptionsData.getSearchOptionsList();
    private String mPageName = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mSearchActivity = this;
        ALTCommonUtils.currentActivity = mSearchActivity;

        AsterRideUtils.changeStatusBarColor(mSearchActivity, this.getResources().getColor(R.color.action_bar_color));

        setContentView(R.layout.search_activity);

        FireBaseConfig.initializeScreenTracker(mScreenName, mSearchActivity);

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Missing keys leave the fields null; equalsIgnoreCase against null is false, so a
            // null booking type or search type falls into the default branches below.
            mBookingType = bundle.containsKey("bookingType") ? bundle.getString("bookingType") : null;
            mType = bundle.containsKey("searchType") ? bundle.getString("searchType") : null;
            mPageName = bundle.getString(AsterRideConstant.pageName);
        }

        final ImageView mMapOption = (ImageView) findViewById(R.id.search_header_map_img);
        if (mMapOption != null) {
            // The map icon is shown only for these three booking types; for any other type it is
            // hidden and never gets a click listener.
            if ("advanceBooking".equalsIgnoreCase(mBookingType) || "RideDetails".equalsIgnoreCase(mBookingType) || "editRide".equalsIgnoreCase(mBookingType)) {
                mMapOption.setVisibility(View.VISIBLE);
                mMapOption.setOnClickListener(mSearchActivity);
            } else {
                mMapOption.setVisibility(View.GONE);
            }
        }

        final ImageView mBackButton = (ImageView) findViewById(R.id.search_header_back_img);
        if (mBackButton != null) {
            mBackButton.setOnClickListener(mSearchActivity);
        }

        mSearchViewpager = (ViewPager) findViewById(R.id.search_screen_view_pager);
        if (mSearchViewpager != null) {
            final PagerAdapter mInstaAlertAnimationSliderAdapter = new SearchViewPagerAdapter(getSupportFragmentManager());
            mSearchViewpager.setAdapter(mInstaAlertAnimationSliderAdapter);

            mSearchViewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                @Override
                public void onPageSelected(final int position) {

                    // Guards against a position beyond the list and skips the redraw when the page
                    // already shows the selected option.
                    if (mSearchOptionsList != null && mSearchOptionsList.size() > position
                            && mSearchOptionsList.get(position) != mSelectedsearchOption) {
                        mSelectedsearchOption = mSearchOptionsList.get(position);
                        createSearchOptionsLayout();
                    }
                }
            });
        }

        final LinearLayout mSearchOptionLayout = (LinearLayout) findViewById(R.id.search_view_options);
        final LinearLayout mSearchListLayout = (LinearLayout) findViewById(R.id.search_view_lists);
        final LinearLayout mSearchListNoRecordsLayout = (LinearLayout) findViewById(R.id.search_view_lists_no_records);
        mSearchTextView = (EditText) findViewById(R.id.search_list_editbox);
        final ScrollView mSearchListScrollView = (ScrollView) findViewById(R.id.search_list_scroll_view);

        // Constructed only for its work on the views passed in; the instance is not stored here.
        new SearchingPlacesListUtils(mSearchActivity, mSearchListLayout, mSearchListNoRecordsLayout, mSearchOptionLayout, mSearchListScrollView, mSearchTextView, mPageName, mBookingType, mType);
        // First draw: with no option selected yet, entry 0 becomes selected and setCurrentTab
        // moves the pager to it.
        createSearchOptionsLayout();

        // Reads the same pageName extra as mPageName and opens at most one of three dialogs on top
        // of the search screen.
        if (bundle != null) {
            if ("driverTips".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))) {
                ScreenForwordUtils.DriverTipDialog(bundle);
            }else if ("safetyAlert".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))) {
                ScreenForwordUtils.SafetyAlertDialog(bundle);
            } else if ("reachedSafetyAlert".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))) {
                ScreenForwordUtils.ReachedSafelyDialog(bundle);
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
    protected void onResume() {
        // Re-registers this instance as current on return, so setAddress and helpers that read
        // these statics act on this screen again.
        mSearchActivity = this;
        ALTCommonUtils.currentActivity = mSearchActivity;

        // Starts a location connection only when GPS is not already connected; getInstance may
        // return null, hence the check.
        if (!ALTLocationClient.isGPSConnected()) {
            final ALTLocationClient mLocationClient = ALTLocationClient.getInstance(mSearchActivity);
            if (null != mLocationClient) {
                mLocationClient.startConnect(mSearchActivity, false);
            }
        }

        super.onResume();
    }

    /**
     * This method is used for update the UI for search options.
     */
    private void createSearchOptionsLayout() {
        // The container and inflater are looked up once and cached; removeAllViews lets each call
        // rebuild the row from scratch instead of adding duplicate columns.
        if (mSearchOptionsLayout == null) {
            mSearchOptionsLayout = (LinearLayout) findViewById(R.id.search_options_layout);
        }
        if (mSearchOptionsLayout != null) {
            mSearchOptionsLayout.removeAllViews();
        }

        if (mLayoutInflater == null) {
            mLayoutInflater = (LayoutInflater) mSearchActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // Each column is a fifth of the screen width, e.g. 1080 px wide gives 216 px per column;
        // 300 px is used when the screen size is unavailable.
        int width = 300;
        final Point screeneSizePoint = ALTDeviceUtils.getScreenSize(ALTCommonUtils.currentActivity);
        if (screeneSizePoint != null) {
            width = screeneSizePoint.x / 5;
        }

        final LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));

        // Requires the list to hold at least one entry when nothing is selected yet.
        if (mSearchOptionsList != null && mSelectedsearchOption == null) {
            mSelectedsearchOption = mSearchOptionsList.get(0);
        }

        if (mSearchOptionsLayout != null) {

            for (final SearchOptionsData searchOptionsData : mSearchOptionsList) {

                final View mSearchOptionColumnView = mLayoutInflater.inflate(R.layout.search_options_column, mSearchOptionsLayout, false);

                if (mSearchOptionColumnView != null) {

                    mSearchOptionColumnView.setLayoutParams(mLayoutParams);

                    final ImageView mImage = (ImageView) mSearchOptionColumnView.findViewById(R.id.search_options_column_image);
                    final View mLineView = mSearchOptionColumnView.findViewById(R.id.search_options_column_line);

                    // Identity comparison works because both values come from the same list
                    // instance.
                    if (searchOptionsData == mSelectedsearchOption) {
                        mSelectedSearchOptionColumnView = mSearchOptionColumnView;
                        AsterRideUtils.setBitmapImage(mImage, String.valueOf(searchOptionsData.getSelectedImage()));
                        if (mLineView != null) {
                            mLineView.setVisibility(View.VISIBLE);
                        }
                        // Moving the pager here fires onPageSelected, which does nothing because
                        // this option is already selected.
                        setCurrentTab(searchOptionsData.getType());
                    } else {
                        AsterRideUtils.setBitmapImage(mImage, String.valueOf(searchOptionsData.getNormalImage()));
                        if (mLineView != null) {
                            mLineView.setVisibility(View.GONE);
                        }
                    }

                    // On a tap on a different column, highlights it and restores the normal image
                    // of the old one; every tap then records the new selection and rebuilds the
                    // whole row, which also moves the pager.
                    mSearchOptionColumnView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {

                            if (mSearchOptionColumnView != mSelectedSearchOptionColumnView) {

                                AsterRideUtils
                                        .setBitmapImage(mImage, String.valueOf(searchOptionsData.getSelectedImage()));
                                if (mLineView != null) {
                                    mLineView.setVisibility(View.VISIBLE);
                                }

                                if (mSelectedSearchOptionColumnView != null && mSelectedsearchOption != null) {
                                    final ImageView mImage = (ImageView) mSelectedSearchOptionColumnView
                                            .findViewById(R.id.search_options_column_image);
                                    final View mLineView = (View) mSelectedSearchOptionColumnView
                                            .findViewById(R.id.search_options_column_line);
                                    AsterRideUtils.setBitmapImage(mImage,
                                            String.valueOf(mSelectedsearchOption.getNormalImage()));
                                    if (mLineView != null) {
                                        mLineView.setVisibility(View.GONE);
                                    }
                                }

                            }

                            mSelectedsearchOption = searchOptionsData;
                            mSelectedSearchOptionColumnView = mSearchOptionColumnView;
                            createSearchOptionsLayout();
                            // Hides the keyboard opened by the search box so the newly chosen
                            // tab's list is visible.
                            final InputMethodManager inputMethodManager = (InputMethodManager) SearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (inputMethodManager != null && mSearchTextView != null) {
                                inputMethodManager.hideSoftInputFromWindow(mSearchTextView.getApplicationWindowToken(), 0);
                            }
                        }

                    });
                }
                // Columns are added in list order, so column index matches pager position.
                mSearchOptionsLayout.addView(mSearchOptionColumnView);
            }
        }
    }

    /**
     * This method selects the pager page matching the given search option type.
     * @param type - type of view.
     */
    private void setCurrentTab(final int type) {
        // Finds the first option with the matching type, scrolls the pager to its index with
        // animation, and logs an event named from the option name plus "option clicked", e.g.
        // "Airport" gives "Airportoption clicked".
        if (mSearchOptionsList != null && mSearchOptionsList.size() > 0) {
            for (int i = 0; i < mSearchOptionsList.size(); i++) {
                if (mSearchOptionsList.get(i).getType() == type) {
                    mSearchViewpager.setCurrentItem(i, true);
                    mSearchViewpager.setActivated(true);
                    FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, mScreenName, mSearchOptionsList.get(i).getName() + "option clicked", mScreenName);
                    break;
                }
            }
        }
    }

    /**
     * This method is used to set the address.
     * @param addressPlace set the address place.
     * @param city set the city.
     * @param state  set the state.
     * @param zipcode set the zip code.
     * @param location set the location.
     * @param isAirport set the airport.
     */
    public static void setAddress(final String addressPlace, final String city, final String state, final String zipcode, final Location location, final Boolean isAirport) {
        // Does nothing, and does not navigate, unless place, city and state are all non-null and
        // non-empty; zipcode and location may be null and are stored as given.
        if (addressPlace != null && !"".equals(addressPlace) && city != null && !"".equals(city) && state != null && !"".equals(state)) {
            // Changing an address in an advance booking clears the coupon and fare details; any
            // search type other than "destination", including null, updates the pickup instead.
            if ("advanceBooking".equalsIgnoreCase(mSearchActivity.mBookingType)) {
                CouponCodeData.clearCoupon();
                AdvanceBookingData.clearFareDeatils();
                if ("destination".equalsIgnoreCase(mSearchActivity.mType)) {
                    AdvanceBookingData.setDestinationPlace(addressPlace);
                    AdvanceBookingData.setDestinationCity(city);
                    AdvanceBookingData.setDestinationZipcode(zipcode);
                    AdvanceBookingData.setDestinationState(state);
                    AdvanceBookingData.setDestinationLocation(location);
                } else {
                    AdvanceBookingData.setPickupPlace(addressPlace);
                    AdvanceBookingData.setPickupCity(city);
                    AdvanceBookingData.setPickUpZipcode(zipcode);
                    AdvanceBookingData.setPickupState(state);
                    AdvanceBookingData.setPickUplocation(location);
                    AdvanceBookingData.setCheckVehicle(true);
                    // isAirport is unboxed here, so it must be non-null on the pickup path; a
                    // non-airport pickup also clears stored airline data.
                    if (isAirport) {
                        AdvanceBookingData.setCheckAirport(true);
                    } else {
                        AdvanceBookingData.setCheckAirport(false);
                        AdvanceBookingData.clearAirlineData();
                    }
                }
                // An allowed booking menu value of 1 returns to the home menu; any other value
                // goes to the advance booking screen.
                if (AsterRideUtils.getAllowedBookingMenu(mSearchActivity) == 1) {
                    AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME), 6);
                } else {
                    AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.advanceBookingScreenForword(mScreenName), 6);
                }
            } else if ("rideDetails".equalsIgnoreCase(mSearchActivity.mBookingType)) {
                // Ride details take only the destination place; search type, city, state and
                // location are ignored on this path.
                EstimatedRideDetailsData.setDestination(addressPlace);
                AsterRideUtils.screenForword(mSearchActivity, ScreenForwordUtils.RideDetailScreen("estimateFromSearch", EstimatedRideDetailsData.getRideObj()), 6);
            } else if ("editRide".equalsIgnoreCase(mSearchActivity.mBookingType)) {
                // Any address change in an edited ride resets the estimated fare to "$0.00"; an
                // airport pickup blanks airline name, flight number and the checkbox so they are
                // entered again.
                EditRideData.setEstimatedFare("$0.00");
                if ("destination".equalsIgnoreCase(mSearchActivity.mType)) {
                    EditRideData.setDestinationPlace(addressPlace);
                    EditRideData.setDestinationCity(city);
                    EditRideData.setDestinationZipcode(zipcode);
                    EditRideData.setDestinationState(state);
                    EditRideData.setDestinationLocation(location);
                } else {
                    EditRideData.setPickupPlace(addressPlace);
                    EditRideData.setPickupCity(city);
                    EditRideData.setPickUpZipcode(zipcode);
                    EditRideData.setPickupState(state);
                    EditRideData.setPickUplocation(location);
                    EditRideData.setCheckVehicle(true);
                    if (isAirport) {
                        EditRideData.setCheckAirport(true);
                        EditRideData.setAirlineName("");
                        EditRideData.setFlightNumber("");
                        EditRideData.setCheckedBox(false);
                    } else {
                        EditRideData.setCheckAirport(false);
                        EditRideData.clearAirlineData();
                    }
                }
                AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.EditRideScreen(mScreenName), 6);
            } else {
                // Any other booking type, including null, stores the address through two
                // InstaRideBookingData constructors called only for their work and returns to the
                // home menu.
                new InstaRideBookingData(addressPlace, city, state, zipcode);
                new InstaRideBookingData(location);
                AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME), 6);
            }
        }
    }

    @Override
    public void onClick(final View view) {
        // The back icon goes through onBackPressed so both back paths share the same navigation;
        // the map icon opens map search with this screen's page name, booking type and search
        // type.
        switch (view.getId()) {
            case R.id.search_header_back_img:
                FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, mScreenName, "Back button clicked", mScreenName);
                onBackPressed();
                break;
            case R.id.search_header_map_img:
                FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, mScreenName, "map marker button clicked", mScreenName);
                AsterRideUtils.screenForword(mSearchActivity, ScreenForwordUtils.SearchAddressInMap(mPageName, mBookingType, mType, mScreenName), 7);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Never calls super, so the activity is not simply finished; the target screen depends on
        // the booking type in the same way as setAddress, with edit ride going to the edit screen.
        FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, mScreenName, "System back button clicked", mScreenName);
        if ("advanceBooking".equalsIgnoreCase(mBookingType)) {
            if (AsterRideUtils.getAllowedBookingMenu(mSearchActivity) == 1) {
                AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME), 6);
            } else {
                AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.advanceBookingScreenForword(mScreenName), 6);
            }
        } else if ("editRide".equalsIgnoreCase(mBookingType)) {
            AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.EditRideScreen(mScreenName), 5);
        } else {
            AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME), 6);
        }
    }

    /**
     * This Class is used to specific the Fragment View.
     */
    private class SearchViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Builds one fragment per search option; with FragmentStatePagerAdapter, pages out of view
         * may be destroyed and recreated through getItem.
         */
        public SearchViewPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(final int position) {

            // Positions 0 to 4 map to fixed fragments in the same order as the option list; any
            // other position returns null.
            Fragment mFragment = null;
            mSelectedsearchOption.getType();
            // Debug log of the pager's current page each time a fragment is created.
            ALTLog.d("value:::", Integer.toString(mSearchViewpager.getCurrentItem()));

            switch (position) {
                case 0:
                    mFragment = new RecentSearchFragment();
                    break;

                case 1:
                    mFragment = new FavoriteSearchFragment();
                    break;

                case 2:
                    mFragment = new AirportSearchFragment();
                    break;

                case 3:
                    mFragment = new RestaurentSearchFragment();
                    break;

                case 4:
                    mFragment = new AttractionSearchFragment();
                    break;

                default:
                    break;
            }
            return mFragment;
        }

        @Override
        public int getItemPosition(final Object object) {
            // POSITION_NONE makes every page be recreated whenever the adapter's data set change
            // is signalled.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Page count follows the option list size, or zero when there is no list.
            return mSearchOptionsList != null ? mSearchOptionsList.size() : 0;
        }
    }

}

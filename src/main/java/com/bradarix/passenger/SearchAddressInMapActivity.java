/*
 * Lets a rider pick a pickup or destination address by panning a map under a fixed marker, or by
 * switching to a typed place search, and then stores the choice in the booking data that matches
 * the intent extras. onCreate fetches the map asynchronously and builds the map view, which reads
 * bookingType, searchType, pageName and fromScreen, seeds the public static address fields from
 * the matching booking data or the device location, and centres the camera. Camera idle events
 * trigger reverse geocoding into the address bar while isGetAddressFromMap is true. The marker
 * button passes the static fields to setAddress, which writes them to the booking data and moves
 * to the next screen.
 */
package com.bradarix.passenger;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.data.AdvanceBookingData;
import com.bradarix.passenger.data.EditRideData;
import com.bradarix.passenger.data.EstimatedRideDetailsData;
import com.bradarix.passenger.data.InstaRideBookingData;
import com.bradarix.passenger.location.ALTLocationClient;
import com.bradarix.passenger.location.CheckGooglePlayService;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;
import com.bradarix.passenger.utils.SearchingPlacesListUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SearchAddressInMapActivity extends Activity implements View.OnClickListener
{

	/**
	 * Source-screen name handed to the ScreenForwordUtils builders when this activity navigates
	 * away.
	 */
	private final String mScreenName = "SearchAddressInMap";
	private SearchAddressInMapActivity mSearchAddressInMapActivity = null;
	/**
	 * Stays null until the async map callback in initializeMap runs, so every map use before then
	 * is guarded by a null check.
	 */
	private GoogleMap mMap = null;
	private TextView mAddressTextView = null, mAddressLabelTextView = null, mMarkerLabelTextView = null;
	private LinearLayout mAddressLayout = null;
	/**
	 * Gates reverse geocoding on camera idle; it is cleared after the camera is positioned
	 * programmatically and set back to true five seconds after an idle event that arrives while it
	 * is false.
	 */
	private boolean isGetAddressFromMap = true;
	/**
	 * Static, so the chosen location and the address fields below are shared by every instance of
	 * this activity and keep their values after it finishes.
	 */
	public static Location mLocation = null;
	public static String mAddress = null, mCity = null, mState = null, mZipcode = null, mBookingType = null,
			mType = null, mPageName = null;
	private LinearLayout mSearchListView = null, mSearchMapView = null;
	/**
	 * True while the search list is shown; onBackPressed uses it to return to the map instead of
	 * leaving the screen.
	 */
	private boolean isSearchListView = false;
	private String mFromScreen = null;
	private ALTLocationClient mLocationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSearchAddressInMapActivity = this;
		// ALTCommonUtils.currentActivity is read by the animations, the timer callback and
		// navigation here, so it must point at this activity before any of them run.
		ALTCommonUtils.currentActivity = mSearchAddressInMapActivity;
		AsterRideUtils.changeStatusBarColor(mSearchAddressInMapActivity, getResources().getColor(
				R.color.action_bar_color));
		setContentView(R.layout.search_address_in_map_activity);
		FireBaseConfig.initializeScreenTracker("Map_Address_Search", mSearchAddressInMapActivity);
		mLocationClient = ALTLocationClient.getInstance(mSearchAddressInMapActivity);

		// The map is requested before initializeMapView, but its callback arrives later, so both
		// paths call setMapCameraPosition and whichever runs once both the map and mLocation exist
		// moves the camera.
		initializeMap();

		initializeMapView();

		Bundle bundle = getIntent().getExtras();
		// A pageName of driverTips, safetyAlert or reachedSafetyAlert also opens the matching
		// dialog on top of the map.
		if ("driverTips".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))){
			ScreenForwordUtils.DriverTipDialog(bundle);
		}

		else if ("safetyAlert".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))){
			ScreenForwordUtils.SafetyAlertDialog(bundle);
		}

		else if ("reachedSafetyAlert".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))){
			ScreenForwordUtils.ReachedSafelyDialog(bundle);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Another activity may have replaced the shared currentActivity pointer while this one was
		// paused, so it is restored on every resume.
		mSearchAddressInMapActivity = this;
		ALTCommonUtils.currentActivity = mSearchAddressInMapActivity;
	}

	/**
	 * Switches from the map to the typed search list, cross-fading the two layouts and attaching a
	 * SearchingPlacesListUtils to the search box. It reads mPageName, mBookingType and mType, so
	 * initializeMapView must have run first to fill them from the intent.
	 */
	private void initializeSearchListView()
	{
		isSearchListView = true;
		if (mSearchMapView == null){
			mSearchMapView = (LinearLayout) findViewById(R.id.search_address_in_map_map_view);
		}

		if (mSearchListView == null){
			mSearchListView = (LinearLayout) findViewById(R.id.search_address_in_map_search_view);
		}

		if (mSearchMapView != null && mSearchListView != null)
		{
			Animation fadeInAnimation = AnimationUtils.loadAnimation(ALTCommonUtils.currentActivity, R.anim.fade_in);
			fadeInAnimation.setStartOffset(0);
			mSearchListView.startAnimation(fadeInAnimation);
			Animation fadeOutAnimation = AnimationUtils.loadAnimation(ALTCommonUtils.currentActivity, R.anim.fade_out);
			fadeOutAnimation.setStartOffset(0);
			mSearchMapView.startAnimation(fadeOutAnimation);
			mSearchMapView.setVisibility(View.GONE);
			mSearchListView.setVisibility(View.VISIBLE);
		}

		ImageView mBackButton = (ImageView) findViewById(R.id.search_list_header_back_img);
		if (mBackButton != null){
			mBackButton.setOnClickListener(this);
		}

		LinearLayout mSearchContentLayout = (LinearLayout) findViewById(R.id.search_list_content_layout);
		EditText mSearchEditText = (EditText) findViewById(R.id.search_list_editbox);
		LinearLayout mSearchListNoRecordsLayout = (LinearLayout) findViewById(R.id.search_view_lists_no_records);
		// The instance is not kept; it is given the page name, booking type and search type so
		// that it can carry the selection context.
		new SearchingPlacesListUtils(
				mSearchAddressInMapActivity, mSearchContentLayout, mSearchListNoRecordsLayout, null, null,
				mSearchEditText, mPageName, mBookingType, mType);

	}

	/**
	 * Shows the map layout, wires its buttons, reads the intent extras and seeds the address
	 * fields. Each booking type loads its saved place, and an empty or null place falls back to
	 * the device location. It finishes by suppressing camera-driven lookups and centring the
	 * camera.
	 */
	private void initializeMapView()
	{

		isSearchListView = false;

		// On the first call mAddressTextView is still null, so the keyboard is only hidden when
		// coming back from the search list.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && mAddressTextView != null){
			imm.hideSoftInputFromWindow(mAddressTextView.getApplicationWindowToken(), 0);
		}

		if (mSearchMapView == null){
			mSearchMapView = (LinearLayout) findViewById(R.id.search_address_in_map_map_view);
		}

		if (mSearchListView == null){
			mSearchListView = (LinearLayout) findViewById(R.id.search_address_in_map_search_view);
		}

		if (mSearchMapView != null && mSearchListView != null)
		{
			Animation fadeInAnimation = AnimationUtils.loadAnimation(ALTCommonUtils.currentActivity, R.anim.fade_in);
			fadeInAnimation.setStartOffset(0);
			mSearchMapView.startAnimation(fadeInAnimation);

			Animation fadeOutAnimation = AnimationUtils.loadAnimation(ALTCommonUtils.currentActivity, R.anim.fade_out);
			fadeOutAnimation.setStartOffset(0);
			mSearchListView.startAnimation(fadeOutAnimation);

			mSearchMapView.setVisibility(View.VISIBLE);
			mSearchListView.setVisibility(View.GONE);
		}

		ImageView mFavImage = (ImageView) findViewById(R.id.search_driver_in_map_save_favourite);
		if (mFavImage != null){
			mFavImage.setOnClickListener(mSearchAddressInMapActivity);
		}

		ImageView mBackButton = (ImageView) findViewById(R.id.search_driver_in_map_menu_toggle_image);
		if (mBackButton != null){
			mBackButton.setOnClickListener(mSearchAddressInMapActivity);
		}

		ImageView mGPSImage = (ImageView) findViewById(R.id.search_driver_in_map_gps_image);
		if (mGPSImage != null){
			mGPSImage.setOnClickListener(mSearchAddressInMapActivity);
		}

		ImageView mMarkerImage = (ImageView) findViewById(R.id.search_driver_in_map_marker_image);
		if (mMarkerImage != null){
			mMarkerImage.setOnClickListener(mSearchAddressInMapActivity);
		}

		mAddressLayout = (LinearLayout) findViewById(R.id.search_driver_in_map_action_bar_address_content_layout);
		if (mAddressLayout != null){
			mAddressLayout.setOnClickListener(mSearchAddressInMapActivity);
		}

		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			// Missing keys leave these fields null, and a null type falls through to the final
			// else branch below, which shows the pickup labels.
			mBookingType = bundle.containsKey("bookingType") ? bundle.getString("bookingType") : null;
			mType = bundle.containsKey("searchType") ? bundle.getString("searchType") : null;
			mPageName = bundle.getString(AsterRideConstant.pageName);
			mFromScreen = bundle.containsKey("fromScreen") ? bundle.getString("fromScreen") : null;
		}

		mAddressTextView = (TextView) findViewById(R.id.search_driver_in_map_address);
		mAddressLabelTextView = (TextView) findViewById(R.id.search_driver_in_map_label);
		mMarkerLabelTextView = (TextView) findViewById(R.id.search_driver_in_map_marker_msg);
		if ("advanceBooking".equalsIgnoreCase(mBookingType))
		{
			// Any searchType other than destination, including null, is treated as pickup.
			if ("destination".equalsIgnoreCase(mType))
			{
				mAddress = AdvanceBookingData.getDestinationPlace();
				if (mAddress == null || "".equals(mAddress))
				{
					// Only the address is known to be empty here, so mCity, mState and mZipcode
					// keep whatever values the static fields already held; setCurrentLocation
					// replaces only mLocation and the address text.
					setCurrentLocation();
				} else
				{
					mCity = AdvanceBookingData.getDestinationCity();
					mState = AdvanceBookingData.getDestinationState();
					mZipcode = AdvanceBookingData.getDestinationZipcode();
					mLocation = AdvanceBookingData.getDestinationLocation();
				}

				HandleViewsUtils.TextView_SetText(mAddressLabelTextView, "Destination:");
				HandleViewsUtils.TextView_SetText(mMarkerLabelTextView, getResources().getString(
						R.string.text_tab_destination_msg));
			} else
			{
				mAddress = AdvanceBookingData.getPickupPlace();
				if (mAddress == null || "".equals(mAddress))
				{
					setCurrentLocation();
				} else
				{
					mCity = AdvanceBookingData.getPickupCity();
					mState = AdvanceBookingData.getPickupState();
					mZipcode = AdvanceBookingData.getPickUpZipcode();
					mLocation = AdvanceBookingData.getPickUplocation();
				}

				HandleViewsUtils.TextView_SetText(mMarkerLabelTextView, getResources().getString(
						R.string.text_tab_pickup_msg));
				HandleViewsUtils.TextView_SetText(mAddressLabelTextView, "Pickup:");
			}
		}

		else if ("editRide".equalsIgnoreCase(mBookingType))
		{
			if ("destination".equalsIgnoreCase(mType))
			{
				mAddress = EditRideData.getDestinationPlace();
				if (mAddress == null || "".equals(mAddress))
				{
					setCurrentLocation();
				} else
				{
					mCity = EditRideData.getDestinationCity();
					mState = EditRideData.getDestinationState();
					mZipcode = EditRideData.getDestinationZipcode();
					mLocation = EditRideData.getDestinationLocation();
				}

				HandleViewsUtils.TextView_SetText(mAddressLabelTextView, "Destination:");

				HandleViewsUtils.TextView_SetText(mMarkerLabelTextView, getResources().getString(
						R.string.text_tab_destination_msg));
			} else
			{
				mAddress = EditRideData.getPickupPlace();
				if (mAddress == null || "".equals(mAddress))
				{
					setCurrentLocation();
				} else
				{
					mCity = EditRideData.getPickupCity();
					mState = EditRideData.getPickupState();
					mZipcode = EditRideData.getPickUpZipcode();
					mLocation = EditRideData.getPickUplocation();
				}

				HandleViewsUtils.TextView_SetText(mMarkerLabelTextView, getResources().getString(
						R.string.text_tab_pickup_msg));
				HandleViewsUtils.TextView_SetText(mAddressLabelTextView, "Pickup:");

			}
		} else
		{
			// Outside the InstaRide page, no saved address is loaded, so the device location is
			// used.
			if ("InstaRide".equalsIgnoreCase(mPageName))
			{
				// Only the InstaRide page reuses its stored address; every other page forces the
				// null path and uses the device location.
				mAddress = InstaRideBookingData.getAdddress();
			} else
			{
				mAddress = null;
			}

			if (mAddress == null || "".equals(mAddress))
			{
				setCurrentLocation();
			} else
			{
				mCity = InstaRideBookingData.getCity();
				mState = InstaRideBookingData.getState();
				mZipcode = InstaRideBookingData.getZipcode();
				mLocation = InstaRideBookingData.getLocation();
			}

			HandleViewsUtils.TextView_SetText(mMarkerLabelTextView,
					getResources().getString(R.string.text_tab_pickup_msg));
			HandleViewsUtils.TextView_SetText(mAddressLabelTextView, "Pickup:");
		}

		// Shows the loaded address immediately; when setCurrentLocation ran, the reverse lookup it
		// started can overwrite this text later.
		HandleViewsUtils.TextView_SetText(mAddressTextView, mAddress);
		// Cleared before the camera is moved, so the idle event produced by this programmatic move
		// does not trigger a second reverse lookup.
		isGetAddressFromMap = false;
		setMapCameraPosition();
	}

	/**
	 * Reads the device location through the shared location client, recentres the map and requests
	 * the matching address for the address bar. A null location leaves the map and the text
	 * unchanged.
	 */
	private void setCurrentLocation()
	{

		mLocation = mLocationClient.getLocation(mSearchAddressInMapActivity, true);
		if (mLocation != null)
		{

			setMapCameraPosition();
			AsterRideUtils.executeReverseLocationRequest(mAddressTextView,
					new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), "SearchAddressInMap");
		}
	}

	/**
	 * Configures the ready map and installs the camera idle listener that turns a panned map
	 * centre into an address.
	 */
	private void initializationMapView(GoogleMap mMap)
	{
		if (mMap != null)
		{
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mMap.getUiSettings().setZoomControlsEnabled(false);
			mMap.getUiSettings().setZoomGesturesEnabled(true);
			mMap.getUiSettings().setCompassEnabled(false);
			mMap.getUiSettings().setMyLocationButtonEnabled(false);
			// The blue current-location dot is drawn, but the built-in button is hidden because
			// the GPS image in the layout calls setCurrentLocation instead.
			mMap.setMyLocationEnabled(true);
			mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {

				public void onCameraIdle()
				{
					if (mMap.getCameraPosition() != null && isGetAddressFromMap)
					{
						// The location is built from the camera target alone; its provider name is
						// only a label.
						Location location = new Location("dummyprovider");
						location.setLatitude(mMap.getCameraPosition().target.latitude);
						location.setLongitude(mMap.getCameraPosition().target.longitude);
						if (mLocation != null)
						{
							// A lookup is made only when both latitude and longitude differ from
							// the stored location; for example, a pan that leaves the longitude
							// exactly equal keeps the previous location and address.
							if (mLocation.getLatitude() != mMap.getCameraPosition().target.latitude
									&& mLocation.getLongitude() != mMap.getCameraPosition().target.longitude)
							{
								mLocation = location;
								AsterRideUtils.executeReverseLocationRequest(mAddressTextView, new LatLng(mMap
										.getCameraPosition().target.latitude,
										mMap.getCameraPosition().target.longitude), "SearchAddressInMap");
							}
						} else
						{
							mLocation = location;
							// With no stored location yet, the camera is snapped onto its own
							// target before the lookup, so the first idle event always produces an
							// address.
							mMap.moveCamera(CameraUpdateFactory.newLatLng(mMap.getCameraPosition().target));
							AsterRideUtils.executeReverseLocationRequest(mAddressTextView, new LatLng(mMap
									.getCameraPosition().target.latitude,
									mMap.getCameraPosition().target.longitude), "SearchAddressInMap");
						}
					} else
					{
						// Re-enable address lookup from camera moves after a delay
						final Timer timer = new Timer();
						TimerTask refresh = new TimerTask() {
							@Override
							public void run()
							{
								ALTCommonUtils.currentActivity.runOnUiThread(new Runnable() {
									public void run()
									{
										isGetAddressFromMap = true;
										if (timer != null)
										{
											timer.cancel();
											timer.purge();
										}
									}
								});

							}
						};
						timer.schedule(refresh, 5000);
					}
				}
			});
		}

	}

	/**
	 * Requests the map fragment's GoogleMap only when Play services are present and no map is held
	 * yet. On callback it stores the map, centres it and applies the settings.
	 */
	private void initializeMap()
	{
		if (CheckGooglePlayService.isHaveGooglePlayservice(ALTCommonUtils.currentActivity) && mMap == null)
		{
			MapFragment mapFrag = (MapFragment) getFragmentManager().findFragmentById(R.id.search_driver_in_map_map_view);
			mapFrag.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap)
				{
					mMap = googleMap;
					setMapCameraPosition();
					initializationMapView(mMap);

				}
			});

		}
	}

	/**
	 * Clears the map and animates to mLocation at zoom 16 over 1000 ms, then does a second 500 ms
	 * animation in onFinish. Does nothing until both the map and a location exist.
	 */
	private void setMapCameraPosition()
	{
		if (mLocation != null && mMap != null)
		{
			mMap.clear();
			final LatLng latLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0f), 1000,
					new GoogleMap.CancelableCallback() {
						public void onFinish()
						{
							// The target is projected to a screen point and back, so the follow-up
							// animation lands on the nearest position the projection can
							// represent, which is at most a pixel away from the original
							// coordinates.
							Projection projection = mMap.getProjection();
							Point markerPoint = projection.toScreenLocation(latLng);
							LatLng markerPosition = projection.fromScreenLocation(markerPoint);
							mMap.animateCamera(CameraUpdateFactory.newLatLng(markerPosition), 500, null);
						}

						@Override
						public void onCancel()
						{
						}
					});
		}

	}

	@Override
	public void onBackPressed()
	{
		// While the list is shown, back returns to the map, and only from the map view does it
		// leave this screen.
		if (isSearchListView){
			initializeMapView();
		} else if ("Advance booking".equalsIgnoreCase(mFromScreen))
		{
			// An allowed-booking-menu value of 1 sends the user home with the home menu fragment;
			// any other value reopens the advance booking screen. The same rule is used after a
			// successful advance booking selection.
			if (AsterRideUtils.getAllowedBookingMenu(mSearchAddressInMapActivity) == 1){
				AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
						ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME),
						6);
			} else{
				AsterRideUtils.screenForword(mSearchAddressInMapActivity,
						ScreenForwordUtils.advanceBookingScreenForword(mScreenName),
						6);
			}
		} else{
			// Every other origin returns to the search screen with the same page, booking type and
			// search type this screen was opened with.
			AsterRideUtils.screenForword(mSearchAddressInMapActivity,
					ScreenForwordUtils.SearchScreen(mPageName, mBookingType, mType),
					6);
		}
	}

	/**
	 * Writes the chosen place into the store for the current booking type and navigates on.
	 * Nothing happens when the address, city or state is null or empty, while zipcode and location
	 * are passed through without checks.
	 */
	private void setAddress(String address, String city, String state, String zipcode, Location location)
	{
		if (address != null && !"".equals(address) && city != null && !"".equals(city) && state != null
				&& !"".equals(state))
		{

			if ("advanceBooking".equalsIgnoreCase(mBookingType))
			{
				if ("destination".equalsIgnoreCase(mType))
				{
					AdvanceBookingData.setDestinationPlace(address);
					AdvanceBookingData.setDestinationCity(city);
					AdvanceBookingData.setDestinationZipcode(zipcode);
					AdvanceBookingData.setDestinationState(state);
					AdvanceBookingData.setDestinationLocation(location);
				} else
				{
					AdvanceBookingData.setPickupPlace(address);
					AdvanceBookingData.setPickupCity(city);
					AdvanceBookingData.setPickUpZipcode(zipcode);
					AdvanceBookingData.setPickupState(state);
					AdvanceBookingData.setPickUplocation(location);
					// Only a pickup change sets the vehicle check flag; destination changes leave
					// it alone.
					AdvanceBookingData.setCheckVehicle(true);
				}

				if (AsterRideUtils.getAllowedBookingMenu(mSearchAddressInMapActivity) == 1){
					AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
							ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME),
							6);
				} else{
					AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
							ScreenForwordUtils.advanceBookingScreenForword(mScreenName),
							6);
				}

			}

			else if ("rideDetails".equalsIgnoreCase(mBookingType))
			{
				EstimatedRideDetailsData.setDestination(address);
				AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.RideDetailScreen(
						"estimateFromSearch", EstimatedRideDetailsData.getRideObj()),
						6);
			}
			else if("editRide".equalsIgnoreCase(mBookingType))
			{
				// For editRide the stored estimated fare is set to $0.00 before either location is
				// replaced.
				EditRideData.setEstimatedFare("$0.00");
				if ("destination".equalsIgnoreCase(mType))
				{
					EditRideData.setDestinationPlace(address);
					EditRideData.setDestinationCity(city);
					EditRideData.setDestinationZipcode(zipcode);
					EditRideData.setDestinationState(state);
					EditRideData.setDestinationLocation(location);
				} else
				{
					EditRideData.setPickupPlace(address);
					EditRideData.setPickupCity(city);
					EditRideData.setPickUpZipcode(zipcode);
					EditRideData.setPickupState(state);
					EditRideData.setPickUplocation(location);
					EditRideData.setCheckVehicle(true);
				}

				AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
						ScreenForwordUtils.EditRideScreen(mScreenName),
						6);
			}
			else
			{
				new InstaRideBookingData(address, city, state, zipcode);
				new InstaRideBookingData(location);

				AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
						ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME),
						6);
			}
		}
	}

	/**
	 * Dispatches the view clicks wired in initializeMapView and initializeSearchListView, logging
	 * a Firebase event for each before acting.
	 */
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.search_driver_in_map_save_favourite:
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Map_Address_Search", "Save Favorite button clicked",
					"Map_Address_Search");
			// Favourites need both an address and a location; otherwise a message dialog asks for
			// a valid address.
			if (mAddress != null && !"".equals(mAddress) && mLocation != null)
			{
				AsterRideUtils.screenForword(mSearchAddressInMapActivity, ScreenForwordUtils.favouriteScreen(
						mScreenName, mLocation.getLatitude(), mLocation.getLongitude(), mAddress),
						7);
			} else
			{
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
						"Please choose the valid address", "bradarix");
			}

			break;
		case R.id.search_driver_in_map_action_bar_address_content_layout:
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Map_Address_Search", "Address bar clicked",
					"Map_Address_Search");
			initializeSearchListView();
			break;
		// This toggle image acts as the screen's back button.
		case R.id.search_driver_in_map_menu_toggle_image:
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Map_Address_Search",
					"Advance Search option view showing", "Map_Address_Search");
			onBackPressed();
			break;
		case R.id.search_driver_in_map_gps_image:
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Map_Address_Search", "GPS button clicked",
					"Map_Address_Search");
			setCurrentLocation();
			break;
		case R.id.search_driver_in_map_marker_image:
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Map_Address_Search", "Marker button clicked",
					"Map_Address_Search");
			// Confirms whatever the static fields currently hold, which were filled either from
			// the stored booking data or by a reverse lookup.
			setAddress(mAddress, mCity, mState, mZipcode, mLocation);
			break;
		case R.id.search_list_header_back_img:
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Map_Address_Search", "back button clicked",
					"Map_Address_Search");
			// The list header's back image returns to the map by re-running initializeMapView,
			// which reloads the fields from the booking data and centres the camera again.
			initializeMapView();
			break;

		}

	}
}

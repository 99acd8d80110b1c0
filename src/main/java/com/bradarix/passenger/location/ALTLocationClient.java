/*
 * Wraps the Google Play services fused location client as a process-wide singleton whose last fix
 * is kept in a static field. getInstance refreshes the static LocationManager. startConnect builds
 * the client once and connects only when the GPS provider is on, internet is present and Play
 * services is available. onConnected then caches the last location. getLocation returns that
 * cached fix and refreshes it only while connected; otherwise it starts a connection and returns
 * the stale value. getAddress feeds the fix through the Geocoder into CurrentLocationDetails.
 */
package com.bradarix.passenger.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTLog;
import com.draronor.altlib.ALTLogFile;
import com.draronor.altlib.ALTNetworkUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.List;

public class ALTLocationClient implements

		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {

	/**
	 * Built once in startConnect and reused afterwards; disconnect does not set it back to null.
	 */
	private GoogleApiClient locationClient;

	/**
	 * Shared last fix, written by getLocation and onConnected. It can be null before the first
	 * connection and stale afterwards.
	 */
	public static Location mLocation;

	public static ALTLocationClient lcInstance;

	boolean isupdated;

	/**
	 * Refreshed on every checkGPSConnection call, and only from the GPS provider.
	 */
	private static boolean isGPSEnabled;

	public static final int UPDATE_INTERVAL_IN_SECONDS = 0;

	// Update frequency in milliseconds
	private static final long UPDATE_INTERVAL = 0
			* UPDATE_INTERVAL_IN_SECONDS;

	// The fastest update frequency, in milliseconds
	private static final long FASTEST_INTERVAL = 0 * UPDATE_INTERVAL_IN_SECONDS;

	/**
	 * Replaced with the given context's manager on every getInstance call; checkGPSConnection
	 * falls back to the current activity when it is null.
	 */
	protected static LocationManager mLocationManager;

	/**
	 * The instance is created only once, but the location manager is reassigned on every call.
	 */
	public static ALTLocationClient getInstance(Context mContext) {
		mLocationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		if (lcInstance == null)
			lcInstance = new ALTLocationClient();

		return lcInstance;
	}

	/**
	 * Starts the connection to location services
	 * 
	 * @param context
	 *            context used to build the location client
	 * @param isSettingsShow
	 *            true to show the settings dialog if GPS is not enabled
	 */

	public void startConnect(Context context, boolean isSettingsShow) {
		// A null context makes the call do nothing.
		if (context != null) {
			// A settings dialog appears only when GPS is off and isSettingsShow is true. With GPS
			// on but no internet or no Play services, the method returns silently.
			if (checkGPSConnection()) {
				if (ALTNetworkUtil
						.isInternetPresent(ALTCommonUtils.currentActivity)) {
					int resp = GooglePlayServicesUtil
							.isGooglePlayServicesAvailable(context);
					if (resp == ConnectionResult.SUCCESS) {
						if (locationClient == null) {
							locationClient = new GoogleApiClient.Builder(
									context)
									.addConnectionCallbacks(this)
									.addOnConnectionFailedListener(this)
									.addApi(LocationServices.API).build();
						}
						// Connects only when not already connected, so repeated calls do not
						// restart the connection.
						if (locationClient != null
								&& !locationClient.isConnected())
							locationClient.connect();
						ALTLogFile.WriteToLog("GPS Start",
								ALTLogFile.TYPE_INFO, "GPS Start");
					}
				}
			} else if (isSettingsShow) {
				showSettingsAlertGPS();
			}
		}
	}

	/**
	 * disconnect location service connection
	 */
	public void disconnect(Context context) {
		if (locationClient != null)
			locationClient.disconnect();
	}

	/**
	 * Get present user location details
	 * 
	 * @param context
	 *            this context used for get location from location service
	 * @param isSettingsShow
	 *            true if GPS is not enable and show settings dialog
	 * @return the last known location, or null if the settings dialog was
	 *         shown
	 */
	public Location getLocation(Context context, boolean isSettingsShow) {
		// Returns null only when GPS is off and the dialog is shown. In every other case it
		// returns the cached mLocation, which a connection started here fills in only later.
		if (checkGPSConnection()) {
			if (ALTNetworkUtil
					.isInternetPresent(ALTCommonUtils.currentActivity)) {
				// getLastLocation may itself return null when no fix is known yet.
				if (locationClient != null && locationClient.isConnected()) {
					mLocation = LocationServices.FusedLocationApi
							.getLastLocation(locationClient);
				} else
					startConnect(context, isSettingsShow);
			}
		} else {
			if (isSettingsShow) {
				showSettingsAlertGPS();
				return null;
			}
		}

		return mLocation;
	}

	/**
	 * Override method it is called after location service connected
	 */
	@Override
	public void onConnected(Bundle dataBundle) {
		ALTLogFile.WriteToLog("GPS Start", ALTLogFile.TYPE_INFO, "GPS Connected");
		// Fills the cache right away so that the next getLocation call has a value without waiting
		// for an update.
		if (locationClient != null && locationClient.isConnected()) {
			mLocation = LocationServices.FusedLocationApi
					.getLastLocation(locationClient);
		}
		isupdated = true;

		ALTLog.d("LocationClient", "connected");

	}

	@Override
	public void onLocationChanged(Location location) {

	}

	/**
	 * call back for connection failure of location service
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		ALTLog.d("LocationClient", "Failed");

		// Set on failure as well as on success, so it marks that an attempt finished, not that a
		// fix exists.
		isupdated = true;
		ALTLogFile.WriteToLog("GPS Start", ALTLogFile.TYPE_INFO, "GPS Connection Failure");

	}

	private static boolean checkGPSConnection() {
		// Falls back to the current activity's service if getInstance has never run.
		if (mLocationManager == null)
			mLocationManager = (LocationManager) ALTCommonUtils.currentActivity
					.getSystemService(Context.LOCATION_SERVICE);
		// getting GPS status
		isGPSEnabled = mLocationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return isGPSEnabled;
	}

	/**
	 * Also has a side effect: if GPS is on and the singleton exists but has never built a client,
	 * it starts a connection without showing a dialog.
	 */
	public static boolean isGPSConnected() {
		boolean isEnable = checkGPSConnection();
		if (isEnable && lcInstance != null && lcInstance.locationClient == null)
			lcInstance.startConnect(ALTCommonUtils.currentActivity, false);

		return isEnable;
	}

	/**
	 * Shows a dialog offering to open the location settings
	 */
	public static void showSettingsAlertGPS() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				ALTCommonUtils.currentActivity);
		// The dialog cannot be dismissed with back or by tapping outside; the user must choose one
		// of its two buttons.
		alertDialog.setCancelable(false);
		alertDialog.setTitle(ALTConstants.GPS_SETTINGS_ERR_TITLE);
		alertDialog.setMessage(ALTConstants.GPS_SETTINGS_ERR_MSG);
		alertDialog.setPositiveButton("Settings",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null)
							dialog.cancel();
						if (ALTCommonUtils.currentActivity != null) {
							// Opens the system screen where location sources are switched on.
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							ALTCommonUtils.currentActivity
									.startActivity(intent);
						}
					}
				});

		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						try {
							if (dialog != null) {
								dialog.cancel();
							}
						} catch (Exception e) {
							ALTLog.d("GPS Dialog Exception", Log.getStackTraceString(e));
						}
					}
				});
		alertDialog.show();

	}

	/**
	 * Uses getLocation, so calling it may start a connection or show the GPS dialog. Results go
	 * only into the static fields of CurrentLocationDetails.
	 */
	public void getAddress(Context context, boolean isGPSSEttingShow) {
		if (context != null) {

			Geocoder geocoder;
			List<Address> addresses = null;
			geocoder = new Geocoder(context);
			android.location.Location userLatLong = getLocation(context,
					isGPSSEttingShow);
			Address adres = null;
			String addressInfo = "";
			if (userLatLong != null) {
				try {
					// The raw fix is stored before geocoding, so it is kept even when
					// getFromLocation throws IOException.
					CurrentLocationDetails.setCurrentLocation(userLatLong);

					addresses = geocoder.getFromLocation(
							userLatLong.getLatitude(),
							userLatLong.getLongitude(), 1);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (addresses != null && addresses.size() > 0) {
				adres = addresses.get(0);
				for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
					addressInfo += addresses.get(0).getAddressLine(i);
				}
			}

			// When the geocoder returns nothing, the previously stored address, city, state and
			// zip code are kept.
			if (adres != null) {
				CurrentLocationDetails.setCurrentAddress(addressInfo);
				CurrentLocationDetails.setCurrentCity(adres.getLocality());
				CurrentLocationDetails.setCurrentState(adres.getAdminArea());
				CurrentLocationDetails.setCurrentZipCode(adres.getPostalCode());
			}
		}
	}

	/**
	 * Reconnects the client when the connection is suspended
	 */
	@Override
	public void onConnectionSuspended(int arg0) {
		// Reconnects only when the client exists and is not connected.
		if (locationClient != null && !locationClient.isConnected()) {
			locationClient.connect();
		}
	}

}

/*
 * Fetches airports near the device's current location from the server, lists them as tappable
 * rows, and geocodes the tapped airport into an address passed to SearchActivity. onCreateView
 * inflates the layout and calls processAirportList. When a location is available, that method
 * posts passenger, customer and location parameters; otherwise it draws the "enable GPS" row at
 * once. Both the airport request and the geocoding request report to onRequestComplete, whose
 * googleRequest flag sends the JSON to the airport parser or the geocode parser. The loader shown
 * before each request is dismissed in the response and failure callbacks.
 */
package com.bradarix.passenger.animationfragment;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTLog;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTProgressDialog;
import com.bradarix.passenger.R;
import com.bradarix.passenger.SearchActivity;
import com.bradarix.passenger.data.AirportData;
import com.bradarix.passenger.database.RecentAddressHandler;
import com.bradarix.passenger.location.ALTLocationClient;
import com.bradarix.passenger.location.CurrentLocationDetails;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AirportSearchFragment extends Fragment implements
		ALTDataRequestListener {
	private String mScreenName = "AirportSearchFragment";
	/**
	 * Set to this in onCreateView and passed as the listener for both the airport request and the
	 * geocoding request.
	 */
	private AirportSearchFragment mAirportSearchFragment = null;
	private View mRootView = null;
	private LinearLayout mSearchContentLayout = null;
	private LayoutInflater mLayoutInflater = null;
	/**
	 * True only when a current location existed at request time; both callbacks reset it, and
	 * processAirportView adds the no-location row only while it is false.
	 */
	private boolean isGPSEnable = false;
	/**
	 * Starts empty, so the no-records path runs before any data arrives; each successful airport
	 * response replaces it with a new list.
	 */
	private ArrayList<AirportData> mAirportDataList = new ArrayList<AirportData>();
	private final String mLocationMessage = "We can't find your location, please enable Gps.";
	/**
	 * Saved when a geocoding request starts, because the response arrives later through the
	 * callback and must hand this "name, address" text to SearchActivity.
	 */
	private String mSelectedAddress = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mAirportSearchFragment = this;
		// A view kept from an earlier creation is detached from its old parent before a new root
		// is inflated.
		if (mRootView != null) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null) {
				parent.removeView(mRootView);
			}
		}
		// If inflation throws, mRootView keeps its previous value (null on first creation), and
		// processAirportView then draws nothing.
		try {
			mRootView = inflater.inflate(R.layout.search_pager_view, container,
					false);
		} catch (InflateException e) {
			ALTLog.d(mScreenName, e.getMessage());
		}
		processAirportList();
		return mRootView;
	}

	private void processAirportList() {
		// Without network only a dialog appears; no loader is started and no row is drawn.
		if (ALTNetworkUtil
				.isInternetPresent(ALTCommonUtils.currentActivity)) {
			ALTLocationClient mLocationClient = ALTLocationClient
					.getInstance(ALTCommonUtils.currentActivity);
			if (mLocationClient != null) {
				// getAddress runs before the location check, which reads whatever
				// CurrentLocationDetails holds right after this call.
				mLocationClient.getAddress(ALTCommonUtils.currentActivity,
						false);
				if (CurrentLocationDetails.getCurrentLocation() != null) {
					isGPSEnable = true;
					ALTProgressDialog
							.showLoader(ALTCommonUtils.currentActivity);
					// cLatLng joins latitude and longitude with a comma, e.g. 12.5 and 77.25 give
					// "12.5,77.25"; city, state and zip are sent only when non-null.
					Map<String, String> postParamMap = new HashMap<String, String>();
					postParamMap
							.put("passengerId",
									AsterRideUtils
											.getPassengerId(ALTCommonUtils.currentActivity));
					postParamMap
							.put("customerId",
									AsterRideUtils
											.getCustomerId(ALTCommonUtils.currentActivity));
					postParamMap.put(
							"cLatLng",
							CurrentLocationDetails.getCurrentLocation()
									.getLatitude()
									+ ","
									+ CurrentLocationDetails
											.getCurrentLocation().getLongitude());
					if (CurrentLocationDetails.getCurrentCity() != null) {
						postParamMap.put(
								"cCity",
								CurrentLocationDetails.getCurrentCity());
					}
					if (CurrentLocationDetails.getCurrentState() != null) {
						postParamMap.put(
								"cState",
								CurrentLocationDetails.getCurrentState());
					}
					if (CurrentLocationDetails.getCurrentZipCode() != null) {
						postParamMap
								.put("cZipcode",
										CurrentLocationDetails
												.getCurrentZipCode());
					}
					AsterRideUtils.executeRequest(
							AsterRideConstant.URL.GET_AIRPORT.getURL(),
							postParamMap, mAirportSearchFragment);
				} else {
					// With no location, no request is sent and no loader is shown; the view is
					// drawn with the GPS prompt directly.
					isGPSEnable = false;
					processAirportView();
				}
			}
		} else {
			AsterRideUtils.showMessageDialog(
					ALTCommonUtils.currentActivity,
					ALTConstants.NETWORK_ERR_MSG,
					"ridewell");
		}
	}

	/**
	 * Status "1" means success; any other status shows data.message with data.title in a dialog
	 * and leaves the list and rows unchanged. The loader is dismissed here in both branches.
	 */
	private void processAirportListResponse(JSONObject jsonObj) {
		if (jsonObj.optString("status")
				.equalsIgnoreCase("1")) {
			// Expects data.airports to exist; optString yields "" for any missing airport field.
			JSONArray airportArray = jsonObj.optJSONObject("data").optJSONArray("airports");
			mAirportDataList = new ArrayList<AirportData>();
			for (int i = 0; i < airportArray.length(); i++) {
				JSONObject airportObj = airportArray.optJSONObject(i);
				mAirportDataList.add(new AirportData(airportObj.optString("name"), airportObj.optString("address"), airportObj.optString("city"), airportObj.optString("state"), airportObj.optString("zipcode")));
			}
			processAirportView();
		} else {
			AsterRideUtils.showMessageDialog(
					ALTCommonUtils.currentActivity,
					jsonObj.optJSONObject("data")
							.optString("message"),
					jsonObj.optJSONObject("data")
							.optString("title"));
		}
		ALTProgressDialog.dismissLoader();
	}

	/**
	 * Rebuilds the content area from mAirportDataList: one top-aligned row per airport, or one
	 * centered no-records row. The layout lookup and the inflater are cached once found.
	 */
	private void processAirportView() {
		if (mRootView != null) {
			if (mSearchContentLayout == null) {
				mSearchContentLayout = (LinearLayout) mRootView
						.findViewById(R.id.search_content_layout);
			}
			if (mSearchContentLayout != null) {
				mSearchContentLayout.removeAllViews();
			}
			if (mLayoutInflater == null
					&& ALTCommonUtils.currentActivity != null) {
				mLayoutInflater = (LayoutInflater) ALTCommonUtils.currentActivity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			if (mAirportDataList != null && mAirportDataList.size() > 0) {
				for (final AirportData airport : mAirportDataList) {
					View mSearchcontentRowView = mLayoutInflater.inflate(
							R.layout.search_list_row, null);
					if (mSearchcontentRowView != null) {
						TextView mTitle = (TextView) mSearchcontentRowView.findViewById(R.id.search_list_title);
						TextView mAddrress = (TextView) mSearchcontentRowView.findViewById(R.id.search_list_address);
						ImageView mImage = (ImageView) mSearchcontentRowView.findViewById(R.id.search_list_image);
						HandleViewsUtils.TextView_SetText(mTitle, airport.getName());
						HandleViewsUtils.TextView_SetText(mAddrress, airport.getAddress());
						if (mImage != null) {
							AsterRideUtils.setBitmapImage(mImage, String.valueOf(R.drawable.airport));
						}
					}

					if (mSearchContentLayout != null) {
						mSearchContentLayout.addView(mSearchcontentRowView);
						mSearchContentLayout.setGravity(Gravity.TOP);
					}

					// A tap stores the airport in recent addresses (name, address and the combined
					// label) and then geocodes the same "name, address" text.
					mSearchcontentRowView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (ALTCommonUtils.currentActivity != null) {
										RecentAddressHandler recentAddressHandler = new RecentAddressHandler(
												ALTCommonUtils.currentActivity);
										// The handler is opened before the insert and closed right
										// after, inside each tap.
										recentAddressHandler.open();
										recentAddressHandler.addResendAddress(airport.getName(), airport.getAddress(), airport.getName() + ", " + airport.getAddress());
										recentAddressHandler.close();
									}
									progressGoogleAddress(airport.getName() + ", " + airport.getAddress());
								}
							});
				}
			} else {
				// The no-records row is added only while isGPSEnable is false; if a location
				// existed but no airports came back, the area stays empty after removeAllViews.
				View mSearchcontentRowView = mLayoutInflater.inflate(
						R.layout.search_list_no_records, null);
				if (mSearchcontentRowView != null && !isGPSEnable) {
					TextView mMessageView = (TextView) mSearchcontentRowView
							.findViewById(R.id.search_list_no_record_message);
					HandleViewsUtils.TextView_SetText(mMessageView,
							mLocationMessage);
					TextView mGpsButton = (TextView) mSearchcontentRowView
							.findViewById(R.id.search_list_enablegps);
					if (mGpsButton != null) {
						mGpsButton.setVisibility(View.VISIBLE);
						// Opens the system location settings screen.
						mGpsButton.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View view) {
										if (ALTCommonUtils.currentActivity != null) {
											Intent intent = new Intent(
													Settings.ACTION_LOCATION_SOURCE_SETTINGS);
											ALTCommonUtils.currentActivity
													.startActivity(intent);
										}
									}
								});
					}
					if (mSearchContentLayout != null) {
						mSearchContentLayout.addView(mSearchcontentRowView);
						mSearchContentLayout.setGravity(Gravity.CENTER);
					}
				}
			}
		}
	}

	/**
	 * Sends a geocoding request with the URL-encoded address, sensor=true and the API key, after
	 * saving the address for the response. For example, "City Airport, 1 Main St" is sent as
	 * "City+Airport%2C+1+Main+St"; if encoding throws, the raw text is sent.
	 */
	private void progressGoogleAddress(String address) {
		if (ALTNetworkUtil
				.isInternetPresent(ALTCommonUtils.currentActivity)) {
			this.mSelectedAddress = address;
			String url = ALTConstants.GOOGLE_API_ADDRESS_ZIPCODE;
			String paramAddress = address;
			try {
				paramAddress = URLEncoder.encode(address, "utf-8");
			} catch (UnsupportedEncodingException e) {
				ALTLog.d(mScreenName, e.getMessage());
			}
			String postParams ="address=" + paramAddress + "&sensor=true&key=" + ALTConstants.GEOCODE_API_KEY;
			ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
			AsterRideUtils.executeALTGARequest(url, postParams,
					mAirportSearchFragment);
		} else {
			AsterRideUtils.showMessageDialog(
					ALTCommonUtils.currentActivity,
					ALTConstants.NETWORK_ERR_MSG,
					"ridewell");
		}
	}

	/**
	 * Proceeds only on status "OK" and reads only the first result; any other status shows the
	 * invalid-address dialog.
	 */
	public void progressGoogleAddressResponse(JSONObject jsonObj) {
		if (jsonObj.optString("status")
				.equalsIgnoreCase("OK")) {
			JSONArray result = jsonObj.optJSONArray("results");
			if (!result.equals("")) {
				JSONObject resultObj = result.optJSONObject(0);
				if (!resultObj.equals("")) {
					String mCity = "";
					String mState = "";
					String mZipCode = "";
					JSONObject geometry = resultObj.optJSONObject("geometry");
					// The Location is filled from geometry.location lat and lng; the provider
					// string is only a label.
					Location location = new Location("dummyprovider");
					location.setLatitude(geometry.optJSONObject("location").optDouble("lat"));
					location.setLongitude(geometry.optJSONObject("location").optDouble("lng"));
					JSONArray addressComponentArray = resultObj
							.optJSONArray("address_components");
					if (addressComponentArray != null) {
						// Components are scanned in order. For [Springfield: locality, Clark
						// County: administrative_area_level_2] the city stays Springfield. With
						// the county first, the city is briefly the county and is then overwritten
						// by Springfield. A later state or postal_code component replaces an
						// earlier one.
						for (int i = 0; i < addressComponentArray.length(); i++) {
							JSONObject addressComponentObj = addressComponentArray
									.optJSONObject(i);
							JSONArray typesArray = addressComponentObj
									.optJSONArray("types");
							// A component can carry several types. "locality" writes the city, and
							// "administrative_area_level_2" writes it only while no locality has
							// been found.
							for (int j = 0; j < typesArray.length(); j++) {
								if (typesArray.optString(j)
										.equalsIgnoreCase(
												"locality")
										|| (typesArray
												.optString(j)
												.equalsIgnoreCase(
														"administrative_area_level_2") && "".equals(mCity))) {
									mCity = addressComponentObj
											.optString("long_name");
								}
								if (typesArray
										.optString(j)
										.equalsIgnoreCase(
												"administrative_area_level_1")) {
									mState = addressComponentObj
											.optString("long_name");
								}
								if (typesArray
										.optString(j)
										.equalsIgnoreCase(
												"postal_code")) {
									mZipCode = addressComponentObj
											.optString("long_name");
								}
							}
						}
					}
					// Any part not found in the components is passed as "".
					SearchActivity.setAddress(this.mSelectedAddress, mCity, mState, mZipCode,location, true);
				}
			}
		} else {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.INVALID_ADDRESS_FORMAT, "ridewell");
		}
		ALTProgressDialog.dismissLoader();
	}

	/**
	 * Every response clears isGPSEnable before routing, so an empty airport list from the server
	 * also gets the GPS prompt. Geocode replies go to the geocode parser. Otherwise status "-1"
	 * opens the logout dialog, "-2" shows data.message, and any other status goes to the airport
	 * parser. Unparsable text only dismisses the loader.
	 */
	@Override
	public void onRequestComplete(String result, boolean googleRequest) {
		isGPSEnable = false;
		JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
		if (jsonObj != null) {
			if (googleRequest) {
				progressGoogleAddressResponse(jsonObj);
			} else if (jsonObj.optString("status").equalsIgnoreCase("-1")) {
				AsterRideUtils.showLogoutDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), false);
			} else if (jsonObj.optString("status").equalsIgnoreCase("-2")) {
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), "");
			} else {
				processAirportListResponse(jsonObj);
			}
		}
		ALTProgressDialog.dismissLoader();
	}

	/**
	 * On failure the loader is dismissed and the flag cleared; no message is shown and the rows
	 * are unchanged.
	 */
	@Override
	public void onRequestFailure(String exception) {
		ALTProgressDialog.dismissLoader();
		isGPSEnable = false;
	}
}

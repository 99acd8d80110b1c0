/*
 * Loads nearby attractions around the device location, lists them, and turns a tapped one into a
 * full address for the search screen. When the view is created, a places request is sent and its
 * response fills the shared nearest-location list, which is then drawn as rows. Tapping a row
 * saves the place as a recent address and sends a geocoding request for "title, vicinity". That
 * response is reduced to city, state, zip code and coordinates and handed to
 * SearchActivity.setAddress. Both requests report to the same onRequestComplete, and two boolean
 * flags, set when each request is sent, decide which handler parses the reply.
 */
package com.bradarix.passenger.animationfragment;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.bradarix.passenger.adapter.NearestLocationItem;
import com.bradarix.passenger.database.RecentAddressHandler;
import com.bradarix.passenger.location.ALTLocationClient;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for both of its requests, so onRequestComplete must route each reply by the
 * flags isNearestLocationResponse and isZipCodeResponse rather than by the reply's content.
 */
public class AttractionSearchFragment extends Fragment implements
		ALTDataRequestListener {
	/**
	 * The Screen Name.
	 */
	private String mScreenName = "AttractionSearchFragment";
	/**
	 * The AttractionSearchFragment Instance.
	 */
	private AttractionSearchFragment mAttractionSearchFragment = null;
	/**
	 * The Root View.
	 */
	private View mRootView = null;
	/**
	 * The Seaarch Container Layout.
	 */
	private LinearLayout mSearchContentLayout = null;
	/**
	 * The Layout Inflater.
	 */
	private LayoutInflater mLayoutInflater = null;
	/**
	 * The Boolean for Checking whether the Reponse for Nearest Location List
	 * Request Returned.
	 */
	private boolean isNearestLocationResponse;
	/**
	 * The Boolean for Checking whether the Reponse for Get Zipcode Request
	 * Returned.
	 */
	private boolean isZipCodeResponse;
	/**
	 * The selected address.
	 */
	private String mSelectedAddress;
	/**
	 * The Location.
	 */
	private Location mLocation;
	
	/**
	 * Shown in the empty-list row only when no location was obtained, together with the button
	 * that opens the location settings.
	 */
	private final String mLocationMessage = "We can't find your location, please enable Gps.";

	public AttractionSearchFragment() {

	}

	/**
	 * Called to create the fragment's UI.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This reference is what processNearestLocationList and progressGoogleAddress pass as the
		// request listener.
		mAttractionSearchFragment = this;
		// A root view left from an earlier call may still be attached, so it is removed from its
		// parent before the field is replaced by a fresh inflation.
		if (mRootView != null) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null)
				parent.removeView(mRootView);
		}
		// If inflation throws, mRootView keeps its earlier value (null on the first call), and
		// processRestaurentView then draws nothing.
		try {
			mRootView = inflater.inflate(R.layout.search_pager_view, container,
					false);
		} catch (InflateException e) {
			ALTLog.d(mScreenName, e.getMessage());
		}
		// The places request is sent on every view creation, so returning to this page reloads the
		// list.
		processNearestLocationList();
		return mRootView;
	}

	/**
	 * Method for Processing Nearest Location List Request.
	 */
	private void processNearestLocationList() {
		// Without an activity or a network connection, only an error dialog is shown and no loader
		// is opened.
		if (ALTCommonUtils.currentActivity != null
				&& ALTNetworkUtil
						.isInternetPresent(ALTCommonUtils.currentActivity)) {
			// Sent as the radius parameter; concatenated as a double it appears as "2000.0" in the
			// query.
			double radius = 2000;
			ALTLocationClient mLocationClient = ALTLocationClient.getInstance(ALTCommonUtils.currentActivity);
    		// The location may be null, which skips the request and goes straight to drawing the
    		// list.
    		mLocation = mLocationClient.getLocation(ALTCommonUtils.currentActivity,false);
			// The pipe separators are percent-encoded, so each "|" becomes "%7C"; if encoding
			// fails the raw string is sent.
			String searchType = "city_hall|movie_theater|shopping_mall|museum|rv_park|zoo";
			try {
				searchType = URLEncoder.encode(searchType, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			if (mLocation != null) {
				String url = ALTConstants.NEAREST_LOCATION;
				// Gives a query such as
				// "location=12.5,77.6&radius=2000.0&types=...&sensor=false&key=..." built from the
				// current coordinates.
				String mLocationpostParams = "location="
						+ String.valueOf(mLocation.getLatitude()) + ","
						+ String.valueOf(mLocation.getLongitude()) + "&radius="
						+ radius + "&types=" + searchType + "&sensor=false&"
						+ "key="
						+ AsterRideConstant
								.getAPIKey(ALTCommonUtils.currentActivity);
				ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
				AsterRideUtils.executeALTGARequest(url, mLocationpostParams,
						mAttractionSearchFragment);
				// Set after sending so that the reply is routed to
				// processNearestLocationListResponse; only one pending request type is remembered
				// at a time.
				isNearestLocationResponse = true;
				isZipCodeResponse = false;

			} else {
				NearestLocationItem mNearestLocationItem = new NearestLocationItem();
				// With no location, the list is drawn from whatever the shared list already holds;
				// if that is empty, the GPS message row appears.
				processRestaurentView();
			}

		} else {
			// The network check failed, so nothing is sent and the list is not redrawn.
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					ALTConstants.NETWORK_ERR_MSG, "bradarix");
		}
	}

	/**
	 * Method for Handling Response for Nearest Location List Request.
	 */
	public void processNearestLocationListResponse(JSONObject jsonObj) {
		// Items are stored through this instance with setNearestLocationList and read back by
		// processRestaurentView through the static getNearestLocationList.
		NearestLocationItem mNearestLocationItem = new NearestLocationItem();
		try {
			// Only the statuses OK, ZERO_RESULTS, OVER_QUERY_LIMIT and REQUEST_DENIED are handled;
			// any other status shows no dialog, but the list is still redrawn below and
			// onRequestComplete still closes the loader.
			if (jsonObj.optString("status").equalsIgnoreCase("OK")) {
				try {
					JSONArray result = jsonObj.optJSONArray("results");
					if (result != null) {

						for (int i = 0; i < result.length(); i++) {
							JSONObject resultObj = result.getJSONObject(i);
							if (resultObj != null) {

								// A result without geometry makes this chain throw; the inner
								// catch then ends the loop, and the items added before it are
								// kept.
								JSONObject locationObj = resultObj
										.optJSONObject("geometry")
										.optJSONObject("location");

								// The icon URL stays null when the key is missing (getString
								// throws and the exception is ignored) or when it is empty, and no
								// image is set for such a row.
								String imageUrl = null;
								try {
									if (!resultObj.getString("icon")
											.equalsIgnoreCase(""))
										imageUrl = resultObj.getString("icon");
								} catch (Exception e) {

								}

								// The rating defaults to 0 and is parsed from its string form, for
								// example "4.5" gives 4.5f; a non-numeric value throws and ends
								// the loop through the inner catch.
								float rating = 0;

								if (resultObj.has("rating")) {
									rating = Float.parseFloat(resultObj
											.optString("rating"));
								}

								// The address is taken from vicinity, or from formatted_address
								// when vicinity is absent; a result with neither is skipped.
								if (resultObj.has("vicinity")) {
									mNearestLocationItem
											.setNearestLocationList(new NearestLocationItem(
													resultObj.optString("name"),
													resultObj
															.optString("vicinity"),
													rating,
													locationObj
															.optDouble("lat"),
													locationObj
															.optDouble("lng"),
													imageUrl));
								} else if (resultObj
										.has("formatted_address")) {
									mNearestLocationItem
											.setNearestLocationList(new NearestLocationItem(
													resultObj.optString("name"),
													resultObj
															.optString("formatted_address"),
													rating,
													locationObj
															.optDouble("lat"),
													locationObj
															.optDouble("lng"),
													imageUrl));
								}
							}
						}
						
						ALTProgressDialog.dismissLoader();
						ALTProgressDialog.dismissLoader();
					} else {
						// A missing results array is reported as no results.
						ALTProgressDialog.dismissLoader();

						AsterRideUtils.showMessageDialog(
								ALTCommonUtils.currentActivity,
								"no results found", "bradarix");

					}

				} catch (Exception e) {
					ALTLog.d(mScreenName, e.getMessage());
					ALTProgressDialog.dismissLoader();
				}
			} else if (jsonObj.optString("status")
					.equalsIgnoreCase("ZERO_RESULTS")) {

				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
						"No Results found", "bradarix");
				ALTProgressDialog.dismissLoader();
			} else if (jsonObj.optString("status").equalsIgnoreCase(
					"OVER_QUERY_LIMIT")) {
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
						"You crossed your search limit",
						"bradarix");
				ALTProgressDialog.dismissLoader();

			} else if (jsonObj.optString("status").equalsIgnoreCase(
					"REQUEST_DENIED")) {

				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
						"Some Internal Problems try again Later",
						"bradarix");
				ALTProgressDialog.dismissLoader();
			}
		} catch (Exception e) {
			ALTProgressDialog.dismissLoader();
		}
		// Runs for every outcome, including errors, so the list always reflects the current
		// content of the shared list.
		processRestaurentView();
	}

	/**
	 * Method for Processing Restaurant View and populating the same in UI.
	 */
	private void processRestaurentView() {

		// Without a root view nothing is drawn.
		if (mRootView != null) {
			// The container is looked up once and cached, and it is cleared on each call so rows
			// don't pile up across redraws.
			if (mSearchContentLayout == null)
				mSearchContentLayout = (LinearLayout) mRootView
						.findViewById(R.id.search_content_layout);
			if (mSearchContentLayout != null)
				mSearchContentLayout.removeAllViews();

			if (mLayoutInflater == null
					&& ALTCommonUtils.currentActivity != null)
				mLayoutInflater = (LayoutInflater) ALTCommonUtils.currentActivity.getSystemService(Service.LAYOUT_INFLATER_SERVICE);

			ArrayList<NearestLocationItem> mNearestLocationList = NearestLocationItem
					.getNearestLocationList();

			if (mSearchContentLayout != null
					&& mNearestLocationList != null
					&& mNearestLocationList.size() > 0) {
				// Each row shows a title, vicinity, rating and an optional icon, and is added in
				// the order of the shared list.
				for (final NearestLocationItem nearestLocation : mNearestLocationList) {
					View mSearchcontentRowView = mLayoutInflater
							.inflate(R.layout.search_list_row,
									mSearchContentLayout, false);

					if (mSearchcontentRowView != null) {
						ImageView mImage = (ImageView) mSearchcontentRowView
								.findViewById(R.id.search_list_image);
						TextView mTitle = (TextView) mSearchcontentRowView
								.findViewById(R.id.search_list_title);
						TextView mAddrress = (TextView) mSearchcontentRowView
								.findViewById(R.id.search_list_address);
						RatingBar mRatingBar = (RatingBar) mSearchcontentRowView
								.findViewById(R.id.search_list_rating);
						if (mRatingBar != null) {
							mRatingBar.setVisibility(View.VISIBLE);
							mRatingBar.setRating(nearestLocation.getRating());
						}
						HandleViewsUtils.TextView_SetText(mTitle,
								nearestLocation.getTitle());
						HandleViewsUtils.TextView_SetText(mAddrress,
								nearestLocation.getVicinity());
						if (nearestLocation.getmImage() != null)
							AsterRideUtils.setBitmapImage(mImage,
									nearestLocation.getmImage());
					}
					if (mSearchContentLayout != null) {
						mSearchContentLayout.addView(mSearchcontentRowView);
						// Rows are anchored to the top, while the empty-state row below is
						// centred.
						mSearchContentLayout.setGravity(Gravity.TOP);
					}
					// For a place titled "City Zoo" at "12 Park Road", the click saves the title,
					// the vicinity and "City Zoo, 12 Park Road" as a recent address, then geocodes
					// that combined string.
					mSearchcontentRowView
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if (ALTCommonUtils.currentActivity != null) {
										RecentAddressHandler recentAddressHandler = new RecentAddressHandler(
												ALTCommonUtils.currentActivity);

										// The handler is opened before the insert and closed right
										// after it, each time a row is clicked.
										recentAddressHandler.open();
										recentAddressHandler
												.addResendAddress(
														nearestLocation
																.getTitle(),
														nearestLocation
																.getVicinity(),
														(nearestLocation
																.getTitle()
																+ ", " + nearestLocation
																.getVicinity()));
										recentAddressHandler.close();
									}
									progressGoogleAddress(nearestLocation
											.getTitle()
											+ ", "
											+ nearestLocation.getVicinity());
								}
							});
				}
			} else if (mSearchContentLayout != null) {
				// For an empty list, one no-records row is shown; the GPS message and the settings
				// button are set only when no location was found, otherwise the row keeps its
				// layout text.
				View mSearchcontentRowView = mLayoutInflater.inflate(R.layout.search_list_no_records,
							mSearchContentLayout, false);
				if(mLocation == null)
				{
					HandleViewsUtils.TextView_SetText(
							(TextView)mSearchcontentRowView.findViewById(R.id.search_list_no_record_message),
							mLocationMessage);
					TextView mGpsButton = (TextView) mSearchcontentRowView.findViewById(R.id.search_list_enablegps);
					if(mGpsButton != null)
					{
						mGpsButton.setVisibility(View.VISIBLE);
						mGpsButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(ALTCommonUtils.currentActivity != null)
								{
									// Opens the system location settings; the list is not
									// refreshed on return until onCreateView runs again.
									Intent intent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									ALTCommonUtils.currentActivity.startActivity(intent);
								}
							}
						});
					}
				}
					mSearchContentLayout.addView(mSearchcontentRowView);
					mSearchContentLayout.setGravity(Gravity.CENTER);

			}
		}
	}

	/**
	 * Method for Handling Google API Address Search Request.
	 * 
	 * @param address
	 *            - the address to fetch the location.
	 */
	private void progressGoogleAddress(String address) {
		if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
			// Kept so that the geocode handler passes the exact tapped string to
			// SearchActivity.setAddress.
			mSelectedAddress = address;
			String url = ALTConstants.GOOGLE_API_ADDRESS_ZIPCODE;
			String paramAddress;
			try {
				// If encoding fails, the raw address is sent.
				paramAddress = URLEncoder.encode(address, "utf-8");
			} catch (UnsupportedEncodingException e) {
				paramAddress = address;
				ALTLog.d(mScreenName, e.getMessage());
			}
			// The geocoding call uses GEOCODE_API_KEY, unlike the places call, which takes its key
			// from AsterRideConstant.getAPIKey.
			String postParams = "address=" + paramAddress + "&sensor=true&"
					+ "key=" + ALTConstants.GEOCODE_API_KEY;
			ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
			AsterRideUtils.executeALTGARequest(url, postParams,
					mAttractionSearchFragment);

			// Flipped so the next reply is parsed as a geocode result instead of a places list.
			isNearestLocationResponse = false;
			isZipCodeResponse = true;
		} else
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					ALTConstants.NETWORK_ERR_MSG, "bradarix");
	}

	/**
	 * Method for Handling Response for Google API Address Search Request.
	 * 
	 * @param jsonObj
	 *            - the jsonObj.
	 */
	public void progressGoogleAddressResponse(JSONObject jsonObj) {
		// Only the first result is used; any status other than OK shows the invalid-address
		// dialog.
		if (jsonObj.optString("status").equalsIgnoreCase("OK")) {
			JSONArray result = jsonObj.optJSONArray("results");
			if (!result.equals("")) {
				JSONObject resultObj = result.optJSONObject(0);
				if (!resultObj.equals("")) {
					String mCity = "";
					String mState = "";
					String mZipCode = "";
					JSONObject geometry = resultObj.optJSONObject("geometry");
					// The Location carries only the coordinates read from geometry.location.
					Location location = new Location("dummyprovider");
					location.setLatitude((geometry.optJSONObject("location")
							.optDouble("lat")));
					location.setLongitude((geometry.optJSONObject("location")
							.optDouble("lng")));
					JSONArray addressComponentArray = resultObj
							.optJSONArray("address_components");

					// With components "Springfield" (locality) and "Clark County"
					// (administrative_area_level_2), the city ends as Springfield in either order,
					// because locality always overwrites it.
					for (int i = 0; i < addressComponentArray.length(); i++) {
						JSONObject addressComponentObj = addressComponentArray
								.optJSONObject(i);
						JSONArray typesArray = addressComponentObj
								.optJSONArray("types");

						for (int j = 0; j < typesArray.length(); j++) {
							// administrative_area_level_2 is the city only while no locality
							// has been found.
							if (typesArray.optString(j).equalsIgnoreCase(
									"locality")
									|| (typesArray.optString(j)
											.equalsIgnoreCase(
													"administrative_area_level_2") && "".equals(mCity)))
								mCity = addressComponentObj
										.optString("long_name");
							// State comes from administrative_area_level_1 and the zip code from
							// postal_code; either stays "" when absent.
							if (typesArray.optString(j).equalsIgnoreCase(
									"administrative_area_level_1"))
								mState = addressComponentObj
										.optString("long_name");
							if (typesArray.optString(j).equalsIgnoreCase(
									"postal_code"))
								mZipCode = addressComponentObj
										.optString("long_name");
						}
					}
					SearchActivity.setAddress(mSelectedAddress, mCity, mState,
							mZipCode, location, false);

				}
			}
		} else
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					ALTConstants.INVALID_ADDRESS_FORMAT,
					"bradarix");
		// The loader is closed for every status, including the failure branch.
		ALTProgressDialog.dismissLoader();
	}

	/**
	 * Only replies marked as Google requests are routed; the zip code flag is checked first, and
	 * the loader is closed even when the reply does not parse to JSON.
	 */
	@Override
	public void onRequestComplete(String result, boolean googleRequest) {
		JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
		if (jsonObj != null) {
			if (googleRequest) {
				if (isZipCodeResponse)
					progressGoogleAddressResponse(jsonObj);
				else if (isNearestLocationResponse)
					processNearestLocationListResponse(jsonObj);
			}
		}
		ALTProgressDialog.dismissLoader();
	}

	@Override
	public void onRequestFailure(String exception) {
		// A failure only closes the loader; the flags keep their values, so the next reply is
		// routed as before.
		ALTProgressDialog.dismissLoader();
	}
}

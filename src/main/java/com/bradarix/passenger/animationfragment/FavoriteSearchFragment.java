/*
 * Shows the passenger's saved favourite addresses and lets them pick or delete one. Creating the
 * view asks the server for the list, and onRequestComplete routes the reply to
 * processFavouriteResponse. That method fills FavouriteData and then rebuilds the rows in
 * processFavoriteView. Tapping a row records it as a recent address and geocodes its text; the
 * geocode reply is split into coordinates, city, state and postal code and handed to
 * SearchActivity.setAddress. A delete tap sends a delete request whose reply takes the same path
 * as a fetch, so the list is redrawn from it.
 */
package com.bradarix.passenger.animationfragment;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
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
import com.bradarix.passenger.adapter.FavouriteData;
import com.bradarix.passenger.database.RecentAddressHandler;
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

// Class to display favorite search view
public class FavoriteSearchFragment extends Fragment implements
		ALTDataRequestListener {

	private String mScreenName = FavoriteSearchFragment.class.getSimpleName();

	/**
	 * Assigned at the start of onCreateView, before any request is sent, and passed to every
	 * request as the listener that receives onRequestComplete and onRequestFailure.
	 */
	private FavoriteSearchFragment mFavoriteSearchFragment = null;

	private View mRootView = null;
	/**
	 * Looked up once on the first redraw and reused afterwards; every redraw clears and refills
	 * it.
	 */
	private LinearLayout mSearchContentLayout = null;
	/**
	 * Obtained lazily from the current activity on the first redraw that has an activity
	 * available.
	 */
	private LayoutInflater mLayoutInflater = null;

	/**
	 * Text of the last tapped row, stored before the geocode request so the reply handler can pass
	 * it on, since the reply is parsed without it.
	 */
	private String mSelectedAddress;

	public FavoriteSearchFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFavoriteSearchFragment = this;
		// A view kept from an earlier onCreateView is detached from its old parent before a
		// freshly inflated one replaces it.
		if (mRootView != null) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null)
				parent.removeView(mRootView);
		}
		// If inflation throws, the error is only logged and mRootView keeps its earlier value,
		// which may be null; processFavoriteView draws nothing when it is null.
		try {
			mRootView = inflater.inflate(R.layout.search_pager_view, container,
					false);
		} catch (InflateException e) {
			ALTLog.d(mScreenName, e.getMessage());
		}

		// Request to server to get Favourite
		processFavouriteRequest();

		return mRootView;

	}

	/*
	 * Async Process to get the Favourite of the current passenger
	 */
	private void processFavouriteRequest() {

		// Without an activity or a network connection no request is sent, only the network error
		// dialog is shown, and no rows are drawn.
		if (ALTCommonUtils.currentActivity != null
				&& ALTNetworkUtil
						.isInternetPresent(ALTCommonUtils.currentActivity)) {

			ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);

			Map<String, String> postParamMap = new HashMap<String, String>();
			postParamMap.put("passengerId",
					AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
			// mode selects the operation on the shared FREQUENT endpoint: get here, delete in
			// progressDelete.
			postParamMap.put("mode", "get");
			postParamMap.put("recommandedSearch", "false");

			AsterRideUtils.executeRequest(
					AsterRideConstant.URL.FREQUENT.getURL(), postParamMap,
					mFavoriteSearchFragment);

		} else {

			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					ALTConstants.NETWORK_ERR_MSG, "Ridely");

		}

	}

	/*
	 * To process the Response received from server
	 * 
	 * @param {Response}
	 */
	private void processFavouriteResponse(JSONObject jsonObject) {
		// Only used to reach setFavouriteList; processFavoriteView reads the collected entries
		// back through the static FavouriteData.getFavouriteList().
		FavouriteData mFavouriteData = new FavouriteData();
		// Status 1 carries the list in data.frequent; any other status that reaches here shows
		// data.message. In both cases the view is rebuilt from whatever FavouriteData holds.
		if (jsonObject.optString("status").equalsIgnoreCase("1")) {

			JSONObject dataObj = jsonObject.optJSONObject("data");

			if (dataObj != null) {

				JSONArray frequentArray = dataObj.optJSONArray("frequent");

				for (int i = 0; i < frequentArray.length(); i++) {

					JSONObject frequentObj = frequentArray.optJSONObject(i);

					// Home, work and every other type build the same entry: type as title,
					// location as subtitle, the favorites drawable id in string form as image, the
					// server id, and false.
					if (frequentObj.optString("type").equalsIgnoreCase("home")) {

						mFavouriteData
								.setFavouriteList(new FavouriteData(frequentObj
										.optString("type"), frequentObj
										.optString("location"),
										String.valueOf(R.drawable.favorites),
										frequentObj.optString("id"), false));

					} else if (frequentObj.optString("type").equalsIgnoreCase(
							"work")) {

						mFavouriteData
								.setFavouriteList(new FavouriteData(frequentObj
										.optString("type"), frequentObj
										.optString("location"),
										String.valueOf(R.drawable.favorites),
										frequentObj.optString("id"), false));

					} else {

						mFavouriteData
								.setFavouriteList(new FavouriteData(frequentObj
										.optString("type"), frequentObj
										.optString("location"),
										String.valueOf(R.drawable.favorites),
										frequentObj.optString("id"), false));

					}

				}

			}

		} else {
			if (ALTCommonUtils.currentActivity != null) {
				AsterRideUtils.showMessageDialog(
						ALTCommonUtils.currentActivity,
						jsonObject.optJSONObject("data").optString("message"),
						"");
			}
		}

		/*
		 * Process Favourite View.
		 */
		processFavoriteView();

	}

	/*
	 * Display the Favourites View
	 */
	private void processFavoriteView() {

		if (mRootView != null) {

			// All earlier rows are removed first so a redraw never duplicates entries.
			if (mSearchContentLayout == null)
				mSearchContentLayout = (LinearLayout) mRootView
						.findViewById(R.id.search_content_layout);

			if (mSearchContentLayout != null)
				mSearchContentLayout.removeAllViews();

			if (mLayoutInflater == null && ALTCommonUtils.currentActivity != null)
				mLayoutInflater = (LayoutInflater) ALTCommonUtils.currentActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			ArrayList<FavouriteData> mFavouriteList = FavouriteData
					.getFavouriteList();

			// A missing or empty list shows a single no-records row centred in the container,
			// while real rows are stacked from the top.
			if (mFavouriteList != null && mFavouriteList.size() > 0) {

				for (final FavouriteData favouriteData : mFavouriteList) {
					// Each row gets its own click handlers, bound to the final favouriteData of
					// this pass through the loop.
					View mSearchcontentRowView = mLayoutInflater.inflate(
							R.layout.favourite_search_list_row, null);
					if (mSearchcontentRowView != null) {

						ImageView mImage = (ImageView) mSearchcontentRowView
								.findViewById(R.id.favorite_search_list_image);
						ImageView mDeleteButton = (ImageView) mSearchcontentRowView
								.findViewById(R.id.favorite_search_delete_image);
						TextView mTitle = (TextView) mSearchcontentRowView
								.findViewById(R.id.favorite_search_list_title);
						TextView mAddrress = (TextView) mSearchcontentRowView
								.findViewById(R.id.favorite_search_list_address);

						HandleViewsUtils.TextView_SetText(mTitle,
								favouriteData.getTitle());
						HandleViewsUtils.TextView_SetText(mAddrress,
								favouriteData.getSubtitle());

						// The image string is the drawable id set in processFavouriteResponse and
						// is passed to setBitmapImage unchanged.
						if (favouriteData.getImage() != null) {
							AsterRideUtils.setBitmapImage(mImage,
									favouriteData.getImage());
						}

						if (mDeleteButton != null) {
							// A favourite titled home, in any letter case, gets no delete button;
							// all others can be removed by their id.
							if ("home".equalsIgnoreCase(favouriteData.getTitle())) {
								mDeleteButton.setVisibility(View.GONE);
							} else {
								mDeleteButton.setVisibility(View.VISIBLE);
								mDeleteButton
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// The delete reply is parsed as a favourites
												// response, so the list is redrawn from it.
												progressDelete(favouriteData
														.getId());
											}
										});

							}
						}

					}
					if (mSearchContentLayout != null) {
						mSearchContentLayout.addView(mSearchcontentRowView);
						mSearchContentLayout.setGravity(Gravity.TOP);
					}

					mSearchcontentRowView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (ALTCommonUtils.currentActivity != null) {
								// Before geocoding, the choice is saved to the recent-address
								// store with the subtitle given as both the second and third
								// argument; the handler is opened and closed around this single
								// write.
								RecentAddressHandler recentAddressHandler = new RecentAddressHandler(
										ALTCommonUtils.currentActivity);
								recentAddressHandler.open();
								recentAddressHandler.addResendAddress(
										favouriteData.getTitle(),
										favouriteData.getSubtitle(),
										favouriteData.getSubtitle());
								recentAddressHandler.close();
							}

							progressGoogleAddress(
									favouriteData.getSubtitle());
						}
					});

				}

			} else {
				View mSearchcontentRowView = mLayoutInflater.inflate(
						R.layout.search_list_no_records, null);
				if (mSearchContentLayout != null) {
					mSearchContentLayout.addView(mSearchcontentRowView);
					mSearchContentLayout.setGravity(Gravity.CENTER);
				}
			}

		}

	}

	/*
	 * Remove the frequent address
	 * 
	 * @param {FrequentID}
	 */
	private void progressDelete(final String id) {

		if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {

			Map<String, String> postParamMap = new HashMap<String, String>();
			postParamMap.put("passengerId",
					AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
			postParamMap.put("mode", "delete");
			postParamMap.put("frequentId", id);

			// The loader shown here is dismissed in onRequestComplete or onRequestFailure.
			ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
			AsterRideUtils.executeRequest(
					AsterRideConstant.URL.FREQUENT.getURL(), postParamMap,
					mFavoriteSearchFragment);
		} else {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					ALTConstants.NETWORK_ERR_MSG, "Ridely");
		}
	}

	/*
	 * Process Google Address API
	 * 
	 * @param {Address Value}
	 */
	private void progressGoogleAddress(final String address) {
		String url;
		if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
			// Stored before sending so progressGoogleAddressResponse can hand the unencoded text
			// to SearchActivity.setAddress.
			mSelectedAddress = address;
			url = ALTConstants.GOOGLE_API_ADDRESS_ZIPCODE;

			String paramAddress = address;
			// If utf-8 encoding throws, the raw address is sent. When encoding succeeds, for
			// example, 12 Main St becomes 12+Main+St.
			try {
				paramAddress = URLEncoder.encode(address, "utf-8");
			} catch (UnsupportedEncodingException e) {
				ALTLog.d(mScreenName, e.getMessage());
			}
			// The parameters are joined into one query-style string, with the geocode key appended
			// last.
			String postParams = "address=" + paramAddress
					+ "&sensor=true&key=" + ALTConstants.GEOCODE_API_KEY;
			ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
			// The reply arrives through onRequestComplete, which sends it here when its
			// googleRequest flag is true.
			AsterRideUtils.executeALTGARequest(url, postParams,
					mFavoriteSearchFragment);
		} else {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					ALTConstants.NETWORK_ERR_MSG, "Ridely");
		}
	}

	/*
	 * To process Google response
	 * 
	 * @param {Response}
	 */
	public void progressGoogleAddressResponse(JSONObject jsonObj) {
		// Only the first result is used. Its geometry.location gives the coordinates, and its
		// address_components give city, state and postal code; any part that is absent stays
		// empty. A non-OK status shows the invalid-address dialog instead.
		if (jsonObj.optString("status").equalsIgnoreCase("OK")) {
			JSONArray result = jsonObj
					.optJSONArray("results");
			if (!result.equals("")) {
				JSONObject resultObj = result.optJSONObject(0);
				if (!resultObj.equals("")) {
					JSONObject geometry;
					String mCity = "", mState = "", mZipCode = "";
					geometry = resultObj
							.optJSONObject("geometry");
					// The provider name is only a label; the Location just carries lat and lng to
					// setAddress.
					Location location = new Location(
							"dummyprovider");
					location.setLatitude(geometry.optJSONObject(
							"location").optDouble(
							"lat"));
					location.setLongitude(geometry.optJSONObject(
							"location").optDouble(
							"lng"));
					JSONArray addressComponentArray = resultObj
							.optJSONArray("address_components");
					for (int i = 0; i < addressComponentArray.length(); i++) {
						JSONObject addressComponentObj = addressComponentArray
								.optJSONObject(i);
						JSONArray typesArray = addressComponentObj
								.optJSONArray("types");
						// For components ordered county then town, city first takes the county
						// name and is then overwritten by the town. When the town comes first, the
						// county is skipped because city is already set.
						for (int j = 0; j < typesArray.length(); j++) {
							// A locality sets the city; an administrative_area_level_2 component
							// sets it only while no locality has been found.
							if (typesArray.optString(j).equalsIgnoreCase(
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
							if (typesArray.optString(j).equalsIgnoreCase(
									"postal_code")) {
								mZipCode = addressComponentObj
										.optString("long_name");
							}
						}
					}
					// Passes the tapped text rather than any formatted address from the reply,
					// together with the parsed parts.
					SearchActivity.setAddress(mSelectedAddress, mCity, mState,
							mZipCode, location, false);
				}
			}
		} else {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					ALTConstants.INVALID_ADDRESS_FORMAT, "Ridely");
		}
		// Dismissed here for every status, OK or not.
		ALTProgressDialog.dismissLoader();
	}

	// --------------Async calls-----------------------

	@Override
	public void onRequestComplete(String result, boolean googleRequest) {

		// A reply that does not parse to JSON is dropped, and only the loader is dismissed.
		JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);

		if (jsonObj != null) {

			if (googleRequest) {
				progressGoogleAddressResponse(jsonObj);
			} else {
				// Server status -1 leads to the logout dialog and -2 to a message dialog, both
				// showing data.message, and neither redraws the list. Every other status,
				// including 1, goes to processFavouriteResponse.
				if (jsonObj.optString("status").equalsIgnoreCase("-1")) {

					AsterRideUtils
							.showLogoutDialog(ALTCommonUtils.currentActivity,
									jsonObj.optJSONObject("data").optString(
											"message"), false);

				} else if (jsonObj.optString("status").equalsIgnoreCase("-2")) {

					AsterRideUtils.showMessageDialog(
							ALTCommonUtils.currentActivity,
							jsonObj.optJSONObject("data").optString("message"),
							"");

				} else {
					processFavouriteResponse(jsonObj);
				}
			}

		}
		ALTProgressDialog.dismissLoader();

	}

	@Override
	public void onRequestFailure(String exception) {
		// A failed request only dismisses the loader; no message is shown and the rows are left as
		// they were.
		ALTProgressDialog.dismissLoader();
	}

}

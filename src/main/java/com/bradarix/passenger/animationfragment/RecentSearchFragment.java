/*
 * Shows the addresses stored in the recent-address database as tappable rows on a pager page, and
 * turns a tapped address into coordinates, city, state, postal code and an airport flag.
 * onCreateView inflates the page and calls processRecentView, which reads every stored entry
 * through RecentAddressHandler and adds one row per entry, or a no-records view when there are
 * none. A tap records the address in mSelectedAddress and sends an encoded geocoding request with
 * this fragment as listener. The reply comes back through onRequestComplete to
 * progressGoogleAddressResponse, which hands the extracted values to SearchActivity.setAddress.
 * The loader shown before the request is hidden on completion or failure.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.bradarix.passenger.database.RecentAddress;
import com.bradarix.passenger.database.RecentAddressHandler;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing ALTDataRequestListener lets the request helper call onRequestComplete or
 * onRequestFailure on this instance when a reply arrives.
 */
public class RecentSearchFragment extends Fragment implements
		ALTDataRequestListener{
 
	private String mScreenName = "RecentSearchFragment";
	/**
	 * Set in onCreateView and passed as the listener for geocoding requests, so it is null until
	 * the view has been created.
	 */
	private RecentSearchFragment mRecentSearchFragment = null;
	/**
	 * Kept across onCreateView calls, which is why a previous root is detached from its parent
	 * before a new one is inflated.
	 */
	private View mRootView = null;
	private LinearLayout mSearchContentLayout = null;
	private LayoutInflater mLayoutInflater = null;
	/**
	 * The reply handler receives only the JSON, so the tapped address is kept here to be passed on
	 * with the geocoded details.
	 */
	private String mSelectedAddress;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRecentSearchFragment = this;
		if (mRootView != null){
		    ViewGroup parent = (ViewGroup) mRootView.getParent();
		    if (parent != null)
		        parent.removeView(mRootView);
		}
		try{
			mRootView = inflater.inflate(R.layout.search_pager_view, container,
					false);
		}catch(InflateException ex){
			ALTLog.d(mScreenName, ex.getMessage());
		}
		
		// Rows are rebuilt on each view creation, so the list reflects the database at that
		// moment.
		processRecentView();
		
		return mRootView;
	}

	/**
	 * RecentView will process the file and execute the recent view layout
	 * which is fetched from database
	 */
	private void processRecentView(){
		if(mRootView != null){
			if(mSearchContentLayout == null){
				mSearchContentLayout = (LinearLayout)mRootView.findViewById(R.id.search_content_layout);
			}
			if(mSearchContentLayout != null){
				// The layout is cached in a field, so it is cleared first to keep rows from an
				// earlier call from piling up.
				mSearchContentLayout.removeAllViews();
			}
			// The inflater comes from the shared current activity and is fetched only once.
			if(mLayoutInflater == null && ALTCommonUtils.currentActivity != null){
				mLayoutInflater = (LayoutInflater) ALTCommonUtils.currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			//here we will get the list of recent data from database 
			RecentAddressHandler mRecentAddressHandler = new RecentAddressHandler(ALTCommonUtils.currentActivity);
			mRecentAddressHandler.open();
			ArrayList<RecentAddress> mRecentList = mRecentAddressHandler.getAllComments();
			// A null or empty list falls to the else branch, which shows the no-records view
			// centered instead of rows at the top.
			if(mRecentList != null && mRecentList.size()> 0){
				for(final RecentAddress recent : mRecentList){
					View mSearchcontentRowView = mLayoutInflater.inflate(R.layout.search_list_row, null);
					if(mSearchcontentRowView != null){
						TextView mTitle = (TextView)mSearchcontentRowView.findViewById(R.id.search_list_title);
						TextView mAddrress = (TextView)mSearchcontentRowView.findViewById(R.id.search_list_address);
						HandleViewsUtils.TextView_SetText(mTitle, recent.getName());
						HandleViewsUtils.TextView_SetText(mAddrress, recent.getSubContent());
					}
					if(mSearchContentLayout != null){
						mSearchContentLayout.addView(mSearchcontentRowView);
						mSearchContentLayout.setGravity(Gravity.TOP);
					}
					
					
					// Each listener captures its own final RecentAddress, so a tap geocodes that
					// entry's getAddress() value rather than the displayed name or sub-content.
					mSearchcontentRowView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							progressGoogleAddress(recent.getAddress());
						}
					});
				}
			}else{
				View mSearchcontentRowView = mLayoutInflater.inflate(R.layout.search_list_no_records, null);
				if(mSearchContentLayout != null){
					mSearchContentLayout.addView(mSearchcontentRowView);
					mSearchContentLayout.setGravity(Gravity.CENTER);
				}
			}
		}
	}
	
	
	/**
	 * ProgressGoogleAddress will check the internet connection is available or not
	 * if network is available then it will send the geocoding request
	 */
	private void progressGoogleAddress(String address){
		// Without connectivity no request is sent, mSelectedAddress is left as it was, and only a
		// message dialog appears.
		if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
			mSelectedAddress = address;
			String url = ALTConstants.GOOGLE_API_ADDRESS_ZIPCODE;
			String paramAddress = address;
			try {
				// Encoding makes the address safe as a query value, e.g. "12 Main St, Town"
				// becomes "12+Main+St%2C+Town"; if encoding fails the raw address is sent.
				paramAddress = URLEncoder.encode(address, "utf-8");
			} catch (UnsupportedEncodingException e) {
				ALTLog.d(mScreenName,e.getMessage());
			}
			String postParams = "address="+paramAddress+"&sensor=true&key="+ALTConstants.GEOCODE_API_KEY;
			// The loader shown here is hidden by progressGoogleAddressResponse, onRequestComplete
			// or onRequestFailure.
			ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
			AsterRideUtils.executeALTGARequest(url, postParams, mRecentSearchFragment);
		}else{
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, 
					ALTConstants.NETWORK_ERR_MSG, "bradarix");
		}
	}
	
	/**
	 * We will process the response from the google api into the 
	 * required lattitdtude and longitude
	 * @param jsonObj
	 */
	public void progressGoogleAddressResponse(JSONObject jsonObj){
		// Any status other than "OK" shows the invalid-address message and extracts nothing.
		if (jsonObj.optString("status").equalsIgnoreCase("OK")) {
			JSONArray result = jsonObj.optJSONArray("results");
			if (!result.equals("")) {
				// Only the first geocoding result is used.
				JSONObject resultObj = result.optJSONObject(0);

				if (!resultObj.equals("")) {
					String mCity = "";
					String mState = "";
					String mZipCode = "";
					Boolean airport = false;
					Location location = null;
					JSONObject geometry = resultObj.optJSONObject("geometry");
					location = new Location("dummyprovider");
					location.setLatitude(geometry.optJSONObject("location").optDouble("lat"));
					location.setLongitude(geometry.optJSONObject("location").optDouble("lng"));

					JSONArray addressComponentArray = resultObj.optJSONArray("address_components");

					// Later components overwrite earlier ones, except that
					// administrative_area_level_2 is used as the city only while no locality has
					// been found.
					for (int i = 0; i < addressComponentArray.length(); i++) {
						JSONObject addressComponentObj = addressComponentArray.optJSONObject(i);
						JSONArray typesArray = addressComponentObj.optJSONArray("types");
						for (int j = 0; j < typesArray.length(); j++) {
							// A component whose types include "airport" sets the airport flag, and
							// fields with no matching component stay empty strings.
							if (typesArray.optString(j).equalsIgnoreCase("locality") || (typesArray.optString(j).equalsIgnoreCase("administrative_area_level_2") && "".equals(mCity)))
								mCity = addressComponentObj.optString("long_name");
							if (typesArray.optString(j).equalsIgnoreCase("administrative_area_level_1"))
								mState = addressComponentObj.optString("long_name");
							if (typesArray.optString(j).equalsIgnoreCase("postal_code"))
								mZipCode =  addressComponentObj.optString("long_name");   	 
							if (typesArray.optString(j).equalsIgnoreCase("airport")){
								airport = true;	 
							}

						}
					}
					SearchActivity.setAddress(mSelectedAddress,mCity, mState, mZipCode,location,airport);
				}
			}
		}else{
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, 
					ALTConstants.INVALID_ADDRESS_FORMAT, "bradarix");
		}
		ALTProgressDialog.dismissLoader();
	}

	@Override
	public void onRequestComplete(String result, boolean googleRequest) {
		// If the reply cannot be turned into a JSON object, nothing is parsed but the loader is
		// still hidden below.
		JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
		if(jsonObj != null){

			if (googleRequest) {
				progressGoogleAddressResponse(jsonObj);
			}
		}
		ALTProgressDialog.dismissLoader();
	}
	
	@Override
	public void onRequestFailure(String exception) {
		// A failed request only hides the loader; no message is shown.
		ALTProgressDialog.dismissLoader();
	}

}

/*
 * Lists restaurant and food places within a 2000 radius of the device location, fetched from a
 * nearby-places service, and turns a tapped place into address details for the search screen.
 * onCreateView inflates the page and calls processNearestLocationList, which reads the location
 * and sends the nearby request, or renders straight away when no location is known. Nearby replies
 * and geocoding replies both arrive through onRequestComplete, so the flags
 * isNearestLocationResponse and isZipCodeResponse, set whenever a request is sent, route each
 * reply to processNearestLocationListResponse or progressGoogleAddressResponse. Parsed places are
 * stored through NearestLocationItem and read back by processRestaurentView, which builds the
 * rows. A tap saves the place to the recent-address database and geocodes "title, vicinity",
 * passing the result to SearchActivity.setAddress.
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

public class RestaurentSearchFragment extends Fragment implements ALTDataRequestListener{

	private String mScreenName = "RestaurentSearchFragment";
	private RestaurentSearchFragment mRestaurentSearchFragment = null;
	private View mRootView = null;
	private LinearLayout mSearchContentLayout = null;
	private LayoutInflater mLayoutInflater = null;
	/**
	 * These two flags record which kind of request was sent last; each send sets one true and the
	 * other false, and both start false.
	 */
	private boolean isNearestLocationResponse;
	private boolean isZipCodeResponse;
	/**
	 * Used to build the nearby query, and checked by processRestaurentView to decide whether to
	 * show the enable-GPS prompt.
	 */
	private Location mLocation;
	private String mSelectedAddress;
	/**
	 * Shown in the empty-list view together with a button to the location settings when no
	 * location is known.
	 */
	private final String mLocationMessage = "We can't find your location, please enable Gps.";
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRestaurentSearchFragment = this;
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

		processNearestLocationList();
		
		return mRootView;
	}
	
	/**
	 * Process NearestLocationList to get the places which 
	 * are near to our current location
	 */
	private void processNearestLocationList(){
		// Needs both a current activity and connectivity; otherwise only the network error dialog
		// is shown and no rows are built.
		if(ALTCommonUtils.currentActivity != null && ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)){
			// Held as a double, so string concatenation writes it into the query as "2000.0".
			double radius = 2000;
			String mLocationpostParams;
			ALTLocationClient mLocationClient = ALTLocationClient.getInstance(ALTCommonUtils.currentActivity);
			mLocation = mLocationClient.getLocation(ALTCommonUtils.currentActivity,false);
			
			String searchType = "restaurant|food";
			try {
				// Encoding turns the pipe separator into "%7C", giving "restaurant%7Cfood"; if
				// encoding fails the raw string is kept.
				searchType = URLEncoder.encode(searchType, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			if(mLocation != null){
				String url = ALTConstants.NEAREST_LOCATION;
				// With latitude 12.5 and longitude 77.25 this yields
				// "location=12.5,77.25&radius=2000.0&types=restaurant%7Cfood&sensor=false&key=...";
				// the key comes from AsterRideConstant.getAPIKey, not the geocoding key.
				mLocationpostParams = "location="+String.valueOf(mLocation.getLatitude()) +","+ String.valueOf(mLocation.getLongitude())
										+"&radius="+radius+"&types="+searchType+"&sensor=false&key="+AsterRideConstant.getAPIKey(ALTCommonUtils.currentActivity);
				
				ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
				AsterRideUtils.executeALTGARequest(url, mLocationpostParams, mRestaurentSearchFragment);
				
				// Marks the next reply as a nearby-places reply so onRequestComplete routes it to
				// processNearestLocationListResponse.
				isNearestLocationResponse = true;
				isZipCodeResponse = false;
				
				
			}else{
				// no location available, so the view shows the stored list or the GPS prompt
				new NearestLocationItem();
				// Renders without a request; with no location this leads to the GPS prompt when
				// the stored list is empty.
				processRestaurentView();
			}
		}else{
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, 
					ALTConstants.NETWORK_ERR_MSG, "bradarix");
		}
	}
	
	/**
	 * If we get the response ProcessNearestLocationListResponse will process
	 * the response from the google api
	 * 
	 * @param jsonObj
	 */
	public void processNearestLocationListResponse(JSONObject jsonObj){
		// Each parsed place is added through this instance with setNearestLocationList.
		NearestLocationItem mNearestLocationItem = new NearestLocationItem();
		try{
			// OK, ZERO_RESULTS, OVER_QUERY_LIMIT and REQUEST_DENIED are handled; any other status
			// shows no message and goes straight to rendering.
			if (jsonObj.optString("status").equalsIgnoreCase("OK")) {
				try{
					
				JSONArray result = jsonObj.optJSONArray("results");
				if (result != null) {
					for (int i = 0; i < result.length(); i++) {
						
						// If an entry is not a JSON object, getJSONObject throws and the inner
						// catch stops parsing, keeping the places added so far.
						JSONObject resultObj = (JSONObject) result.getJSONObject(i);
						if(resultObj != null){
							JSONObject locationObj = resultObj.optJSONObject("geometry").optJSONObject("location");
							String imageUrl = null;
							try{
								// A missing icon throws and is ignored, and an empty one gives
								// null, so either way the row shows no image.
								if(!resultObj.getString("icon").equalsIgnoreCase("")){
									imageUrl = resultObj.getString("icon");
								}else{
									imageUrl = null;
								}
							}catch(Exception ex){
							}
							float rating;
							if(resultObj.has("rating")){
								// The rating is read back from its string form, e.g. 4.3 becomes
								// "4.3" and then 4.3f; places without a rating get 0.
								rating = Float.parseFloat(resultObj.optString("rating"));
							}else{
								rating = 0;
							}
							
							// "vicinity" is preferred and "formatted_address" is the fallback; a
							// result with neither is skipped.
							if(resultObj.has("vicinity")){
								mNearestLocationItem.setNearestLocationList(new NearestLocationItem(resultObj.optString("name"), resultObj.optString("vicinity"),
																						rating, locationObj.optDouble("lat"), locationObj.optDouble("lng"), 
																						imageUrl));  
							}else if(resultObj.has("formatted_address")){
								mNearestLocationItem.setNearestLocationList(new NearestLocationItem(resultObj.optString("name"), resultObj.optString("formatted_address"),
																						rating, locationObj.optDouble("lat"), locationObj.optDouble("lng"), 
																						imageUrl));  
							}
						}
					}
					ALTProgressDialog.dismissLoader();
					ALTProgressDialog.dismissLoader();
				}else{
					ALTProgressDialog.dismissLoader();
					AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, 
							"no results found", "bradarix");
				}
				}catch(Exception ex){
					ALTLog.d(mScreenName,ex.getMessage());
					ALTProgressDialog.dismissLoader();
				}

			}else if(jsonObj.optString("status").equalsIgnoreCase("ZERO_RESULTS")){
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, 
						"No Results found", "bradarix");
				ALTProgressDialog.dismissLoader();
			}
			else if(jsonObj.optString("status").equalsIgnoreCase("OVER_QUERY_LIMIT")){
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, 
						"You crossed your search limit", "bradarix");
				ALTProgressDialog.dismissLoader();
			}
			else if(jsonObj.optString("status").equalsIgnoreCase("REQUEST_DENIED")){
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, 
						"Some Internal Problems try again Later", "bradarix");
				ALTProgressDialog.dismissLoader();
			}
		}catch(Exception ex){
			ALTProgressDialog.dismissLoader();
		}
		// Runs for every status and after exceptions, so the page always shows whatever list is
		// currently stored.
		processRestaurentView();
			
	}
		

	/**
	 * RestuarentView will process the file and execute the restuarent view layout
	 * from the nearest location list
	 */
	private void processRestaurentView(){
		
		if(mRootView != null){
			if(mSearchContentLayout == null){
				mSearchContentLayout = (LinearLayout)mRootView.findViewById(R.id.search_content_layout);
			}
			if(mSearchContentLayout != null){
				mSearchContentLayout.removeAllViews();
			}
			if(mLayoutInflater == null && ALTCommonUtils.currentActivity != null){
				mLayoutInflater = (LayoutInflater) ALTCommonUtils.currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			ArrayList<NearestLocationItem> mNearestLocationList = NearestLocationItem.getNearestLocationList();
			// Rows are built only when the content layout exists and the stored list is not empty.
			if(mSearchContentLayout != null && mNearestLocationList != null && mNearestLocationList.size()> 0){
				for(final NearestLocationItem nearestLocation : mNearestLocationList){

					// Passing the layout as parent with attach false gives the row the container's
					// layout params; addView below attaches it.
					View mSearchcontentRowView = mLayoutInflater.inflate(R.layout.search_list_row, mSearchContentLayout,false);
					if(mSearchcontentRowView != null){
						ImageView mImage = (ImageView)mSearchcontentRowView.findViewById(R.id.search_list_image);
						TextView mTitle =  (TextView)mSearchcontentRowView.findViewById(R.id.search_list_title);
						TextView mAddrress = (TextView)mSearchcontentRowView.findViewById(R.id.search_list_address);
						RatingBar mRatingBar = (RatingBar)mSearchcontentRowView.findViewById(R.id.search_list_rating);
						if(mRatingBar != null){
							mRatingBar.setVisibility(View.VISIBLE);
							mRatingBar.setRating(nearestLocation.getRating());
						}
						HandleViewsUtils.TextView_SetText(mTitle, nearestLocation.getTitle());
						HandleViewsUtils.TextView_SetText(mAddrress, nearestLocation.getVicinity());
						if(nearestLocation.getmImage() != null){
							AsterRideUtils.setBitmapImage(mImage, nearestLocation.getmImage());
						}
					}
					if(mSearchContentLayout != null){
						mSearchContentLayout.addView(mSearchcontentRowView);
						mSearchContentLayout.setGravity(Gravity.TOP);
					}
					
					
					// A tap stores title, vicinity and "title, vicinity" as a recent address, then
					// geocodes that combined string, e.g. "Cafe One, 5 Main St".
					mSearchcontentRowView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// With no current activity the database write is skipped, but
							// geocoding is still attempted.
							if(ALTCommonUtils.currentActivity != null){
								RecentAddressHandler recentAddressHandler = new RecentAddressHandler(ALTCommonUtils.currentActivity);
								recentAddressHandler.open();
								recentAddressHandler.addResendAddress(nearestLocation.getTitle(), nearestLocation.getVicinity(), nearestLocation.getTitle()+", "+nearestLocation.getVicinity());
								recentAddressHandler.close();
							}
							progressGoogleAddress(nearestLocation.getTitle()+", "+nearestLocation.getVicinity());
							
						}
					});
				}
			}else if(mSearchContentLayout != null){
				// The placeholder is added only when no location is known; with a location but no
				// places, the layout is left empty after removeAllViews.
				View mSearchcontentRowView = mLayoutInflater.inflate(R.layout.search_list_no_records, mSearchContentLayout,false);
				if(mLocation == null){
					TextView mMessage = (TextView)mSearchcontentRowView.findViewById(R.id.search_list_no_record_message);
					HandleViewsUtils.TextView_SetText(mMessage, mLocationMessage);
					TextView mGpsButton = (TextView)mSearchcontentRowView.findViewById(R.id.search_list_enablegps);
					if(mGpsButton != null){
						mGpsButton.setVisibility(View.VISIBLE);
						mGpsButton.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(ALTCommonUtils.currentActivity != null){
									// Opens the system location settings screen so the user can
									// turn on location.
									Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									ALTCommonUtils.currentActivity.startActivity(intent);
								}
							}
						});
					}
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
		if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
			mSelectedAddress = address;
			String url = ALTConstants.GOOGLE_API_ADDRESS_ZIPCODE;
			String paramAddress = address;
			try {
				paramAddress = URLEncoder.encode(address, "utf-8");
			} catch (UnsupportedEncodingException e) {
				ALTLog.d(mScreenName,e.getMessage());
			}
			String postParams = "address="+paramAddress+"&sensor=true&key="+ALTConstants.GEOCODE_API_KEY;
			ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
			AsterRideUtils.executeALTGARequest(url, postParams, mRestaurentSearchFragment);
			// Routes the next reply to progressGoogleAddressResponse; the flags change only when a
			// request is actually sent.
			isNearestLocationResponse = false;
			isZipCodeResponse = true;
		}else{
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, 
					ALTConstants.NETWORK_ERR_MSG, "bradarix");
		}
	}
	
	/**
	 * progressGoogleAddressResponse will process the response from the google api into the 
	 * required lattitdtude and longitude
	 * @param jsonObj
	 */
	public void progressGoogleAddressResponse(JSONObject jsonObj){
		// Works like the nearby reply parser, but takes only the first result and extracts city,
		// state, postal code and coordinates.
		if (jsonObj.optString("status").equalsIgnoreCase("OK")) {
			JSONArray result = jsonObj.optJSONArray("results");
			if (!result.equals("")) {
				JSONObject resultObj = result.optJSONObject(0);

				if (!resultObj.equals("")) {
					String mCity = "";
					String mState = "";
					String mZipCode = "";
					Location location = null;
					JSONObject geometry = resultObj.optJSONObject("geometry");
					location = new Location("dummyprovider");
					location.setLatitude(geometry.optJSONObject("location").optDouble("lat"));
					location.setLongitude(geometry.optJSONObject("location").optDouble("lng"));

					JSONArray addressComponentArray = resultObj.optJSONArray("address_components");

					for (int i = 0; i < addressComponentArray.length(); i++) {
						JSONObject addressComponentObj = addressComponentArray.optJSONObject(i);
						JSONArray typesArray = addressComponentObj.optJSONArray("types");
						for (int j = 0; j < typesArray.length(); j++) {
							// Locality sets the city, and administrative_area_level_2 is used only
							// while the city is still empty; later matches overwrite earlier ones.
							if (typesArray.optString(j).equalsIgnoreCase("locality") || (typesArray.optString(j).equalsIgnoreCase("administrative_area_level_2") && "".equals(mCity)))
								mCity = addressComponentObj.optString("long_name");
							if (typesArray.optString(j).equalsIgnoreCase("administrative_area_level_1"))
								mState = addressComponentObj.optString("long_name");
							if (typesArray.optString(j).equalsIgnoreCase("postal_code"))
								mZipCode =  addressComponentObj.optString("long_name");  
						}
					}
					// The airport flag is always passed as false, since component types are not
					// checked for "airport" here.
					SearchActivity.setAddress(mSelectedAddress,mCity, mState, mZipCode,location,false);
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
		JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
		if(jsonObj != null){

			if (googleRequest) {
				// The zip-code flag is checked first; because each send sets the two flags to
				// opposite values, at most one branch runs.
				if(isZipCodeResponse){
					progressGoogleAddressResponse(jsonObj);
				}else if(isNearestLocationResponse){
					processNearestLocationListResponse(jsonObj);
				}
				
			}
		}
		// The loader is hidden after every reply, including ones that could not be parsed.
		ALTProgressDialog.dismissLoader();
	}
	
	@Override
	public void onRequestFailure(String exception) {
		// A failure only hides the loader, so the routing flags keep the values from the last
		// send.
		ALTProgressDialog.dismissLoader();
	}
	
}

/*
 * Drives an address search screen: text typed into an edit text becomes place suggestions, and a
 * tapped suggestion becomes a geocoded address stored for the current booking flow. Each keystroke
 * that leaves 4 to 19 characters sends an autocomplete request, whose predictions are rendered as
 * rows; an empty or unreadable answer, or the Done key, falls back to a full text search instead.
 * Tapping a row saves it to recent addresses and geocodes "name, address" to get its city, state,
 * postal code, airport flag and coordinates. setAddress then writes these into the booking data
 * holder chosen by the booking type and entry type, and opens the next screen. Both request kinds
 * share one onRequestComplete callback, so the isAddressSearch and isTextSearch flags decide which
 * parser handles each response, and mSelectedAddress carries the tapped text from the click to the
 * geocode result.
 */
package com.bradarix.passenger.utils;

import android.content.Context;
import android.location.Location;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTLog;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTProgressDialog;
import com.bradarix.passenger.R;
import com.bradarix.passenger.data.AdvanceBookingData;
import com.bradarix.passenger.data.CouponCodeData;
import com.bradarix.passenger.data.EditRideData;
import com.bradarix.passenger.data.EstimatedRideDetailsData;
import com.bradarix.passenger.data.InstaRideBookingData;
import com.bradarix.passenger.data.SearchAddress;
import com.bradarix.passenger.database.RecentAddressHandler;
import com.bradarix.passenger.placesapi.AutoCompleteListener;
import com.bradarix.passenger.placesapi.AutoCompleteTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchingPlacesListUtils implements ALTDataRequestListener,AutoCompleteListener{

    /**
     * Self reference so the anonymous listeners below can pass the outer object as the request
     * listener; inside them, this would be the listener itself.
     */
    private final SearchingPlacesListUtils mSearchingListUtils = this;
    private Context mContext;
    private LinearLayout mSearchContentLayout,mNoRecordsSerchContentLayout;
    private ArrayList<SearchAddress> mSearchAddressList;
    private String mSelectedAddress;
    /**
     * Mark which request kind was sent last; onRequestComplete ignores responses until one of them
     * is set, and they are set in opposite pairs so only one is true at a time.
     */
    private boolean isAddressSearch,isTextSearch;
    /**
     * mBookingType picks the data holder in setAddress; mType "destination" stores the
     * destination, and any other value stores the pickup.
     */
    private String mScreenName = "SearchList",mErrorMessage,mPageName,mBookingType,mType;
    private LinearLayout mHideLaoyout;
    private ScrollView mShowView;
    private EditText mSearchEditText;
    /**
     * The edit text must be non-null, because the editor action listener below is attached to it
     * outside the null check; mContext must be non-null too, or mSearchEditText is never assigned.
     */
    public SearchingPlacesListUtils(Context context, LinearLayout layout, LinearLayout noResultslayout,
                                    LinearLayout hideLayout, ScrollView showView, EditText searhEditText, String pageName,
                                    String bookingType, String entryType){
        mContext = context;
        mSearchContentLayout = layout;
        mHideLaoyout = hideLayout;
        mShowView = showView;
        mPageName = pageName;
        mBookingType = bookingType;
        mType = entryType;
        mNoRecordsSerchContentLayout = noResultslayout;
        if(mSearchContentLayout != null){
            // Both result areas start empty so rows from an earlier search on the same layouts are
            // not shown.
            mSearchContentLayout.removeAllViews();
        }
        if(mNoRecordsSerchContentLayout != null){
            mNoRecordsSerchContentLayout.removeAllViews();
        }
        mSearchAddressList = new ArrayList<SearchAddress>();
        mSelectedAddress = "";
        if(searhEditText != null && mContext != null){

            mSearchEditText = searhEditText;
            mSearchEditText.addTextChangedListener(searchTextWatcher);
            mSearchEditText.requestFocus();
            // Gives the field focus and forces the soft keyboard open so the user can type at
            // once.
            InputMethodManager imeMgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imeMgr != null) {
                imeMgr.toggleSoftInputFromWindow(searhEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        }

        // Done runs the full text search at any text length, outside the 4 to 19 character window
        // the watcher uses. Returning false for other actions leaves them to the default handling.
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) { // the Done key starts a full text search
                    Log.d("value entered is ", v.getText().toString());
                    progressAdvancedSearchList();
                    handled = true;
                }
                return handled;
            }
        });
    }

    private TextWatcher searchTextWatcher = new TextWatcher(){

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Only lengths 4 to 19 query suggestions: "Main" (4) sends a request, "Mai" (3) or a
            // 20 character text does not. Lengths 1 to 3 and 20 or more also leave the panel
            // visibility as it is.
            if(charSequence.length() > 3 && charSequence.length() < 20) {
                AsterRideUtils.executeAutoCompleteRequest(mSearchingListUtils,AutoCompleteTask.getAutoCompleteUrl(charSequence.toString()));
                if(mHideLaoyout != null && mShowView != null) {
                    mHideLaoyout.setVisibility(LinearLayout.GONE);
                    mShowView.setVisibility(View.VISIBLE);
                }
            }else if(charSequence.length() == 0) {
                if(mHideLaoyout != null && mShowView != null) {
                    mHideLaoyout.setVisibility(LinearLayout.VISIBLE);
                    mShowView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     *  Handling Main Search response
     */
    @Override
    public void onRequestComplete(String result, boolean googleRequest) {
        // A result that does not parse, or one not flagged as a googleRequest, is dropped without
        // any change to the screen.
        JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
        if(jsonObj != null && googleRequest) {
            if (isAddressSearch) {
                progressGoogleAddressResponse(jsonObj);
            } else if (isTextSearch) {
                processNearestLocationListResponse(jsonObj);
            }
        }
    }

    @Override
    public void onRequestFailure(String exception) {
        // Only the loader is dismissed; the list keeps whatever it showed before.
        ALTProgressDialog.dismissLoader();
    }

    @Override
    public void onParseTaskRequestComplete(List<HashMap<String, String>> result,String response) {
        mSearchAddressList = new ArrayList<SearchAddress>();
        String mAddress="";
        JSONObject jsonObj = ALTJSONParser.getJSONFromString(response);
        if(jsonObj != null)
        {
            JSONArray predictionArray = jsonObj.optJSONArray("predictions");
            if (predictionArray != null && predictionArray.length() > 0) {
                mSearchAddressList = new ArrayList<SearchAddress>();
                for (int iPlace = 0; iPlace < predictionArray.length(); iPlace++) {
                    mAddress="";
                    JSONArray termsArray = predictionArray.optJSONObject(iPlace).optJSONArray("terms");
                    String mAddressTitle = termsArray.optJSONObject(0).optString("value");
                    for (int j = 1; j < termsArray.length(); j++) {
                        // While nothing has been appended yet, the term goes in without a leading
                        // separator, so the address never starts with ", ".
                        if ("".equalsIgnoreCase(mAddress)) {
                            mAddress += termsArray.optJSONObject(j).optString("value");
                        } else {
                            mAddress += ", " + termsArray.optJSONObject(j).optString("value");
                        }
                    }
                    mSearchAddressList.add(new SearchAddress(mAddressTitle,mAddress));
                }
                processSearchList();
            }else{
                // No predictions means no suggestions, so the full text search is tried instead.
                progressAdvancedSearchList();
            }
        }else{
            // A response that is not valid JSON also falls back to the full text search.
            progressAdvancedSearchList();
        }
    }

    @Override
    public void onParseTaskRequestFailure(String exception) {

    }

    /**
     * Sends the field's current text as a form body "query=...&sensor=true&key=..." to the
     * advanced search endpoint. If UTF-8 encoding throws, the raw text is sent unchanged.
     */
    private void progressAdvancedSearchList(){
        if (mSearchEditText != null) {
            String url;

            String mSearchText = mSearchEditText.getText().toString();
            String mEncodeSearchText = mSearchText;
            try {
                mEncodeSearchText = URLEncoder.encode(mSearchText, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            url = ALTConstants.ADVANCED_SEARCH;
            String mLocationpostParams = "query=" + mEncodeSearchText + "&sensor=true&key=" + AsterRideConstant.getAPIKey(mContext);
            AsterRideUtils.executeALTGARequest(url, mLocationpostParams,mSearchingListUtils);
            // Routes the coming response to processNearestLocationListResponse.
            isAddressSearch=false;
            isTextSearch = true;
        }
    }
    /**
     * Rebuilds the list from a text search response by its status. "OK" with results adds one row
     * per result, preferring "vicinity" over "formatted_address" as the address line and skipping
     * results that have neither. Statuses not checked here leave mErrorMessage as it was.
     */
    private void  processNearestLocationListResponse(JSONObject jsonObj) {
        mSearchAddressList = new ArrayList<SearchAddress>();
        try {

            if (jsonObj.optString("status").equalsIgnoreCase("OK")) {
                try {
                    JSONArray result = jsonObj.optJSONArray("results");
                    if(result != null && result.length() > 0) {
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject resultObj = result.getJSONObject(i);
                            if (resultObj != null) {
                                if (resultObj.has("vicinity")) {
                                    mSearchAddressList.add(new SearchAddress(resultObj.optString("name"), resultObj.optString("vicinity")));
                                }else if (resultObj.has("formatted_address")) {
                                    mSearchAddressList.add(new SearchAddress(resultObj.optString("name"), resultObj.optString("formatted_address")));
                                }
                            }
                        }
                        // A successful search clears the message left by an earlier failed one.
                        mErrorMessage ="";
                    }else {
                        ALTProgressDialog.dismissLoader();
                        if (mSearchEditText != null) {
                            // The typed text is put into the no-results template, so the message
                            // names what was searched.
                            mErrorMessage = String.format(ALTConstants.GOOGLE_STATUS_NO_RESULTS, mSearchEditText.getText().toString());
                        }
                    }
                } catch (Exception e) {
                    ALTLog.d(mScreenName,e.getMessage());
                    ALTProgressDialog.dismissLoader();
                }
            } else if (jsonObj.optString("status").equalsIgnoreCase("ZERO_RESULTS")) {
                if (mSearchEditText != null) {
                    mErrorMessage = String.format(ALTConstants.GOOGLE_STATUS_NO_RESULTS, mSearchEditText.getText().toString());
                }
                ALTProgressDialog.dismissLoader();

            } else if (jsonObj.optString("status").equalsIgnoreCase("OVER_QUERY_LIMIT")) {
                mErrorMessage = ALTConstants.GOOGLE_STATUS_OVER_QUERY_LIMIT;
                ALTProgressDialog.dismissLoader();

            } else if (jsonObj.optString("status").equalsIgnoreCase("REQUEST_DENIED")) {
                mErrorMessage = ALTConstants.GOOGLE_STATUS_REQUEST_DENIED;
                ALTProgressDialog.dismissLoader();

            }
        } catch (Exception e) {
            ALTProgressDialog.dismissLoader();

        }
        // Runs on every path, exceptions included, so the screen always updates: an empty list
        // shows the no-records view with mErrorMessage.
        processSearchList();
    }

    /**
     * Renders mSearchAddressList. Both containers are emptied first so rows do not pile up across
     * searches. Rows are drawn only when both containers exist and the list is non-empty;
     * otherwise the no-records message is shown. mContext must be non-null, since the inflater is
     * read from it.
     */
    private void processSearchList(){
        if(mContext != null){

        }
        if(mSearchContentLayout != null){
            mSearchContentLayout.removeAllViews();
        }
        if(mNoRecordsSerchContentLayout != null){
            mNoRecordsSerchContentLayout.removeAllViews();
        }

        View mSearchcontentRowView;
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(mSearchContentLayout != null && mNoRecordsSerchContentLayout != null && mSearchAddressList != null && mSearchAddressList.size() > 0){
            if(mNoRecordsSerchContentLayout != null){
                mNoRecordsSerchContentLayout.setVisibility(LinearLayout.GONE);
            }
            if(mShowView != null){
                mShowView.setVisibility(LinearLayout.VISIBLE);
            }
            for(SearchAddress address:mSearchAddressList) {
                // Inflating against the parent with attachToRoot false gives the row the parent's
                // layout params; the row is added by hand below.
                mSearchcontentRowView = mLayoutInflater.inflate(R.layout.search_list_row, mSearchContentLayout, false);
                if (mSearchcontentRowView != null) {
                    TextView mTitle = (TextView) mSearchcontentRowView.findViewById(R.id.search_list_title);
                    TextView mAddrress = (TextView) mSearchcontentRowView.findViewById(R.id.search_list_address);
                    HandleViewsUtils.TextView_SetText(mTitle, address.getName());
                    HandleViewsUtils.TextView_SetText(mAddrress, address.getAddress());
                }
                if(mSearchContentLayout != null) {
                    mSearchContentLayout.addView(mSearchcontentRowView);
                }
                // Final copy so the click listener captures this row's address and not the loop
                // variable.
                final SearchAddress address1 = address;
                mSearchcontentRowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (address1 != null) {
                            // Geocodes the combined text, e.g. "Main St, Springfield, IL, USA",
                            // which progressGoogleAddress also keeps as mSelectedAddress.
                            progressGoogleAddress(address1.getName() + ", " + address1.getAddress());

                            if (mContext != null) {
                                RecentAddressHandler mRecentAddressHandler = new RecentAddressHandler(mContext);
                                if (mRecentAddressHandler != null) {
                                    mRecentAddressHandler.open();
                                    // Saves the address to the recent list at tap time, before the
                                    // geocode result is known, so it is saved even if geocoding
                                    // later fails. The database is opened and closed around this
                                    // one write.
                                    mRecentAddressHandler.addResendAddress(address1.getName(), address1.getAddress(), address1.getName() + ", " + address1.getAddress());
                                    mRecentAddressHandler.close();
                                }
                            }
                        }
                    }
                });
            }
        }else if(mNoRecordsSerchContentLayout != null){
            // Reached when the list is empty or a container is null; with no no-records container,
            // nothing is shown at all.
            mSearchcontentRowView = mLayoutInflater.inflate(R.layout.search_list_no_records, mNoRecordsSerchContentLayout, false);
            if (mSearchcontentRowView != null) {
                mNoRecordsSerchContentLayout.setVisibility(LinearLayout.VISIBLE);
                TextView mNoResultText = (TextView) mSearchcontentRowView.findViewById(R.id.search_list_no_record_message);
                // The message is set as HTML content, so markup in the message templates is
                // rendered.
                HandleViewsUtils.TextView_SetHTMLContent(mNoResultText, mErrorMessage);
                mNoRecordsSerchContentLayout.addView(mSearchcontentRowView);
            }
            if(mShowView != null){
                mShowView.setVisibility(LinearLayout.GONE);
            }
        }
    }
    /**
     * Needs a network connection, checked through the current activity; without one, a dialog is
     * shown and no request is sent. The loader shown here is dismissed in
     * progressGoogleAddressResponse or onRequestFailure.
     */
    private void progressGoogleAddress(String address) {
        if(ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
            String url;
            // Stored before encoding, so the readable text, not the URL-encoded form, reaches
            // setAddress.
            mSelectedAddress = address;
            url = ALTConstants.GOOGLE_API_ADDRESS_ZIPCODE;
            try {
                address = URLEncoder.encode(address, "utf-8");
            } catch (UnsupportedEncodingException e) {
                // fall back to the unencoded address
            }
            isAddressSearch=true;
            isTextSearch = false;

            // The geocode request uses GEOCODE_API_KEY, not the key used by the text search.
            String postParams = "address=" + address + "&sensor=true&key=" + ALTConstants.GEOCODE_API_KEY;
            ALTProgressDialog.showLoader(mContext);
            AsterRideUtils.executeALTGARequest(url, postParams, this);
        }else{
            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_ERR_MSG, "bradarix");
        }
    }


    /**
     * Reads only the first geocode result. It takes its coordinates from geometry.location and
     * scans every type of each address component: "locality" gives the city,
     * "administrative_area_level_1" the state, "postal_code" the postal code, and an "airport"
     * type on any component sets the airport flag. A later matching component overwrites an
     * earlier one. A status other than "OK" shows the invalid address dialog. Every path ends by
     * dismissing the loader.
     */
    public void progressGoogleAddressResponse(JSONObject jsonObj) {
        if (jsonObj.optString("status").equalsIgnoreCase("OK")) {
            JSONArray result = jsonObj.optJSONArray("results");
            if (!result.equals("")) {

                JSONObject resultObj = result.optJSONObject(0);
                if (!resultObj.equals("")) {
                    String mCity = "", mState = "", mZipCode = "";
                    Boolean mAirport = false;
                    JSONObject geometry = resultObj.optJSONObject("geometry");
                    // The provider string is only a label; this Location just carries the geocoded
                    // latitude and longitude.
                    Location mAddressLocation = new Location("dummyprovider");
                    mAddressLocation.setLatitude(geometry.optJSONObject("location").optDouble("lat"));
                    mAddressLocation.setLongitude(geometry.optJSONObject("location").optDouble("lng"));
                    JSONArray addressComponentArray = resultObj.optJSONArray("address_components");
                    if (addressComponentArray != null) {
                        for (int iAddressComponent = 0; iAddressComponent < addressComponentArray.length(); iAddressComponent++) {
                            JSONObject addressComponentObj = addressComponentArray.optJSONObject(iAddressComponent);
                            JSONArray typesArray = addressComponentObj.optJSONArray("types");
                            for (int j = 0; j < typesArray.length(); j++) {
                                if (typesArray.optString(j).equalsIgnoreCase("locality")) {
                                    mCity = addressComponentObj.optString("long_name");
                                }
                                if (typesArray.optString(j).equalsIgnoreCase("administrative_area_level_1")) {
                                    mState = addressComponentObj.optString("long_name");
                                }
                                if (typesArray.optString(j).equalsIgnoreCase("postal_code")) {
                                    mZipCode = addressComponentObj.optString("long_name");
                                }
                                if (typesArray.optString(j).equalsIgnoreCase("airport")) {
                                    mAirport = true;
                                }
                            }
                        }
                    }
                   // Passes the field set at click time, so the stored place text is the tapped
                   // suggestion and not the geocoder's formatted address.
                   setAddress(mSelectedAddress, mCity, mState, mZipCode, mAddressLocation,mAirport);
                }
            }
        } else {
            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.INVALID_ADDRESS_FORMAT, "bradarix");
        }
        ALTProgressDialog.dismissLoader();
    }

    /**
     * Stores only when the address, city and state are all non-empty; a missing postal code is
     * allowed. If the check fails, nothing is stored and the screen does not change. Booking types
     * are matched ignoring case, and a null type falls through to the final branch.
     */
    private void setAddress(String mSelectedAddress, String mCity, String mState, String mZipCode, Location mAddressLocation,Boolean mAirport){
        if (mSelectedAddress != null && !"".equals(mSelectedAddress) && mCity != null
                && !"".equals(mCity) && mState != null && !"".equals(mState)) {
            if ("advanceBooking".equalsIgnoreCase(mBookingType)) {
                // Clears any applied coupon and the fare details before the new address is stored.
                CouponCodeData.clearCoupon();
                AdvanceBookingData.clearFareDeatils();
                if ("destination".equalsIgnoreCase(mType)) {
                    AdvanceBookingData.setDestinationPlace(mSelectedAddress);
                    AdvanceBookingData.setDestinationCity(mCity);
                    AdvanceBookingData.setDestinationZipcode(mZipCode);
                    AdvanceBookingData.setDestinationState(mState);
                    AdvanceBookingData.setDestinationLocation(mAddressLocation);
                } else {
                    AdvanceBookingData.setPickupPlace(mSelectedAddress);
                    AdvanceBookingData.setPickupCity(mCity);
                    AdvanceBookingData.setPickUpZipcode(mZipCode);
                    AdvanceBookingData.setPickupState(mState);
                    AdvanceBookingData.setPickUplocation(mAddressLocation);
                    // A new pickup marks the vehicle for checking again. A non-airport pickup also
                    // clears the saved airline data.
                    AdvanceBookingData.setCheckVehicle(true);
                    if(mAirport){
                        AdvanceBookingData.setCheckAirport(true);
                    }else{
                        AdvanceBookingData.setCheckAirport(false);
                        AdvanceBookingData.clearAirlineData();
                    }
                }
                // When the allowed booking menu value is 1, the flow goes to the home fragment;
                // otherwise it goes to the advance booking screen.
                if (AsterRideUtils.getAllowedBookingMenu(ALTCommonUtils.currentActivity) == 1) {
                    AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME), 1);
                } else {
                    AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.advanceBookingScreenForword(mScreenName), 1);
                }

            } else if ("rideDetails".equalsIgnoreCase(mBookingType)){
                // Ride details take only the address text as the destination; mType, city, state
                // and coordinates are not used here.
                EstimatedRideDetailsData.setDestination(mSelectedAddress);
                AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.RideDetailScreen("estimateFromSearch",EstimatedRideDetailsData.getRideObj()), 6);

            } else if ("editRide".equalsIgnoreCase(mBookingType)) {
                // Any edited address resets the shown estimate to the literal "$0.00".
                EditRideData.setEstimatedFare("$0.00");
                if ("destination".equalsIgnoreCase(mType)) {
                    EditRideData.setDestinationPlace(mSelectedAddress);
                    EditRideData.setDestinationCity(mCity);
                    EditRideData.setDestinationZipcode(mZipCode);
                    EditRideData.setDestinationState(mState);
                    EditRideData.setDestinationLocation(mAddressLocation);
                } else {
                    EditRideData.setPickupPlace(mSelectedAddress);
                    EditRideData.setPickupCity(mCity);
                    EditRideData.setPickUpZipcode(mZipCode);
                    EditRideData.setPickupState(mState);
                    EditRideData.setPickUplocation(mAddressLocation);
                    EditRideData.setCheckVehicle(true);
                    // An airport pickup starts with blank airline name, flight number and
                    // checkbox, so details entered for an earlier pickup are not kept.
                    if (mAirport) {
                        EditRideData.setCheckAirport(true);
                        EditRideData.setAirlineName("");
                        EditRideData.setFlightNumber("");
                        EditRideData.setCheckedBox(false);
                    } else {
                        EditRideData.setCheckAirport(false);
                        EditRideData.clearAirlineData();
                    }
                }
                AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.EditRideScreen(mScreenName), 7);

            } else {
                // Any other booking type, including null, stores the address fields and then the
                // location through these two constructors; the objects themselves are not kept,
                // and the flow returns to the home fragment.
                new InstaRideBookingData(mSelectedAddress, mCity, mState, mZipCode);
                new InstaRideBookingData(mAddressLocation);
                AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME), 1);

            }
        }
    }
}

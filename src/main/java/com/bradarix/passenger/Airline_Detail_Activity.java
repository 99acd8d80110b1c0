/*
 * Lets the user pick an airline name for either an advance booking or an edited ride. On creation
 * it reads bookingType, searchType and pageName from the extras, may show a push dialog, and asks
 * the server for airline names while the in-memory list is empty. A successful response fills an
 * ArrayAdapter. Typing shows the list and filters it, and either tapping a row or pressing done on
 * the keyboard stores the name in EditRideData or AdvanceBookingData. It then forwards to the edit
 * ride, home or advance booking screen. Back leaves without storing a name.
 */
package com.bradarix.passenger;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTProgressDialog;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.data.AdvanceBookingData;
import com.bradarix.passenger.data.EditRideData;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Airline_Detail_Activity extends FragmentActivity implements ALTDataRequestListener {

	private ListView listView;
	private LinearLayout listViewLayout;
	private ImageView backImage;
	private EditText mSearchTextView;
	/**
	 * Null until a successful response builds it, which is why the text watcher checks it before
	 * filtering.
	 */
	ArrayAdapter adapter;
	private final String mScreenName = "AIRLINE";
	/**
	 * "editRide" sends the chosen name to EditRideData; any other value, null included, sends it
	 * to AdvanceBookingData.
	 */
	String mBookingType;
	String mType;
	String mPageName;

	protected Airline_Detail_Activity mAirlineDetail = null;
	private String nameValue;

	/**
	 * Filled only by loadAirlineResponse, which appends; each new instance starts with an empty
	 * list.
	 */
	private List<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mAirlineDetail = this;
		ALTCommonUtils.currentActivity = mAirlineDetail;

		setContentView(R.layout.airline_detail_activity);
		FireBaseConfig.initializeScreenTracker("Airline_Detail", mAirlineDetail);
		initializeView();
	}

	@Override
	public void onBackPressed() {
		FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Airline_Detail", "Back button clicked",
				"Airline_Detail");
		// When bookingType is neither "advanceBooking" nor "editRide", including null, back does
		// nothing, because super is not called.
		if ("advanceBooking".equalsIgnoreCase(mBookingType)) {
			if (AsterRideUtils.getAllowedBookingMenu(mAirlineDetail) == 1) {
				AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
						ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME), 6);
			} else {
				AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
						ScreenForwordUtils.advanceBookingScreenForword(mScreenName), 6);
			}
		} else if ("editRide".equalsIgnoreCase(mBookingType)) {
			AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.EditRideScreen(mScreenName), 1);

		}

	}

	private void initializeView() {

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing key leaves null, so every bookingType comparison fails and selections fall
			// through to the advance booking routes.
			mBookingType = bundle.containsKey("bookingType") ? bundle.getString("bookingType") : null;
			mType = bundle.containsKey("searchType") ? bundle.getString("searchType") : null;
			mPageName = bundle.getString(AsterRideConstant.pageName);
		}
		if (bundle != null) {
			if ("driverTips".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))) {
				ScreenForwordUtils.DriverTipDialog(bundle);
			} else if ("safetyAlert".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))) {
				ScreenForwordUtils.SafetyAlertDialog(bundle);
			} else if ("reachedSafetyAlert".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))) {
				ScreenForwordUtils.ReachedSafelyDialog(bundle);
			}
		}

		backImage = (ImageView) findViewById(R.id.search_header_back_img);
		mSearchTextView = (EditText) findViewById(R.id.airline_name_value);
		listViewLayout = (LinearLayout) findViewById(R.id.listviewLayout);
		listView = (ListView) findViewById(R.id.listview);
		// The list is empty for each new instance, so in practice this loads on every creation.
		if (list.size() == 0) {
			loadAirline();
		}

		// Hides the soft keyboard by using the search field's window token.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null && mSearchTextView != null) {
			inputMethodManager.hideSoftInputFromWindow(mSearchTextView.getApplicationWindowToken(), 0);
		}

		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();

			}
		});
		mSearchTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				boolean handled = false;
				// Only the done action is handled, and the typed text is stored as it is, even if
				// it matches no listed airline or is empty. Returning false for other actions
				// leaves them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Log.d("value entered is ", v.getText().toString());
					if ("editRide".equalsIgnoreCase(mBookingType)) {
						EditRideData.setAirlineName(v.getText().toString());
						AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
								ScreenForwordUtils.EditRideScreen(mScreenName), 1);
					} else if (AsterRideUtils.getAllowedBookingMenu(mAirlineDetail) == 1) {
						AdvanceBookingData.setAirlineName(v.getText().toString());
						AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
								ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME), 6);
					} else {
						AdvanceBookingData.setAirlineName(v.getText().toString());
						AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
								ScreenForwordUtils.advanceBookingScreenForword(mScreenName), 6);
					}

					handled = true;
				}
				return handled;
			}
		});

		mSearchTextView.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
				// Empty text hides the list. Other text shows it and starts the adapter's filter,
				// which runs in the background and keeps names whose start, or the start of one of
				// their words, matches the text, ignoring case.
				if (!"".equals(s.toString())) {
					listView.setVisibility(View.VISIBLE);
					if (adapter != null)
						adapter.getFilter().filter(s);
				} else {
					listView.setVisibility(View.GONE);
				}
			}
		});
	}

	private void loadAirline() {
		// With no connection, a network error dialog appears and no request is sent.
		if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {

			// Without a non-empty passenger id, no loader appears and no request is sent, so the
			// list stays empty.
			if (!"".equalsIgnoreCase(AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity))
					&& AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity) != null) {
				ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
				Map<String, String> mPostParamMap = new HashMap<String, String>();
				mPostParamMap.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
				// The response comes back through this activity's onRequestComplete or
				// onRequestFailure.
				AsterRideUtils.executeRequest(AsterRideConstant.URL.GETAIRLINENAME.getURL(), mPostParamMap, mAirlineDetail);
			}
		} else {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_ERR_MSG, "bradarix");
		}

	}

	private void loadAirlineResponse(JSONObject mRequestObj) {

		// A missing "airlineName" array leaves the list unchanged and the adapter null, so typing
		// shows an empty list.
		JSONArray array = mRequestObj.optJSONArray("airlineName");

		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				String airlineNameValue = array.optString(i);
				list.add(airlineNameValue);

			}
			if (list != null) {

				// The adapter wraps the same list object, with each name placed in the row's
				// search_list_value text view.
				adapter = new ArrayAdapter<String>(this, R.layout.airline_detail_row, R.id.search_list_value, list);

				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// The name is read from the tapped row rather than from
						// list.get(position), because after filtering, positions count only the
						// filtered rows.
						TextView nameView = (TextView) view.findViewById(R.id.search_list_value);
						String airlineValue = nameView.getText().toString();
						if ("editRide".equalsIgnoreCase(mBookingType)) {
							EditRideData.setAirlineName(airlineValue);
							AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
									ScreenForwordUtils.EditRideScreen(mScreenName), 1);
						} else if (AsterRideUtils.getAllowedBookingMenu(mAirlineDetail) == 1) {
							AdvanceBookingData.setAirlineName(airlineValue);
							AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
									ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME), 6);
						} else {
							AdvanceBookingData.setAirlineName(airlineValue);
							AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
									ScreenForwordUtils.advanceBookingScreenForword(mScreenName), 6);
						}

					}
				});


			}

		}
	}


	@Override
	public void onRequestComplete(String result, boolean googleRequest) {

		JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);

		// The loader is dismissed before parsing. A non-JSON result ends the handling here.
		ALTProgressDialog.dismissLoader();
		if (jsonObj == null) {
			return;
		}
		// On status "1" the data object is passed to loadAirlineResponse; on any status other than
		// "1" or "-1", its message is shown.
		JSONObject dataObj = jsonObj.optJSONObject("data");
		if (jsonObj.optString("status").equalsIgnoreCase("1")) {
			loadAirlineResponse(dataObj);
		} else if (jsonObj.optString("status").equalsIgnoreCase("-1")) {
			JSONObject mDataObj = jsonObj.optJSONObject("data");

			AsterRideUtils.showLogoutDialog(ALTCommonUtils.currentActivity, mDataObj.optString("message"), false);
		} else {
			AsterRideUtils.showMessageDialog(mAirlineDetail, dataObj.optString("message"), "bradarix");

		}

	}

	@Override
	public void onRequestFailure(String exception) {
		// On failure the loader is closed and a generic server error message is shown.
		ALTProgressDialog.dismissLoader();
		AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
				ALTConstants.NETWORK_SERVER_ERR_MSG, "");

	}

}

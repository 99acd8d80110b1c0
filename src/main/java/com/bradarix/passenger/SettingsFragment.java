/*
 * Builds the settings screen: a list whose rows pair fixed setting names with summaries read from
 * stored preferences, and whose taps either open another screen or, for the driver-tip row, fetch
 * tip data from the server. onCreateView inflates the layout and calls initializeContent, which
 * fills the summary array and binds the adapter and click listener. onItemClick either forwards to
 * a screen or posts a request with this fragment as the callback. onRequestComplete then dismisses
 * the loader, branches on the response status and, on success, opens the tip editor. mRootView and
 * mSettingsActivity are shared state and must be set in onCreateView before clicks or callbacks
 * can use them.
 */
package com.bradarix.passenger;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTLog;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTProgressDialog;
import com.bradarix.passenger.adapter.SettingMenuAdapter;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.database.VehicleData;
import com.bradarix.passenger.database.VehicleDataHandler;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsFragment extends Fragment implements
		AdapterView.OnItemClickListener, ALTDataRequestListener {

	/**
	 * Kept across onCreateView calls, so a later call can detach the earlier view before a new one
	 * replaces it.
	 */
	private View mRootView;
	/**
	 * Holds this fragment once onCreateView has run and is null before that. It is passed both as
	 * the list's click listener and as the request callback.
	 */
	private SettingsFragment mSettingsActivity = null;

	public SettingsFragment() {
	}

	private final String mScreenName = "Settings";

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		ALTLog.d("ScreenName", mScreenName);
		// Must be assigned before initializeContent, otherwise setOnItemClickListener would
		// receive null and taps would be ignored.
		mSettingsActivity = SettingsFragment.this;

		// The shared current activity can be null, in which case the status bar colour is left
		// unchanged.
		if (ALTCommonUtils.currentActivity != null) {
			AsterRideUtils
					.changeStatusBarColor(
							ALTCommonUtils.currentActivity,
							getResources().getColor(
									R.color.action_bar_color));
		}

		HomeFragmentActivity.startTrackRide(true, false, true);
		FireBaseConfig.initializeScreenTracker(mScreenName, ALTCommonUtils.currentActivity);

		// Removes any view kept from an earlier call from its parent container, so that parent no
		// longer holds it once it is replaced.
		if (mRootView != null) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null)
				parent.removeView(mRootView);
		}
		// If inflation throws, mRootView keeps its previous value, which may be null;
		// initializeContent then does nothing.
		try {
			mRootView = inflater.inflate(R.layout.settings_fragment, container,
					false);
		} catch (final InflateException e) {
			ALTLog.d("Settings", e.getMessage());
		}
		AsterRideUtils.setHomeSceenActionBarContent(mRootView, "SETTINGS",
				"setTitle");
		initializeContent();
		return mRootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Initialize view contents and bind Listeners.
	 */
    private void initializeContent() {
    if (mRootView != null) {
		// Four slots are allocated, but only indexes 0 to 2 are assigned below, so index 3 stays
		// null.
		final String[] mMessageArray = new String[4];
		// Slot 0 is "OFF" when the preference is disabled. It holds the stored vehicle's name when
		// a record matches the saved type, and is empty when the saved type is null or empty or no
		// record is found.
		if (AsterRideUtils
				.IsPreferedVehicleEnable(ALTCommonUtils.currentActivity)) {
			String preferedVehicle = AsterRideUtils
					.getPreferedVehicleType(ALTCommonUtils.currentActivity);
			if (preferedVehicle != null
					&& !"".equalsIgnoreCase(preferedVehicle)) {
				VehicleDataHandler mVehicleDataHandler = new VehicleDataHandler(
						ALTCommonUtils.currentActivity);
				// The handler is opened just for this single lookup and closed right after it,
				// before the result is checked.
				mVehicleDataHandler.open();

				VehicleData vehicle = mVehicleDataHandler
						.findVehicle(preferedVehicle);

				mVehicleDataHandler.close();
				if (vehicle != null) {
					mMessageArray[0] = vehicle.getName();
				} else {
					mMessageArray[0] = "";
				}
			} else {
				mMessageArray[0] = "";
			}
		} else {
			mMessageArray[0] = "OFF";
		}

		String defaultCardType = AsterRideUtils
				.getDefaultCardType(ALTCommonUtils.currentActivity);

		// Slot 1 falls back to an empty string when no default card type is stored.
		if (defaultCardType != null) {
			mMessageArray[1] = defaultCardType;
		} else {
			mMessageArray[1] = "";
		}

		if (AsterRideUtils.getInstaAlertStatus(ALTCommonUtils.currentActivity)) {
			mMessageArray[2] = "ON";
		} else {
			mMessageArray[2] = "OFF";
		}

		final ListView mSettingsListView = (ListView) mRootView
				.findViewById(R.id.settings_menu_list_view);

		final SettingMenuAdapter mSettingMenuAdapter = new SettingMenuAdapter(
				ALTCommonUtils.currentActivity,
				AsterRideConstant.SETTINGS_NAME_ARRAY, mMessageArray,
				AsterRideConstant.SETTINGS_IMAGE_ARRAY);
		if (mSettingsListView != null) {
			mSettingsListView.setAdapter(mSettingMenuAdapter);
		}

		mSettingsListView.setOnItemClickListener(mSettingsActivity);
    }
    }

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position,	final long id) {
		// The tapped position indexes the same name array that the adapter received, so each row
		// maps to its own label. Labels are compared case-insensitively, and a label matching no
		// branch does nothing.
		String mselectedMenu = AsterRideConstant.SETTINGS_NAME_ARRAY[position];
		if ("Vehicle Preference".equalsIgnoreCase(mselectedMenu)) {
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, mScreenName, "Vehicle preference selected", mScreenName);
			AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
					ScreenForwordUtils.VehiclePrefScreen(mScreenName), 1);
		} else if ("Payment".equalsIgnoreCase(mselectedMenu)) {
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, mScreenName, "Payment selected", mScreenName);
			AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
					ScreenForwordUtils.PaymentInfoScreen(mScreenName), 1);
		} else if (("InstaALERT<sup style=' vertical-align: super;font-size: 8px;'>&#174;</sup>")
				.equalsIgnoreCase(mselectedMenu)) {
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, mScreenName, "instaALERT selected", mScreenName);
			AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
					ScreenForwordUtils.InstaAlertScreen(mScreenName), 1);
		} else if ("Change Password".equalsIgnoreCase(mselectedMenu)) {
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, mScreenName, "Change password selected", mScreenName);
			AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
					ScreenForwordUtils.ChangePasswordScreen(mScreenName), 1);
		} else if ("Privacy Policy".equalsIgnoreCase(mselectedMenu)) {
			FireBaseConfig.sendEvent(	ALTCommonUtils.currentActivity,	mScreenName, "Privacy policy selected", mScreenName);
			AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
					ScreenForwordUtils.privacyPolicyScreen(mScreenName), 1);
		} else if ("Edit Driver Tip".equalsIgnoreCase(mselectedMenu)) {
			// The tip request is sent only when a network is present. It posts the passenger id
			// and shows a loader, and the answer arrives later in onRequestComplete or
			// onRequestFailure.
			if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
				Map<String, String> postParamMap = new HashMap<String, String>();
				postParamMap.put("passengerId",
						AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
				ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
				AsterRideUtils.executeRequest(
						AsterRideConstant.URL.GET_DRIVER_TIP.getURL(),
						postParamMap, mSettingsActivity);
			} else {
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
						ALTConstants.NETWORK_ERR_MSG, "bradarix");
			}

		}
	}

	@Override
	public void onRequestComplete(String result, boolean isGetRequest) {
		// The loader is dismissed before parsing, so it goes away whatever the response holds.
		ALTProgressDialog.dismissLoader();

		final JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
		if (jsonObj != null) {
			// A status of "-1" opens a non-cancelable logout dialog with data.message, and "-2"
			// shows data.message in a message dialog. Only "1" carries tip data, and any other
			// status does nothing further.
			if (jsonObj.optString("status").equalsIgnoreCase("-1")) {

				LogoutDialog logoutDialog = new LogoutDialog(
						ALTCommonUtils.currentActivity, jsonObj.optJSONObject(
								"data").optString("message"), false);
				logoutDialog.setCancelable(false);
				logoutDialog.show();

			} else if (jsonObj.optString("status").equalsIgnoreCase("-2")) {
				AsterRideUtils.showMessageDialog(
						ALTCommonUtils.currentActivity, jsonObj.optJSONObject(
								"data").optString("message"),
						"");
			} else if (jsonObj.optString("status").equalsIgnoreCase("1")) {

				final JSONObject dataObj = (JSONObject) jsonObj
						.optJSONObject("data");

				// Without a "driverTip" object the response is dropped silently and no screen
				// opens.
				if (dataObj.has("driverTip")) {
					String title = dataObj.optJSONObject("driverTip").optString(
							"title");
					String message = dataObj.optJSONObject("driverTip")
							.optString("message");
					boolean isDefaultCheckBox = dataObj.optJSONObject(
							"driverTip").optBoolean("isDefault");
					JSONArray mTipsJsonArray = dataObj.optJSONObject(
							"driverTip").optJSONArray("tips");
					// stringArray stays null when "tips" is absent, and in that case the tip
					// screen is not opened.
					String[] stringArray = null;
					if (mTipsJsonArray != null) {
						int len = mTipsJsonArray.length();
						stringArray = new String[len];

						for (int i = 0; i < len; i++) {
							// optString(i) gives the string form of each element, whether it is a
							// number or a string.
							stringArray[i] = mTipsJsonArray.optString(i);
						}
					}
                    if (stringArray != null) {

                        String[] tipsArray = new String[stringArray.length];

                        for (int i = 0; i < stringArray.length; i++) {

                            // Every "&quot" in a tip is turned into a comma before it is shown.
                            // For example, "5&quot00" becomes "5,00".
                            if (stringArray[i].contains("&quot")) {
                                tipsArray[i] = stringArray[i].replace("&quot", ",");
                            } else {
                                tipsArray[i] = stringArray[i];

                            }
                        }
                        // The tip screen receives "Setting" as its source, together with the
                        // title, message, cleaned tips and the isDefault flag from the response.
                        FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, mScreenName, "Edit Tip selected", mScreenName);
                        AsterRideUtils
                                .screenForword(ALTCommonUtils.currentActivity,
                                        ScreenForwordUtils.AddTipsScreen("Setting", title, message,
                                                tipsArray, isDefaultCheckBox), 1);
                    }
                }
			}
		} else {
			// A result that does not parse as JSON shows no dialog; only the loader is dismissed.
			ALTProgressDialog.dismissLoader();
		}
	}

	@Override
	public void onRequestFailure(String Exception) {
		// A failed request only closes the loader, and no message is shown to the user.
		ALTProgressDialog.dismissLoader();
	}

}

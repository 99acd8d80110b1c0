/*
 * Turns the server's login reply into saved passenger settings and the next screen. It also runs
 * two follow-up server requests whose replies come back to this class as the request listener. On
 * a successful login, processLoginResponse saves the profile and stores the screen name, bundle,
 * push flag and context in static fields, then either opens the tips screen or asks the server
 * which booking menu to allow. That reply, or its failure, saves the menu choice and calls
 * forwordHomeScreen, which reads the stored fields to pick the screen. Separately, progressSync
 * sends the local vehicle and content versions, and its reply rebuilds the vehicle, slide-content
 * and version tables. Two static flags, set just before each request is sent, tell
 * onRequestComplete and onRequestFailure which reply they are handling.
 */
package com.bradarix.passenger.utils;

import android.content.Context;
import android.os.Bundle;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTLog;
import com.draronor.altlib.ALTLogFile;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTProgressDialog;
import com.bradarix.passenger.R;
import com.bradarix.passenger.SignUpActivity;
import com.bradarix.passenger.SignUpFacebookActivity;
import com.bradarix.passenger.UpdateMessageDialog;
import com.bradarix.passenger.database.InstaAlertContentHandler;
import com.bradarix.passenger.database.SearchingForDriverContentHandler;
import com.bradarix.passenger.database.SyncData;
import com.bradarix.passenger.database.SyncDataHandler;
import com.bradarix.passenger.database.VehicleData;
import com.bradarix.passenger.database.VehicleDataHandler;
import com.bradarix.passenger.database.VehiclePrefContentHandler;
import com.bradarix.passenger.imagesapi.ALTSWebImageCache;
import com.bradarix.passenger.location.ALTLocationClient;
import com.bradarix.passenger.location.CurrentLocationDetails;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains common methods to make common calls to server.
 * 
 * 
 */
public class CommonServerUtils implements ALTDataRequestListener {
	/**
	 * Push bundle stored by processLoginResponse. forwordHomeScreen passes it to pushHandling when
	 * showPush is set, and it must be non-null before the login status is saved.
	 */
	private static Bundle mBundle;
	/**
	 * Screen the login started from, kept for forwordHomeScreen. "SignUp" and "SignUpFacebook"
	 * (case-insensitive) lead to first-time setup instead of home.
	 */
	private static String mScreenName = null;
	/**
	 * Whether forwordHomeScreen should first try to open the screen named in the stored push
	 * bundle before falling back to the normal destinations.
	 */
	private static boolean showPush;
	/**
	 * Context from the last successful login. It is used after the asynchronous supported-type
	 * reply arrives, to save the booking menu and login status.
	 */
	private static Context mContext;
	/**
	 * True only between progressSync sending its request and the reply or failure arriving. While
	 * it is true, onRequestComplete routes the reply to progressSyncResponse.
	 */
	private static boolean isSyncCall = false;
	/**
	 * True only while the supported-type request is pending. onRequestFailure checks it to apply
	 * the fallback menu and still move on to the next screen.
	 */
	private static boolean isSupportedTypeCall = false;
	/**
	 * Preferred driver details from the login reply. During sign-up, forwordHomeScreen opens the
	 * preferred driver screen only when this object holds more than one key.
	 */
	private static JSONObject preferredDriverObj;

	/**
	 * This method process Login response & parse it.
	 * 
	 * @param jsonObj
	 * @param context
	 * @param screenName
	 * @param isPush
	 * @param mScreen
	 * @param bundle
	 */
	public void processLoginResponse(JSONObject jsonObj, Context context, String screenName, boolean isPush, String mScreen, Bundle bundle) {
		// Statuses "1" and "5" are success, and any reply counts as success when screenName is
		// "update". For other codes: "2" opens Facebook sign-up, "3" and "4" show the server
		// message, "-5" and "-6" show a non-cancelable update dialog, "6" may open activation, "7"
		// offers support, and anything else shows the message. Every failure branch except "6" and
		// "7" clears the saved password. Each branch dereferences dataObj directly, so the reply
		// must carry a "data" object.
		JSONObject dataObj = jsonObj.optJSONObject("data");
		if (jsonObj.optString("status").equalsIgnoreCase("1") || jsonObj.optString("status").equalsIgnoreCase("5") || "update".equalsIgnoreCase(screenName)) {
			// for vehicle sync
			AsterRideUtils.saveSyncVehicle(context, dataObj.optBoolean("vehicleSync"));
			AsterRideUtils.saveSyncContent(context, dataObj.optBoolean("contentSync"));
			// for showing instalert setup screen
			if (AsterRideUtils.IsInstaAlertFirstTimeSetup(context) && (!(dataObj.optString("email").equalsIgnoreCase(AsterRideUtils.getEmail(context))))) {
				// This compares against the email saved by the previous login, so it must run
				// before saveEmail below overwrites it. When a different account signs in, the
				// pending first-time InstaAlert setup is cleared rather than carried over.
				AsterRideUtils.saveInstaAlertFirstTimeSetup(context, false);
			}

			ALTLog.d("LoginResponse status", jsonObj.optString("status") + "...message = " + dataObj.optString("message"));
			AsterRideUtils.savePassengerId(context, dataObj.optString("passengerId"));
			AsterRideUtils.saveCustomerId(context, dataObj.optString("customerId"));
			AsterRideUtils.saveFirstName(context, dataObj.optString("firstName"));
			AsterRideUtils.saveLastName(context, dataObj.optString("lastName"));
			AsterRideUtils.saveEmail(context, dataObj.optString("email"));
			AsterRideUtils.savePassengerMobile(context, dataObj.optString("mobile"));
			AsterRideUtils.saveHomeAddress(context, dataObj.optString("address"));
			AsterRideUtils.saveEnvironmentType(context, dataObj.optString("environment"));
			AsterRideUtils.saveCardProviderType(context, "basecommerce");
			// The default card type is overwritten only when the key is present; otherwise the
			// previously saved value stays.
			if (dataObj.has("defaultCardType"))
				AsterRideUtils.saveDefaultCardType(context, dataObj.optString("defaultCardType"));
			try {
				String imageUrl = dataObj.optString("imageUrl");
				// An empty image URL stores the default profile drawable's resource id, as a
				// string, in place of a URL.
				if (!imageUrl.equalsIgnoreCase("")) {
					AsterRideUtils.savePassengerProfile(ALTCommonUtils.currentActivity, imageUrl);
				} else {
					AsterRideUtils.savePassengerProfile(ALTCommonUtils.currentActivity, String.valueOf(R.drawable.profile_default));
				}
				// Compared as a string, so both a JSON boolean true and the text "true" match.
				// When no preference exists, the three preferences are reset so the previous
				// account's choices do not remain.
				if (dataObj.optString("preferenceExist").equalsIgnoreCase("true")) {
					AsterRideUtils.savePreferedVehicleType(context, dataObj.optJSONObject("preference").optString("preferedVehicleType"));
					AsterRideUtils.saveAutoSharetatus(context, dataObj.optJSONObject("preference").optBoolean("autoShare"));
					AsterRideUtils.saveInstaAlertStatus(context, dataObj.optJSONObject("preference").optBoolean("safetyAlert"));
					ALTProgressDialog.dismissLoader();
				} else {
					AsterRideUtils.savePreferedVehicleType(context, "");
					AsterRideUtils.saveAutoSharetatus(context, false);
					AsterRideUtils.saveInstaAlertStatus(context, false);
				}

				if ("5".equalsIgnoreCase(jsonObj.optString("status"))) {
					if (dataObj.has("preferredDriverObj")) {
						preferredDriverObj = dataObj.optJSONObject("preferredDriverDetails");
					}
				} else {
					preferredDriverObj = null;
				}
				// After this line the field holds the reply's "preferredDriverDetails" object, or
				// null when that key is absent, whatever the status.
				preferredDriverObj = dataObj.optJSONObject("preferredDriverDetails");
				// These statics must be set before the supported-type request goes out, because
				// its asynchronous reply reaches forwordHomeScreen, which reads them.
				mScreenName = screenName;
				mBundle = bundle;
				showPush = isPush;
				mContext = context;
				// When "driverTip" is present, the tips screen opens and the supported-type
				// request is not sent from here. If "tips" is also missing, no screen opens at
				// all.
				if (dataObj.has("driverTip")) {
					String title = dataObj.optJSONObject("driverTip").optString("title");
					String message = dataObj.optJSONObject("driverTip").optString("message");

					JSONArray mTipsJsonArray = dataObj.optJSONObject("driverTip").optJSONArray("tips");
					String[] stringArray = null;
					// Copies the JSON array into a plain array. optString returns an empty string
					// for entries it cannot read.
					if (mTipsJsonArray != null) {
						int length = mTipsJsonArray.length();
						stringArray = new String[length];
						for (int i = 0; i < length; i++) {
							stringArray[i] = mTipsJsonArray.optString(i);
						}
					}
					if (stringArray != null) {
						String[] tipsArray = new String[stringArray.length];
						for (int i = 0; i < stringArray.length; i++) {
							// Each "&quot" in a tip is replaced by a comma; for example "Fast&quot
							// friendly" becomes "Fast, friendly".
							if (stringArray[i].contains("&quot")) {
								tipsArray[i] = stringArray[i].replace("&quot", ",");
							} else {
								tipsArray[i] = stringArray[i];
							}
						}
						AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.AddTipsScreen("Signup", title, message, tipsArray, false), 7);
					}
				} else {
					processGetSuportedTypeRequest();
				}

			} catch (Exception e) {
				e.printStackTrace();
				ALTLogFile.WriteToLog(context.getClass().getName(), ALTLogFile.TYPE_SEVERE, "Exception throws Login Response Success..." + e.getMessage());
			}
		} else if (jsonObj.optString("status").equalsIgnoreCase("2")) {
			// Hands the Facebook identity returned by the server to the Facebook sign-up screen,
			// together with the starting screen name.
			ALTLog.d("LoginResponse status", "2...message = " + dataObj.optString("message"));
			AsterRideUtils.savePassword(ALTCommonUtils.currentActivity, "");
			String firstName = dataObj.optString("firstName");
			String userId = dataObj.optString("userId");
			String lastName = dataObj.optString("lastName");
			String accessToken = dataObj.optString("accessToken");
			String email = dataObj.optString("email");
			AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.signUpFaceBook(screenName, firstName, lastName, userId, accessToken, email),
					1);
		} else if (jsonObj.optString("status").equalsIgnoreCase("3")) {
			ALTLog.d("LoginResponse status", "3...message = " + dataObj.optString("message"));
			AsterRideUtils.savePassword(ALTCommonUtils.currentActivity, "");
			AsterRideUtils.showMessageDialog(context, dataObj.optString("message"), "bradarix");
			FacebookCall.FaceBookLogout(context);
		} else if (jsonObj.optString("status").equalsIgnoreCase("4")) {
			// Clears the referral code field on both sign-up screens through their static view
			// references before showing the server message.
			HandleViewsUtils.TextView_SetText(SignUpActivity.mReferralCode, "");
			HandleViewsUtils.TextView_SetText(SignUpFacebookActivity.mReferralCode, "");
			ALTLog.d("LoginResponse status", "4...message = " + dataObj.optString("message"));
			AsterRideUtils.savePassword(ALTCommonUtils.currentActivity, "");
			AsterRideUtils.showMessageDialog(context, dataObj.optString("message"), "bradarix");
		} else if (jsonObj.optString("status").equalsIgnoreCase("-5")) {
			ALTLog.d("LoginResponse status", "-5...message = " + dataObj.optString("message"));
			AsterRideUtils.savePassword(ALTCommonUtils.currentActivity, "");
			JSONObject dataObjt = jsonObj.optJSONObject("data");
			// Differs from the "-6" branch only in the fourth constructor argument and in the
			// order of the logout and loader-dismiss calls. Because the dialog is not cancelable,
			// the user must act through its own controls.
			UpdateMessageDialog updateMessageDialog = new UpdateMessageDialog(context, dataObjt.optString("title"), dataObjt.optString("message"), true, jsonObj);
			updateMessageDialog.setCancelable(false);
			updateMessageDialog.show();
			FacebookCall.FaceBookLogout(context);
			ALTProgressDialog.dismissLoader();
		} else if (jsonObj.optString("status").equalsIgnoreCase("-6")) {
			ALTLog.d("LoginResponse status", "-6...message = " + dataObj.optString("message"));
			AsterRideUtils.savePassword(ALTCommonUtils.currentActivity, "");
			JSONObject dataObjt = jsonObj.optJSONObject("data");
			UpdateMessageDialog updateMessageDialog = new UpdateMessageDialog(context, dataObjt.optString("title"), dataObjt.optString("message"), false, jsonObj);
			updateMessageDialog.setCancelable(false);
			updateMessageDialog.show();
			ALTProgressDialog.dismissLoader();
			FacebookCall.FaceBookLogout(context);
		} else if (jsonObj.optString("status").equalsIgnoreCase("6")) {
			JSONObject dataObjs = jsonObj.optJSONObject("data");

			String mail = dataObjs.optString("passengerMail");
			String password = dataObjs.optString("passengerPassword");
			dataObjs.optString("activationCode");
			Boolean activateBoolean = dataObjs.optBoolean("showActivationPopUp");
			String message = dataObj.optString("activationScreenMessage");
			ALTProgressDialog.dismissLoader();
			// The activation screen opens only when the server asks for the activation popup;
			// otherwise a generic error dialog is shown.
			if (activateBoolean) {
				AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.activationCodeActivity("signin", mail, password, true, message),
						7);
			} else {
				AsterRideUtils.showMessageDialog(context, "Internal Error has occured", "bradarix");
			}
		} else if (jsonObj.optString("status").equalsIgnoreCase("7")) {
			// Offers a dialog whose action opens the support screen, prefilled with the email and
			// password from the reply.
			String mail = dataObj.optString("passengerEmail");
			String password = dataObj.optString("passengerPassword");

			AsterRideUtils.showMessageIntentDialog(context, dataObj.optString("message"), "bradarix",
					ScreenForwordUtils.supportActivity(mScreenName, mail, password), true, true);

		} else {
			// Any unrecognised status clears the password, logs the server message, shows it, and
			// logs out of Facebook.
			AsterRideUtils.savePassword(ALTCommonUtils.currentActivity, "");
			ALTLogFile.WriteToLog(context.getClass().getName(), ALTLogFile.TYPE_INFO, "LoginResponse...message = " + dataObj.optString("message"));
			AsterRideUtils.showMessageDialog(context, dataObj.optString("message"), "bradarix");
			FacebookCall.FaceBookLogout(context);
		}
	}

	/**
	 * This method is used to handle push notification.
	 * 
	 * @param bundle
	 * @return true, if handled else return false.
	 */
	public static boolean pushHandling(Bundle bundle) {
		// Missing bundle keys default to empty strings, and the page name is matched
		// case-insensitively. The method returns true for the eight page names handled below and
		// false for any other name, including an empty one, so the caller can choose a fallback
		// screen. For example, pageName "safetyAlert" with no "message" key forwards with the
		// message "Your ride is schedule".
		String mScreen = "", mBookingRefId = "", mdriverTips = "";
		if (bundle.containsKey(AsterRideConstant.pageName))
			mScreen = bundle.getString(AsterRideConstant.pageName);
		if (bundle.containsKey("bookingRefId"))
			mBookingRefId = bundle.getString("bookingRefId");
		if (bundle.containsKey("driverTips"))
			mdriverTips = bundle.getString("driverTips");

		if ("driverTips".equalsIgnoreCase(mScreen)) {
			// Only the driver-tips push forwards the "driverTips" string; the other home-screen
			// pushes pass an empty string in that position.
			AsterRideUtils.screenForword(
					(ALTCommonUtils.currentActivity),
					ScreenForwordUtils.homeScreenPushForword(mScreen, String.valueOf(1), "true", mBookingRefId, mdriverTips, bundle.containsKey("message") ? bundle.getString("message") : "", bundle.containsKey("title") ? bundle.getString("title") : ""),
					1);
		} else if ("InstaRIDEBOOKINGPUSH".equalsIgnoreCase(mScreen)) {
			AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.TrackDriver(mScreen, mBookingRefId, null), 7);
		} else if ("messageAlert".equalsIgnoreCase(mScreen)) {
			AsterRideUtils.screenForword(
					(ALTCommonUtils.currentActivity),
					ScreenForwordUtils.homeScreenPushForword(mScreen, String.valueOf(1), "true", mBookingRefId, "", bundle.containsKey("message") ? bundle.getString("message") : "", bundle.containsKey("title") ? bundle.getString("title") : ""),
					1);
		} else if ("safetyAlert".equalsIgnoreCase(mScreen)) {

			AsterRideUtils.screenForword(
					(ALTCommonUtils.currentActivity),
					ScreenForwordUtils.homeScreenPushForword(mScreen, String.valueOf(1), "true", mBookingRefId, "", bundle.containsKey("message") ? bundle.getString("message") : "Your ride is schedule", bundle.containsKey("title") ? bundle.getString("title")
							: ""),
					1);
		} else if ("AdvanceBooking".equalsIgnoreCase(mScreen)) {
			// AdvanceBooking and reachedSafetyAlert pass an empty message and forward only the
			// title.
			AsterRideUtils.screenForword(
					(ALTCommonUtils.currentActivity),
					ScreenForwordUtils.homeScreenPushForword(mScreen, String.valueOf(1), "true", mBookingRefId, "", "", bundle.containsKey("title") ? bundle.getString("title") : ""),
					1);
		} else if ("reachedSafetyAlert".equalsIgnoreCase(mScreen)) {
			AsterRideUtils.screenForword(
					(ALTCommonUtils.currentActivity),
					ScreenForwordUtils.homeScreenPushForword(mScreen, String.valueOf(1), "true", mBookingRefId, "", "", bundle.containsKey("title") ? bundle.getString("title") : ""),
					1);
		} else if ("safetyAlertStatus".equalsIgnoreCase(mScreen)) {
			// safetyAlertStatus and taxiBillingAlert open dedicated screens rather than the home
			// screen.
			AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.InstaAlertScreen(mScreen), 7);
		} else if ("taxiBillingAlert".equalsIgnoreCase(mScreen)) {
			AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.UpdateBillingForm(mScreen, mBookingRefId), 7);
		} else {
			if ("messageAlert".equalsIgnoreCase(mScreen)) {
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, bundle.containsKey("message") ? bundle.getString("message") : "", bundle.containsKey("title") ? bundle.getString("title")
						: "");
			}
			return false;
		}
		return true;
	}

	/**
	 * This method is used to call synchronization request to server.
	 * 
	 * @param passengerId
	 */
	public static void progressSync(String passengerId) {
		// Reads the stored versions, sends them with the two "sync needed" flags, and lets
		// onRequestComplete hand the reply to progressSyncResponse.
		Map<String, String> postParamsMap = new HashMap<String, String>();
		SyncDataHandler syncHandler = new SyncDataHandler(ALTCommonUtils.currentActivity);
		syncHandler.open();
		ArrayList<SyncData> syncList = syncHandler.getAllComments();
		// Both versions default to "0" when the sync table is empty or its first row is null. Only
		// the first row is ever read.
		String vehicleVersion = "0";
		String contentVersion = "0";
		if (syncList != null && syncList.size() > 0 && syncList.get(0) != null) {
			vehicleVersion = syncList.get(0).getVehicleVersion();
			contentVersion = syncList.get(0).getContentVersion();
		}
		// The table handle is closed before the request is sent; progressSyncResponse reopens it
		// to write the new versions.
		syncHandler.close();
		postParamsMap.put("passengerId", passengerId);
		postParamsMap.put("vehicleVersion", vehicleVersion);
		postParamsMap.put("contentVersion", contentVersion);
		// The flags are sent as the strings "true" or "false".
		postParamsMap.put("vehicleSync", String.valueOf(AsterRideUtils.isSyncVehicleNeeded(ALTCommonUtils.currentActivity)));
		postParamsMap.put("contentSync", String.valueOf(AsterRideUtils.isContentVehicleNeeded(ALTCommonUtils.currentActivity)));
		// The flags must be set before executeRequest so the reply is routed to the sync handler.
		// Because they are static and shared by every listener instance, starting another request
		// before this one answers changes where this reply goes.
		isSyncCall = true;
		isSupportedTypeCall = false;
		AsterRideUtils.executeRequest(AsterRideConstant.URL.SYNC_CALL.getURL(), postParamsMap, new CommonServerUtils());
	}

	/**
	 * This method is used to process synchronization response.
	 * 
	 * @param jsonObj
	 */
	private void progressSyncResponse(JSONObject jsonObj) {

		// Only a reply with status "1" and a "data" object is applied. Any other reply leaves the
		// tables, versions and sync flags unchanged.
		if (jsonObj != null) {
			if ("1".equalsIgnoreCase(jsonObj.optString("status"))) {
				if (jsonObj.optJSONObject("data") != null) {
					// A single cache instance is used to evict every image whose URL the server
					// resends, so the next display downloads it again rather than showing a cached
					// copy.
					ALTSWebImageCache mAltsWebImageCache = new ALTSWebImageCache(ALTCommonUtils.currentActivity);
					// For Vehicle
					JSONArray vehicleArray = jsonObj.optJSONObject("data").optJSONArray("vehicle");
					// A missing or empty vehicle array leaves the vehicle table, its version and
					// the vehicle sync flag untouched.
					if (vehicleArray != null && vehicleArray.length() > 0) {
						SyncDataHandler syncDataHand = new SyncDataHandler(ALTCommonUtils.currentActivity);
						syncDataHand.open();
						VehicleDataHandler vehicleDataHandler = new VehicleDataHandler(ALTCommonUtils.currentActivity);
						vehicleDataHandler.open();
						// The old rows are read before deleteAllVehicleData. The "local" lookups
						// below depend on this snapshot, because the table is already empty when
						// each new row is built.
						ArrayList<VehicleData> vehichePastArray = vehicleDataHandler.getAllComments();
						vehicleDataHandler.deleteAllVehicleData();
						for (int i = 0; i < vehicleArray.length(); i++) {
							String selectedImage = null, normalImage = null, tabImage = null, activeImage = null, maskImage = null;
							JSONObject vehicleObj = vehicleArray.optJSONObject(i);
							// "local" keeps the image name stored earlier for the same vehicle type
							if (vehicleObj.optString("selectedImage").equalsIgnoreCase("local")) {
								// If no old row has the same type, the image name stays null and
								// is stored as null.
								for (VehicleData vehicle : vehichePastArray) {
									if (vehicleObj.optString("type").equals(vehicle.getType())) {
										selectedImage = vehicle.getSelectionImageName();
										break;
									}
								}
							} else {
								// Any value other than "local" is taken as the new image name, and
								// its cached copy is evicted first.
								mAltsWebImageCache.remove(vehicleObj.optString("selectedImage"));
								selectedImage = vehicleObj.optString("selectedImage");
							}

							if (vehicleObj.optString("normalImage").equalsIgnoreCase("local")) {
								for (VehicleData vehicle : vehichePastArray) {
									if (vehicleObj.optString("type").equals(vehicle.getType())) {
										normalImage = vehicle.getNormalImageName();
										break;
									}
								}
							} else {
								mAltsWebImageCache.remove(vehicleObj.optString("normalImage"));
								normalImage = vehicleObj.optString("normalImage");
							}

							if (vehicleObj.optString("tabImage").equalsIgnoreCase("local")) {
								for (VehicleData vehicle : vehichePastArray) {
									if (vehicleObj.optString("type").equals(vehicle.getType())) {
										tabImage = vehicle.getTabImageName();
										break;
									}
								}
							} else {
								tabImage = vehicleObj.optString("tabImage");
							}

							if (vehicleObj.optString("activeImage").equalsIgnoreCase("local")) {
								for (VehicleData vehicle : vehichePastArray) {
									if (vehicleObj.optString("type").equals(vehicle.getType())) {
										activeImage = vehicle.getActiveImageName();
										break;
									}
								}
							} else {
								mAltsWebImageCache.remove(vehicleObj.optString("activeImage"));
								activeImage = vehicleObj.optString("activeImage");
							}

							if (vehicleObj.optString("maskImage").equalsIgnoreCase("local")) {
								for (VehicleData vehicle : vehichePastArray) {
									if (vehicleObj.optString("type").equals(vehicle.getType())) {
										maskImage = vehicle.getMaskImageName();
										break;
									}
								}
							} else {
								mAltsWebImageCache.remove(vehicleObj.optString("maskImage"));
								maskImage = vehicleObj.optString("maskImage");
							}

							vehicleDataHandler.addVehicle(vehicleObj.optString("type"), vehicleObj.optString("name"), tabImage, selectedImage, activeImage, normalImage, maskImage, vehicleObj.optString("capacity"), vehicleObj.optString("mode"), vehicleObj.optString("message"));
						}
						// Vehicles from the bundled asset files are appended after the server
						// list, through the same open handler, when the reply enables them.
						if (jsonObj.optJSONObject("data").optBoolean("showClove"))
							addVehicleFromFile(ALTCommonUtils.currentActivity, "clove_vehicle.json", vehicleDataHandler);
						if (jsonObj.optJSONObject("data").optBoolean("showLove"))
							addVehicleFromFile(ALTCommonUtils.currentActivity, "love_vehicle.json", vehicleDataHandler);
						vehicleDataHandler.close();
						// The vehicle version is written to row 1 and the sync flag cleared only
						// after every insert has been made. As a result, the next sync sends the
						// new version and no longer requests vehicles.
						syncDataHand.updateOneColumn(1, "1", "VEHICLE_VERSION", jsonObj.optJSONObject("data").optString("vehicleVersion"));
						syncDataHand.close();
						AsterRideUtils.saveSyncVehicle(ALTCommonUtils.currentActivity, false);
					}
					// For Content
					JSONArray contentArray = jsonObj.optJSONObject("data").optJSONArray("content");
					// When a content array is present, even an empty one, the content version is
					// updated and the content sync flag is cleared after the loop.
					if (contentArray != null) {
						for (int i = 0; i < contentArray.length(); i++) {
							JSONObject mContentObj = contentArray.optJSONObject(i);
							if (mContentObj != null) {
								// Each entry is routed to its slide table by screenName. Entries
								// with an unknown or missing screenName are skipped.
								if (AsterRideConstant.CONTENT_SYNC_VEHICLE_PREF.equalsIgnoreCase(mContentObj.optString("screenName"))) {
									VehiclePrefContentHandler mVehiclePrefContentHandler = new VehiclePrefContentHandler(ALTCommonUtils.currentActivity);
									if (mVehiclePrefContentHandler != null) {
										mVehiclePrefContentHandler.open();
										JSONArray mSlidesArray = mContentObj.optJSONArray("slides");
										// Existing slides are replaced only when the new list is
										// non-empty; an empty or missing list keeps the old
										// slides.
										if (mSlidesArray != null && mSlidesArray.length() > 0) {
											mVehiclePrefContentHandler.deleteAllAirportData();
											for (int j = 0; j < mSlidesArray.length(); j++) {
												JSONObject mSlide = mSlidesArray.optJSONObject(j);
												mAltsWebImageCache.remove(mSlide.optString("imageUrl"));
												mVehiclePrefContentHandler.addAirport(mSlide.optString("sequence"), mSlide.optString("imageUrl"), mSlide.optString("content"));
											}
										}
										mVehiclePrefContentHandler.close();
									}
								} else if (AsterRideConstant.CONTENT_SYNC_INSTA_ALERT.equalsIgnoreCase(mContentObj.optString("screenName"))) {
									InstaAlertContentHandler mInstaAlertContentHandler = new InstaAlertContentHandler(ALTCommonUtils.currentActivity);
									if (mInstaAlertContentHandler != null) {
										mInstaAlertContentHandler.open();
										JSONArray mSlidesArray = mContentObj.optJSONArray("slides");
										if (mSlidesArray != null && mSlidesArray.length() > 0) {
											mInstaAlertContentHandler.deleteAllAirportData();
											for (int j = 0; j < mSlidesArray.length(); j++) {
												JSONObject mSlide = mSlidesArray.optJSONObject(j);
												mAltsWebImageCache.remove(mSlide.optString("imageUrl"));
												mInstaAlertContentHandler.addAirport(mSlide.optString("sequence"), mSlide.optString("imageUrl"), mSlide.optString("content"));
											}
										}
										mInstaAlertContentHandler.close();
									}
								} else if (AsterRideConstant.CONTENT_SYNC_SEARCHING_FOR_DRIVER.equalsIgnoreCase(mContentObj.optString("screenName"))) {
									SearchingForDriverContentHandler mSearchingForDriverContentHandler = new SearchingForDriverContentHandler(ALTCommonUtils.currentActivity);
									if (mSearchingForDriverContentHandler != null) {
										mSearchingForDriverContentHandler.open();
										JSONArray mSlidesArray = mContentObj.optJSONArray("slides");
										if (mSlidesArray != null && mSlidesArray.length() > 0) {
											mSearchingForDriverContentHandler.deleteAllAirportData();
											for (int j = 0; j < mSlidesArray.length(); j++) {
												JSONObject mSlide = mSlidesArray.optJSONObject(j);
												mAltsWebImageCache.remove(mSlide.optString("imageUrl"));
												// Slides for the searching-for-driver screen also
												// store a "subContent" text, which the other two
												// slide tables do not have.
												mSearchingForDriverContentHandler.addAirport(mSlide.optString("sequence"), mSlide.optString("imageUrl"), mSlide.optString("content"), mSlide.optString("subContent"));
											}
										}
										mSearchingForDriverContentHandler.close();
									}
								}
							}
						}
						AsterRideUtils.saveSyncContent(ALTCommonUtils.currentActivity, false);
						SyncDataHandler syncDataHand = new SyncDataHandler(ALTCommonUtils.currentActivity);
						syncDataHand.open();
						syncDataHand.updateOneColumn(1, "1", "CONTENT_VERSION", jsonObj.optJSONObject("data").optString("contentVersion"));
						syncDataHand.close();
					}
				}
			}
		}
	}

	/**
	 * This method is used to read vehicles present in file & add it in table.
	 * 
	 * @param context
	 * @param fileName
	 * @param mVehicleDataHandler
	 */
	private void addVehicleFromFile(Context context, String fileName, VehicleDataHandler mVehicleDataHandler) {
		// If any argument is null, nothing is read or added.
		if (fileName != null && mVehicleDataHandler != null && context != null) {
			try {
				ALTLogFile.WriteToLog("Add Vehicle", ALTLogFile.TYPE_INFO, "Start to add " + fileName + " vehicles in table from JSON");
				String jsonString = ALTJSONParser.assetJSONFile(fileName, context);
				JSONObject jsonObj = ALTJSONParser.getJSONFromString(jsonString);
				if (jsonObj != null && jsonObj.has("data")) {
					JSONArray vehicleArray = jsonObj.optJSONObject("data").optJSONArray("vehicle");
					if (vehicleArray != null) {

						for (int i = 0; i < vehicleArray.length(); i++) {
							// The strict getters throw JSONException when a key is missing, which
							// stops the loop. Rows already added stay in the table, and the
							// exception is logged. Asset entries must use the key
							// "selectionImage".
							JSONObject vehicleObj = vehicleArray.getJSONObject(i);
							mVehicleDataHandler.addVehicle(vehicleObj.getString("type"), vehicleObj.getString("name"), vehicleObj.getString("tabImage"), vehicleObj.getString("selectionImage"), vehicleObj.getString("activeImage"), vehicleObj.getString("normalImage"), vehicleObj.getString("maskImage"),
									vehicleObj.getString("capacity"), vehicleObj.getString("mode"), vehicleObj.getString("message"));
						}
					}
				}
				// Also logged when the file has no "data" key and nothing was added.
				ALTLogFile.WriteToLog("Add Vehicle", ALTLogFile.TYPE_INFO, fileName + " Sucessfully added");
			} catch (IOException e) {
				ALTLog.d("Database : ADD VEHICLE TABLE : IOException", e.getMessage());
				ALTLogFile.WriteToLog("Add Vehicle", ALTLogFile.TYPE_SEVERE, "Exception throus from Add Database Vehicle... Exception = " + e.getMessage());
			} catch (JSONException e) {
				ALTLog.d("Database : ADD VEHICLE TABLE : JSON", e.getMessage());
				ALTLogFile.WriteToLog("Add Vehicle", ALTLogFile.TYPE_SEVERE, "Exception throus from Add Database Vehicle... Exception = " + e.getMessage());
			} catch (Exception e) {
				ALTLog.d("Database : ADD VEHICLE TABLE : JSON", e.getMessage());
				ALTLogFile.WriteToLog("Add Vehicle", ALTLogFile.TYPE_SEVERE, "Exception throus from Add Database Vehicle... Exception = " + e.getMessage());
			}
		}
	}

	/**
	 * This method is used to forward user to home screen.
	 */
	private void forwordHomeScreen() {
		// The login is marked saved only when processLoginResponse has already stored the screen
		// name, bundle and context.
		if (mScreenName != null && mBundle != null && mContext != null) {
			AsterRideUtils.saveLoginStatus(mContext, true);
		}
		// Saving internal First TIme Login Setup Flow
		if ("SignUpFacebook".equalsIgnoreCase(mScreenName) || "SignUp".equalsIgnoreCase(mScreenName)) {
			AsterRideUtils.saveInstaAlertFirstTimeSetup(mContext, true);
			// More than one key in the preferred driver object sends the new user to the preferred
			// driver screen. Otherwise first-time setup starts with the vehicle preference screen.
			if (preferredDriverObj != null && preferredDriverObj.length() > 1) {
				AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.addPreferredDriverActivity("firstTimeSetup", preferredDriverObj, true),
						7);
			} else {
				AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.VehiclePrefScreen("firstTimeSetup"), 7);
			}
		} else {
			if (showPush) {
				// The push screen is tried first. Only when pushHandling recognises no page name
				// does the flow fall back to first-time InstaAlert setup or the home screen.
				if (!pushHandling(mBundle)) {
					if (AsterRideUtils.IsInstaAlertFirstTimeSetup(mContext)) {
						// The flag is cleared before forwarding, so the first-time InstaAlert
						// screen is shown once per setup.
						AsterRideUtils.saveInstaAlertFirstTimeSetup(mContext, false);
						AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.InstaAlertScreen("firstTimeSetup"), 7);
					} else
						AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.homeScreenForword("login", AsterRideConstant.FRAGMENT_MENU_HOME), 1);
				}
			} else {
				if (AsterRideUtils.IsInstaAlertFirstTimeSetup(mContext)) {
					AsterRideUtils.saveInstaAlertFirstTimeSetup(mContext, false);
					AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.InstaAlertScreen("firstTimeSetup"), 7);
				} else
					AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.homeScreenForword("login", AsterRideConstant.FRAGMENT_MENU_HOME), 1);
			}
		}
	}

	/**
	 * This method is used to call request to server to find suported booking menu.
	 * 
	 */
	public static void processGetSuportedTypeRequest() {
		// Sends the passenger id and current position to the server so the reply can decide which
		// booking menu to allow. onRequestComplete or onRequestFailure then continues the login
		// flow.
		ALTLocationClient mLocationClient = ALTLocationClient.getInstance(ALTCommonUtils.currentActivity);
		if (mLocationClient != null) {
			mLocationClient.getAddress(ALTCommonUtils.currentActivity, true);
			// Without a known current location, nothing is sent and no message is shown, so
			// forwordHomeScreen is not reached through this path.
			if (CurrentLocationDetails.getCurrentLocation() != null) {
				if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
					Map<String, String> postParamMap = new HashMap<String, String>();
					ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
					postParamMap.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
					// The position is sent as "latitude,longitude", for example "40.5,-74.25".
					postParamMap.put("cLatLng", CurrentLocationDetails.getCurrentLocation().getLatitude() + "," + CurrentLocationDetails.getCurrentLocation().getLongitude());
					// The address and zip code are added only when they are known and non-empty.
					if (CurrentLocationDetails.getCurrentAddress() != null && !"".equals(CurrentLocationDetails.getCurrentAddress())) {
						postParamMap.put("from", CurrentLocationDetails.getCurrentAddress());
					}
					if (CurrentLocationDetails.getCurrentZipCode() != null && !"".equals(CurrentLocationDetails.getCurrentZipCode())) {
						postParamMap.put("fromZipcode", CurrentLocationDetails.getCurrentZipCode());
					}
					ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
					// Marks the pending request as the supported-type call so both the reply and a
					// failure are routed to the booking-menu handling.
					isSyncCall = false;
					isSupportedTypeCall = true;
					AsterRideUtils.executeRequest(AsterRideConstant.URL.GET_SUPPORTED_TYPE.getURL(), postParamMap, new CommonServerUtils());
				} else {
					// Without network access, a network error dialog is shown and the login flow
					// stops here.
					AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_ERR_MSG, "bradarix");
				}
			}
		}
	}

	/**
	 * This method is used to process response of supported booking menu.
	 * 
	 * @param jsonObj
	 */
	private void processgetSupportedTypeResponse(JSONObject jsonObj) {
		// Status "1" saves menu 0, and any other status saves menu 1, the same value used on
		// request failure. The home screen logic then runs with the stored login state.
		if (jsonObj != null) {
			if (jsonObj.optString("status").equalsIgnoreCase("1")) {
				AsterRideUtils.saveAllowedBookingMenu(mContext, 0);
			} else if (jsonObj.optString("status").equalsIgnoreCase("2")) {
				AsterRideUtils.saveAllowedBookingMenu(mContext, 1);
			} else {
				AsterRideUtils.saveAllowedBookingMenu(mContext, 1);
			}
			forwordHomeScreen();
		}
	}

	@Override
	public void onRequestComplete(String result, boolean googleRequest) {
		// A reply that cannot be parsed reaches neither handler, but the loader is still dismissed
		// and both flags are reset. Any parsed reply without the sync flag goes to the
		// supported-type handler.
		JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
		if (jsonObj != null) {
			if (isSyncCall == true) {
				progressSyncResponse(jsonObj);
			} else {
				processgetSupportedTypeResponse(jsonObj);
			}
		}
		// The flags are reset after handling, so a later reply is routed only by the next
		// request's own flag settings.
		ALTProgressDialog.dismissLoader();
		isSyncCall = false;
		isSupportedTypeCall = false;
	}

	@Override
	public void onRequestFailure(String exception) {
		// Only a failed supported-type request falls back to menu 1 and still moves on to the next
		// screen. A failed sync just resets the flags, leaving the tables and stored versions
		// unchanged for the next attempt.
		if (isSupportedTypeCall == true) {
			AsterRideUtils.saveAllowedBookingMenu(mContext, 1);
			forwordHomeScreen();
		}
		isSyncCall = false;
		isSupportedTypeCall = false;
	}

}

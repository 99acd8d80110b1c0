/*
 * Keeps the passenger app's per-install state and gives its screens a set of shared helpers. Most
 * members are paired save/get wrappers that store one value each under an ALTConstants key in the
 * preference file named by AsterRideConstant.getPrefName. Every save does nothing when the context
 * is null, and every get returns a fixed default in that case. The request helpers set the user
 * agent, fill ALTConstants.baseUrl on first use and then hand a request object to a queueing task
 * class, so results arrive through listeners. The rest build and show dialogs, start background
 * tasks, adjust windows and views, and format values for display; several of them use the shared
 * ALTCommonUtils.currentActivity instead of the context they are given.
 */
package com.bradarix.passenger.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequest;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTDataRequestTask;
import com.draronor.altlib.ALTDeviceUtils;
import com.draronor.altlib.ALTLog;
import com.google.android.gms.maps.model.LatLng;
import com.bradarix.passenger.ApplyDialog;
import com.bradarix.passenger.BookingSpecialInfoAlertDialog;
import com.bradarix.passenger.CancelBookingDialog;
import com.bradarix.passenger.HomeFragmentActivity;
import com.bradarix.passenger.LogoutDialog;
import com.bradarix.passenger.MessageDialog;
import com.bradarix.passenger.MobileContactsDialog;
import com.bradarix.passenger.R;
import com.bradarix.passenger.SignUpDialog;
import com.bradarix.passenger.TermsAndConditionsDialog;
import com.bradarix.passenger.TwoButtonMessageDialog;
import com.bradarix.passenger.imagesapi.ImageDownloaderTask;
import com.bradarix.passenger.phonecontacts.AssignPhoneContactsTask;
import com.bradarix.passenger.phonecontacts.PhoneContactsListioner;
import com.bradarix.passenger.placesapi.AutoCompleteListener;
import com.bradarix.passenger.placesapi.AutoCompleteTask;
import com.bradarix.passenger.trackride.DriverDataRequest;
import com.bradarix.passenger.trackride.DriverDataRequestListener;
import com.bradarix.passenger.trackride.DriverDataRequestTask;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * All members are static, so the class is never instantiated; the one mutable field is the shared
 * autocompleteTask slot, which any caller can read or replace.
 */
public class AsterRideUtils {

    /**
     * Holds the last autocomplete task seen by executeAutoCompleteRequest, which cancels it while
     * it is still pending or running; this class never assigns it, so it stays null unless set
     * from outside.
     */
    public static AutoCompleteTask autocompleteTask = null;
    /**
     * These three constants are used only by getPreferences to build one key=value line per entry
     * and to print null values.
     */
    private static final String EQUALS = "=";
    private static final String NULL = "Null";
    private static final String LINE_BREAK = "\n";
    /**
     * Stored as a boolean; getLoginStatus reads the same key back.
     */
    public static void saveLoginStatus(Context mContext, boolean longinVal) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceBoolean(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_LOGIN_STATUS, longinVal);
        }
    }

    public static boolean getLoginStatus(Context mContext) {

        // Returns false for a null context, so callers cannot tell a missing context from a
        // logged-out state.
        return (mContext != null) ? ALTCommonUtils.getPreferenceBoolean(mContext, AsterRideConstant.getPrefName(mContext),
                ALTConstants.PREF_LOGIN_STATUS) : false;
    }

    public static void saveCustomerId(Context mContext, String customerId) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceString(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREf_CUSTOMER_ID, customerId);
        }
    }

    /**
     * Returns null, not an empty string, for a null context; callers that call equals on the
     * result need their own null check.
     */
    public static String getCustomerId(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceString(mContext,
                AsterRideConstant.getPrefName(mContext), ALTConstants.PREf_CUSTOMER_ID) : null;
    }
    /**
     * Read side of saveSyncVehicle, using the same PREF_VEHICLE_SYNC key; false when no context is
     * given.
     */
    public static boolean isSyncVehicleNeeded(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceBoolean(mContext, AsterRideConstant.getPrefName(mContext),
                ALTConstants.PREF_VEHICLE_SYNC) : false;
    }

    public static void saveSyncVehicle(Context mContext, boolean isJoin) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceBoolean(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_VEHICLE_SYNC, isJoin);
        }
    }
    /**
     * Shares the PREF_CONTENT_SYNC key with saveSyncContent even though the two method names
     * differ in wording.
     */
    public static boolean isContentVehicleNeeded(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceBoolean(mContext, AsterRideConstant.getPrefName(mContext),
                ALTConstants.PREF_CONTENT_SYNC) : false;
    }

    /**
     * Write side of isContentVehicleNeeded; a null context skips the write silently.
     */
    public static void saveSyncContent(Context mContext, boolean contentView) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceBoolean(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_CONTENT_SYNC, contentView);
        }
    }

    public static void saveEmail(Context mContext, String emailVal) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceString(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_PASSENGER_EMAIL, emailVal);
        }
    }

    /**
     * Unlike getCustomerId, falls back to an empty string for a null context.
     */
    public static String getEmail(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceString(mContext, AsterRideConstant.getPrefName(mContext),
                ALTConstants.PREF_PASSENGER_EMAIL) : "";
    }

    /**
     * The password is kept only while the passenger has asked to remember it.
     */
    public static void savePassword(Context mContext, String password) {
        // The remember flag is read at save time, so saveRemPassword(ctx, true) must already have
        // run; for example, calling savePassword first writes null under the password key, and
        // turning the flag on afterwards does not restore the value.
        if (mContext != null) {
            ALTCommonUtils.setPreferenceString(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_PASSENGER_PASSWORD, getsaveRemPassword(mContext) ? password : null);
        }
    }

    /**
     * The empty-string default applies only to a null context; otherwise whatever the preference
     * layer gives for the key comes back, including after savePassword has written null.
     */
    public static String getPassword(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceString(mContext, AsterRideConstant.getPrefName(mContext),
                ALTConstants.PREF_PASSENGER_PASSWORD) : "";
    }

    /**
     * The ride id and passenger email of the last accepted ride live under two keys and are
     * written by two separate calls, so they can disagree if only one is updated.
     */
    public static void saveLastAcceptedRideId(Context mContext, String bookingRefId) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceString(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_LAST_ACCEPTED_RIDE_ID, bookingRefId);
        }
    }

    public static String getLastAcceptedRideId(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceString(mContext, AsterRideConstant.getPrefName(mContext),
                ALTConstants.PREF_LAST_ACCEPTED_RIDE_ID) : "";
    }

    public static void saveLastAcceptedRidePassengerEmail(Context mContext, String passsengerEmail) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceString(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_LAST_ACCEPTED_RIDE_PASSENGER_EMAIL, passsengerEmail);
        }
    }

    public static String getLastAcceptedRidePassengerEmail(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceString(mContext,
                AsterRideConstant.getPrefName(mContext),
                ALTConstants.PREF_LAST_ACCEPTED_RIDE_PASSENGER_EMAIL) : "";
    }

    /**
     * Advance bookings use their own pair of keys, so storing one does not overwrite the
     * immediate-ride id and email kept above.
     */
    public static void saveLastAdvanceBookingAcceptedRideId(Context mContext, String bookingRefId) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceString(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_LAST_ADVANCE_BOOKING_ACCEPTED_RIDE_ID, bookingRefId);
        }
    }

    /**
     * Empty-string default for a null context, matching the other last-accepted-ride getters.
     */
    public static String getLastAdvanceBookingAcceptedRideId(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceString(mContext,
                AsterRideConstant.getPrefName(mContext),
                ALTConstants.PREF_LAST_ADVANCE_BOOKING_ACCEPTED_RIDE_ID) : "";
    }

    public static void saveLastAdvanceBookingAcceptedRidePassengerEmail(Context mContext, String passsengerEmail) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceString(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_LAST_ADVANCE_BOOKING_ACCEPTED_RIDE_PASSENGER_EMAIL, passsengerEmail);
        }
    }

    public static String getLastAdvanceBookingAcceptedRidePassengerEmail(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceString(mContext,
                AsterRideConstant.getPrefName(mContext),
                ALTConstants.PREF_LAST_ADVANCE_BOOKING_ACCEPTED_RIDE_PASSENGER_EMAIL) : "";
    }

    public static void saveFirstName(Context mContext, String firstName) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceString(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_FIRST_NAME, firstName);
        }
    }

    /**
     * The name, id, mobile and profile getters all fall back to null, not an empty string, for a
     * null context.
     */
    public static String getFirstName(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceString(mContext,
                AsterRideConstant.getPrefName(mContext), ALTConstants.PREF_FIRST_NAME) : null;
    }

    public static void saveLastName(Context mContext, String lastName) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceString(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_LAST_NAME, lastName);
        }
    }

    public static String getLastName(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceString(mContext,
                AsterRideConstant.getPrefName(mContext), ALTConstants.PREF_LAST_NAME) : null;
    }

    public static void savePassengerId(Context mContext, String PassengerId) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceString(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_PASSENGER_ID, PassengerId);
        }
    }

    public static String getPassengerId(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceString(mContext,
                AsterRideConstant.getPrefName(mContext), ALTConstants.PREF_PASSENGER_ID) : null;
    }

    public static void savePassengerMobile(Context mContext, String mobile) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceString(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_PASSENGER_MOBILE, mobile);
        }
    }

    public static String getPassengerMobile(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceString(mContext,
                AsterRideConstant.getPrefName(mContext), ALTConstants.PREF_PASSENGER_MOBILE) : null;
    }

    public static void savePassengerProfile(Context mContext, String profile) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceString(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_PASSENGER_PROFILE, profile);
        }
    }

    public static String getPassengerProfile(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceString(mContext,
                AsterRideConstant.getPrefName(mContext), ALTConstants.PREF_PASSENGER_PROFILE) : null;
    }

    /**
     * Also written by getDeviceUniqueId the first time it derives an id, so later calls reuse the
     * stored value instead of deriving it again.
     */
    public static void saveUniqueId(Context mContext, String uniqueId) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceString(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_DEVICE_UNIQUE_ID, uniqueId);
        }
    }

    public static String getUniqueId(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceString(mContext,
                AsterRideConstant.getPrefName(mContext), ALTConstants.PREF_DEVICE_UNIQUE_ID) : null;
    }

    public static void saveLegalUrl(Context mContext, boolean legalUrl) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceBoolean(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_LEGAL_URL, legalUrl);
        }
    }

    public static String getLegalUrl(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceString(mContext, AsterRideConstant.getPrefName(mContext),
                ALTConstants.PREF_LEGAL_URL) : null;
    }

    public static void saveLegalAccept(Context mContext, boolean isLegal) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceBoolean(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_IS_LEGAL_ACCEPT, isLegal);
        }
    }

    /**
     * False for a null context, so a missing context reads the same as terms not yet accepted.
     */
    public static boolean isLegalAccept(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceBoolean(mContext,
                AsterRideConstant.getPrefName(mContext), ALTConstants.PREF_IS_LEGAL_ACCEPT) : false;
    }

    public static void saveShowVehicleInfo(Context mContext, boolean showVehicleInfo) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceBoolean(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_VEHICLE_INFO_VIEW, showVehicleInfo);
        }
    }

    public static boolean showVehicleInfo(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceBoolean(mContext,
                AsterRideConstant.getPrefName(mContext), ALTConstants.PREF_VEHICLE_INFO_VIEW) : false;
    }

    /**
     * Stores whatever string the caller passes; no format or emptiness check happens here.
     */
    public static void saveGoogleApiKey(Context mContext, String googleApiKey) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceString(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_GOOGLE_API_KEY, googleApiKey);
        }
    }

    public static String getGoogleApiKey(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceString(mContext,
                AsterRideConstant.getPrefName(mContext), ALTConstants.PREF_GOOGLE_API_KEY) : null;
    }

    public static void saveEnvironmentType(Context mContext, String brainTreeType) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceString(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_ENVIRONMENT_TYPE, brainTreeType);
        }
    }

    public static String getEnvironmentType(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceString(mContext,
                AsterRideConstant.getPrefName(mContext), ALTConstants.PREF_ENVIRONMENT_TYPE) : null;
    }

    public static void saveCardProviderType(Context mContext, String cardProviderType) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceString(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_CARD_PROVIDER_TYPE, cardProviderType);
        }
    }

    public static String getCardProviderType(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceString(mContext,
                AsterRideConstant.getPrefName(mContext), ALTConstants.PREF_CARD_PROVIDER_TYPE) : null;
    }

    public static void savePreferedVehicleType(Context mContext, String vehicleType) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceString(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_PASSENGER_PREFERED_VEHICLETYPE, vehicleType);
        }
    }

    /**
     * Empty-string default for a null context, unlike the neighbouring address and id getters that
     * return null.
     */
    public static String getPreferedVehicleType(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceString(mContext,
                AsterRideConstant.getPrefName(mContext), ALTConstants.PREF_PASSENGER_PREFERED_VEHICLETYPE) : "";
    }

    public static void saveAddress(Context mContext, String Address) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceString(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_PASSENGER_ADDRESS, Address);
        }
    }

    public static String getAddress(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceString(mContext,
                AsterRideConstant.getPrefName(mContext), ALTConstants.PREF_PASSENGER_ADDRESS) : null;
    }

    public static void saveGoogleId(Context mContext, String GoogleId) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceString(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_PASSENGER_GOOGLEID, GoogleId);
        }
    }

    public static String getGoogleId(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceString(mContext,
                AsterRideConstant.getPrefName(mContext), ALTConstants.PREF_PASSENGER_GOOGLEID) : null;
    }

    public static void saveFacebookId(Context mContext, String FacebookId) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceString(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_PASSENGER_FACEBOOKID, FacebookId);
        }
    }

    public static String getFaceBookId(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceString(mContext,
                AsterRideConstant.getPrefName(mContext), ALTConstants.PREF_PASSENGER_FACEBOOKID) : null;
    }

    public static void saveSocialLogin(Context mContext, String socialLogin) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceString(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_SOCIAL_LOGIN, socialLogin);
        }
    }

    public static String getSocialLogin(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceString(mContext,
                AsterRideConstant.getPrefName(mContext), ALTConstants.PREF_SOCIAL_LOGIN) : null;
    }

    /**
     * Kept as an int; getAllowedBookingMenu returns 0 for a null context, and what each number
     * selects is decided by the callers.
     */
    public static void saveAllowedBookingMenu(Context mContext, int type) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceInt(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_ALLOW_BOOKING_MENU_OPTION, type);
        }
    }

    public static int getAllowedBookingMenu(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceInt(mContext,
                AsterRideConstant.getPrefName(mContext), ALTConstants.PREF_ALLOW_BOOKING_MENU_OPTION) : 0;
    }

    public static void savePreferedVehicleStatus(Context mContext, boolean isPreferedVehicleEnable) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceBoolean(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_IS_VEHICLE_SELECTION_ENABLE, isPreferedVehicleEnable);
        }
    }

    /**
     * The only getter here whose null-context default is true, so vehicle selection counts as
     * enabled when no context is available.
     */
    public static boolean IsPreferedVehicleEnable(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceBoolean(mContext,
                AsterRideConstant.getPrefName(mContext), ALTConstants.PREF_IS_VEHICLE_SELECTION_ENABLE) : true;
    }

    public static void saveAutoSharetatus(Context mContext, boolean AutoSharestatus) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceBoolean(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_PASSENGER_AUTOSHARESTATUS, AutoSharestatus);
        }
    }

    /**
     * Read side of saveAutoSharetatus under PREF_PASSENGER_AUTOSHARESTATUS; false when no context
     * is given.
     */
    public static boolean getAutoSharestatus(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceBoolean(mContext,
                AsterRideConstant.getPrefName(mContext), ALTConstants.PREF_PASSENGER_AUTOSHARESTATUS) : false;
    }

    public static void saveInstaAlertFirstTimeSetup(Context mContext, boolean isInstaALertFts) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceBoolean(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_INSTA_ALERT_FIRST_TIME_SETUP, isInstaALertFts);
        }
    }

    /**
     * Read side of saveInstaAlertFirstTimeSetup; false for a null context, which callers see the
     * same as setup not done.
     */
    public static boolean IsInstaAlertFirstTimeSetup(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceBoolean(mContext,
                AsterRideConstant.getPrefName(mContext), ALTConstants.PREF_INSTA_ALERT_FIRST_TIME_SETUP) : false;
    }

    /**
     * Must be set before savePassword runs, because savePassword reads this flag to choose between
     * the password and null.
     */
    public static void saveRemPassword(Context mContext, boolean remPassword) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceBoolean(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_REMEMBER_PASSWORD, remPassword);
        }
    }

    public static boolean getsaveRemPassword(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceBoolean(mContext,
                AsterRideConstant.getPrefName(mContext), ALTConstants.PREF_REMEMBER_PASSWORD) : false;
    }

    public static void saveDefaultCardType(Context mContext, String pickUpDestPref) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceString(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_DEAFULT_CARD_TYPE, pickUpDestPref);
        }
    }

    /**
     * Empty-string default for a null context, so the result can be compared without a null check
     * in that case.
     */
    public static String getDefaultCardType(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceString(mContext,
                AsterRideConstant.getPrefName(mContext), ALTConstants.PREF_DEAFULT_CARD_TYPE) : "";
    }

    public static void saveHomeAddress(Context mContext, String homeAddress) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceString(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_HOME_ADDRESS, homeAddress);
        }
    }

    public static String  getHomeAddress(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceString(mContext,
                AsterRideConstant.getPrefName(mContext), ALTConstants.PREF_HOME_ADDRESS) : null;
    }

    /**
     * saveRideStatusShown and isRideStatusShown share one boolean flag; the getter gives false
     * when no context is given.
     */
    public static void saveRideStatusShown(Context mContext, boolean isRideShown) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceBoolean(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_IS_RIDE_STATUS_SHOWN, isRideShown);
        }
    }

    public static boolean isRideStatusShown(Context mContext) {
        return (mContext != null) ? ALTCommonUtils.getPreferenceBoolean(mContext,
                AsterRideConstant.getPrefName(mContext), ALTConstants.PREF_IS_RIDE_STATUS_SHOWN) : false;
    }

    public static void saveInstaAlertStatus(Context mContext, boolean isAsterAlert) {
        if (mContext != null) {
            ALTCommonUtils.setPreferenceBoolean(mContext, AsterRideConstant.getPrefName(mContext),
                    ALTConstants.PREF_IS_INSTA_ALERT, isAsterAlert);
        }
    }

    public static boolean getInstaAlertStatus(Context mContext) {
        return mContext != null ? ALTCommonUtils.getPreferenceBoolean(mContext,
                AsterRideConstant.getPrefName(mContext), ALTConstants.PREF_IS_INSTA_ALERT) : false;
    }

    /**
     * Builds a text dump of every entry in the preference file, opened directly through
     * SharedPreferences by the same name the helpers above pass, in private mode.
     */
    public static String getPreferences(Context mContext) {
        String allPreferences;
        StringBuffer buffer = new StringBuffer();
        SharedPreferences preferences = mContext.getSharedPreferences(
                AsterRideConstant.getPrefName(mContext), Context.MODE_PRIVATE);

        // Lines follow the map's iteration order, so entries come out in no fixed order from one
        // call to the next.
        Map<String, ?> pref = preferences.getAll();

        if (pref != null) {
            Set<String> set = pref.keySet();

            if (set != null) {
                // Each kept entry becomes one line ending in a newline; for example a login flag
                // set to true gives its key, an equals sign, true and a line break, and a null
                // value is printed as the word Null.
                for (String key : set) {
                    // The stored password is never included in the dump
                    if (!key.equals(ALTConstants.PREF_PASSENGER_PASSWORD)) {
                         buffer.append(key);
                        buffer.append(EQUALS);
                        buffer.append((pref.get(key) == null) ? NULL
                                : pref.get(key).toString());
                        buffer.append(LINE_BREAK);
                    }
                }
                // An empty preference file also reaches this branch and yields an empty string,
                // not the "No preferences found" text, because the key set is empty rather than
                // null.
                allPreferences = buffer.toString();
            } else {
                allPreferences = "No preferences found";
            }
        } else {
            allPreferences = "No preferences found";
        }
        return allPreferences;
    }
    /**
     * Attaches a watcher that inserts dashes while the user types, grouping the digits as three,
     * three and the rest.
     */
    public static void validateMobile(final EditText editText) {
        if (editText != null) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (editText != null) {

                        String str = editText.getText().toString();
                        int len = editText.getText().length();
                        // No dash is added while the text already ends with one, so deleting back
                        // to a dash does not add a second.
                        if (!str.endsWith("-")) {
                            // Lengths 4 and 8 are the first character past each three-digit group:
                            // typing 1234 becomes 123-4, and continuing to 123-4567 becomes
                            // 123-456-7, since the dash goes before the last character rather than
                            // after it.
                            if (len == 4 || len == 8) {
                                // Replacing the text fires afterTextChanged again, but the new
                                // length is 5 or 9, so the length check stops any further
                                // insertion.
                                HandleViewsUtils.EditText_SetText(editText, new StringBuilder(str).insert(
                                        str.length() - 1, "-").toString());
                                // Puts the cursor back at the end after the text is replaced, so
                                // typing continues after the new dash.
                                editText.setSelection(editText.getText().length());
                            }
                        }

                    }
                }
            });
        }
    }

    /**
     * Adds appVersion into the caller's own map, so a map reused for a later request already
     * carries that entry; a null map skips this and is passed on as null.
     */
    public static void executeRequest(String url,
                                      Map<String, String> postParams, ALTDataRequestListener listner) {
        // The user agent is set on every call before the request object is built.
        ALTDeviceUtils.setUserAgent();

        // baseUrl is filled only while it is still null; once any value is set, later calls keep
        // it even if getDomain would now return something else.
        if (ALTConstants.baseUrl == null) {
            ALTConstants.baseUrl = AsterRideConstant.getDomain();
        }

        if (postParams != null) {
            postParams.put("appVersion", AsterRideConstant.APP_VERSION);
        }

        ALTDataRequest dataRequest = new ALTDataRequest(url, postParams,
                listner);
        // The request is only queued here; the response reaches the listener and never comes back
        // as a return value.
        ALTDataRequestTask.addRequest(dataRequest);
    }

    /**
     * Variant without a parameter map; the boolean goes straight to ALTDataRequest and no
     * appVersion entry is added.
     */
    public static void executeRequest(String url, boolean isBaseCommerece, ALTDataRequestListener listner) {
        if (ALTConstants.baseUrl == null) {
            ALTConstants.baseUrl = AsterRideConstant.getDomain();
        }
        ALTDeviceUtils.setUserAgent();
        ALTDataRequest dataRequest = new ALTDataRequest(url,
                isBaseCommerece, listner);
        ALTDataRequestTask.addRequest(dataRequest);
    }

    /**
     * Same steps as the first executeRequest, but builds a DriverDataRequest and queues it on
     * DriverDataRequestTask, so driver tracking calls use their own queue and listener type.
     */
    public static void executeDriverDataRequest(String url,
                                      Map<String, String> postParams, DriverDataRequestListener listner) {
        ALTDeviceUtils.setUserAgent();

        if (ALTConstants.baseUrl == null) {
            ALTConstants.baseUrl = AsterRideConstant.getDomain();
        }

        if (postParams != null) {
            postParams.put("appVersion", AsterRideConstant.APP_VERSION);
        }

        DriverDataRequest dataRequest = new DriverDataRequest(url, postParams,
                listner);
        DriverDataRequestTask.addRequest(dataRequest);
    }

    /**
     * Unlike the first overload, this one adds no appVersion entry before passing the map and the
     * boolean flag on.
     */
    public static void executeRequest(String url,
                                      Map<String, String> postParams, ALTDataRequestListener listner,boolean isBraintree) {
        if (ALTConstants.baseUrl == null) {
            ALTConstants.baseUrl = AsterRideConstant.getDomain();
        }
        ALTDeviceUtils.setUserAgent();
        ALTDataRequest dataRequest = new ALTDataRequest(url, postParams,isBraintree,
                listner);
        ALTDataRequestTask.addRequest(dataRequest);
    }

    /**
     * Sends a raw string body rather than a map, always with the boolean constructor argument set
     * to true.
     */
    public static void executeALTGARequest(String url, String postParams, ALTDataRequestListener listner) {
        if (ALTConstants.baseUrl == null) {
            ALTConstants.baseUrl = AsterRideConstant.getDomain();
        }
        ALTDeviceUtils.setUserAgent();
        ALTDataRequest dataRequest = new ALTDataRequest(url, postParams, true,
                listner);
        ALTDataRequestTask.addRequest(dataRequest);
    }

    /**
     * A task still waiting or running is cancelled with interruption before the new query is
     * queued, so results for older input are not delivered alongside the new ones.
     */
    public static void executeAutoCompleteRequest(AutoCompleteListener listener,
                                                  String params) {
        ALTDeviceUtils.setUserAgent();
        if (autocompleteTask != null) {
            if (autocompleteTask.getStatus() == AsyncTask.Status.PENDING || autocompleteTask.getStatus() == AsyncTask.Status.RUNNING) {
                autocompleteTask.cancel(true);
            }
        }
        // The task created for this query is not stored in autocompleteTask here.
        AutoCompleteTask.addRequest(params, listener);
    }
    public static void executeReverseLocationRequest(TextView mLocTittle, LatLng params, String flag) {
        ALTDeviceUtils.setUserAgent();
        // From API 11 a plain execute runs AsyncTasks one after another on a single thread, so
        // executeOnExecutor with the thread pool lets geocoding run beside other tasks; older
        // releases already ran execute in parallel.
        if

                (Build.VERSION.SDK_INT >= 11)
        {

            // The task is built on the shared currentActivity, not on a context passed in, so an
            // activity must have been recorded there; the text view and flag go to the task for it
            // to update.
            new ReverseGeocodingTask(ALTCommonUtils.currentActivity, mLocTittle, flag).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
        else {
            new ReverseGeocodingTask(ALTCommonUtils.currentActivity, mLocTittle, flag).execute(params);
        }
    }
    /**
     * Loads phone contacts in the background for the given field, using the same API 11 split as
     * the geocoding helper; the empty string is the only execute argument.
     */
    public static void executeAssignPhoneContactRequest(AutoCompleteTextView mMobileNovalue,PhoneContactsListioner mphoneListioner) {
        ALTDeviceUtils.setUserAgent();
        if (Build.VERSION.SDK_INT >= 11) {

            new AssignPhoneContactsTask(ALTCommonUtils.currentActivity, mMobileNovalue,mphoneListioner).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            new AssignPhoneContactsTask(ALTCommonUtils.currentActivity, mMobileNovalue,mphoneListioner).execute("");
        }
    }
    /**
     * While FLAG_KEEP_SCREEN_ON is set the display stays on as long as this window is visible;
     * clearing it restores the normal timeout. Any exception, such as from a null activity, is
     * logged and ignored.
     */
    public static void keepScreenOn(boolean isKeepScreenOn, Activity mContext) {
        try {

            if (isKeepScreenOn) {
                mContext.getWindow()
                        .addFlags(
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                mContext.getWindow()
                        .clearFlags(
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        catch(Exception e){
            ALTLog.d("keepScreen",e.getMessage());
        }
    }

    /**
     * A null view or a null or empty string leaves the view untouched.
     */
    public static void setBitmapImage(ImageView v, String imageURL) {

        if (v != null && imageURL != null && !"".equalsIgnoreCase(imageURL)) {
            // Any value starting with http, which includes https, is treated as remote: a bitmap
            // already held by ImageDownloaderTask is shown at once, otherwise a download task is
            // started for this view.
            if (imageURL.startsWith("http")) {
                Bitmap bitmap = ImageDownloaderTask.getBitMapImage(imageURL);
                if (bitmap == null) {
                    new ImageDownloaderTask(v).execute(imageURL);
                } else {
                    v.setImageBitmap(bitmap);
                }
            } else {
                // Non-URL values are treated as drawable resource ids
                try {
                    // Any other value must be a drawable id written as decimal digits; a parse or
                    // lookup failure is swallowed and leaves the view as it was.
                    v.setImageResource(Integer.parseInt(imageURL));
                } catch (Exception e) {
                }
            }
        }
    }

    //For Show BookingSpecial Alert show
    public static void showBookingSecialAlerty(Context mContext, String popUpTitle, String popUpMessage, String positiveBt, boolean negativeBt, Intent intent) {
        // The dialog appears only when title, message and positive label are all non-null;
        // setCancelable(false) keeps back presses and outside touches from dismissing it.
        if (mContext != null) {
            if (popUpTitle != null) {
                if (popUpMessage != null) {
                    if (positiveBt != null) {
                BookingSpecialInfoAlertDialog mSpecialBookingDialog =
                        new BookingSpecialInfoAlertDialog(mContext, popUpTitle, popUpMessage, positiveBt, negativeBt,intent);
                mSpecialBookingDialog.setCancelable(false);
                mSpecialBookingDialog.show();
            }
        }
    }
        }
    }

    /**
     * Shown whatever the message holds; showCancel decides only what the dialog itself offers, and
     * it cannot be dismissed with back.
     */
    public static void showLogoutDialog(Context mContext, String message, boolean showCancel) {
        if(mContext != null) {
            LogoutDialog mLogoutDialog = new LogoutDialog(mContext, message, showCancel);
            mLogoutDialog.setCancelable(false);
            mLogoutDialog.show();
        }
    }
    /**
     * Nothing is shown when the number is null or empty; note that the constructor takes the
     * subtitle before the number, the reverse of this method's parameter order.
     */
    public static void showMobileNoDialog(Context mContext, String mobileNoTitle, String mobileNovalue, String PoUPSubtitle) {
        if(mContext != null) {
            if(mobileNovalue != null && !"".equals(mobileNovalue)) {
                MobileContactsDialog mLogoutDialog = new MobileContactsDialog(mContext, mobileNoTitle, PoUPSubtitle,mobileNovalue);
                mLogoutDialog.setCancelable(true);
                mLogoutDialog.show();
            }
        }
    }


    /**
     * A null or empty message skips the dialog entirely, while a null or empty title falls back to
     * the fixed title "bradarix".
     */
    public static void showMessageDialog(Context mContext, String message, String title) {
        if (mContext != null)  {
                if (message != null && !"".equals(message)) {
                    if (title == null || "".equals(title)) {

                        title = "bradarix";
                    }
                    MessageDialog messageDailog = new MessageDialog(mContext,
                            message, title);
                    messageDailog.setCancelable(false);
                    messageDailog.show();
                }
            }
        }

    /**
     * mContext only gates the call; the dialog is built on ALTCommonUtils.currentActivity, which
     * must refer to a live activity.
     */
    public static void twoButtonDialog(Context mContext, String title, String message, ALTDataRequestListener listener) {
        if (mContext != null)  {
            if (message != null && !"".equals(message)) {
                TwoButtonMessageDialog mRefereDriverDialog = new TwoButtonMessageDialog(ALTCommonUtils.currentActivity,
                        title, message, listener);
                mRefereDriverDialog.setCancelable(false);
                mRefereDriverDialog.show();
            }
        }
    }
    /**
     * Same as the overload above, with type and isRewardRides passed through to the dialog
     * unchanged.
     */
    public static void twoButtonDialog(Context mContext, String title, String message, ALTDataRequestListener listener, String type, String isRewardRides) {
        if (mContext != null)  {
            if (message != null && !"".equals(message)) {
                TwoButtonMessageDialog mRefereDriverDialog = new TwoButtonMessageDialog(ALTCommonUtils.currentActivity,
                        title, message, listener, type, isRewardRides);
                mRefereDriverDialog.setCancelable(false);
                mRefereDriverDialog.show();
            }
        }
    }

    /**
     * No validation happens here; the prefilled values and error texts go to SignUpDialog as
     * given.
     */
    public static void signUpDialog(Context mContext, String first, String last, String mobile, String errorFirst, String errorLast, String errorMobile, String errorPassword, String errorEmail) {
        if(mContext != null) {
            SignUpDialog messageDailog = new SignUpDialog(mContext, first, last, mobile, errorFirst, errorLast, errorMobile, errorPassword, errorEmail);
            messageDailog.setCancelable(false);
            messageDailog.show();
        }

    }
    /**
     * Built on currentActivity rather than mContext, and hands the push flag, JSON payload and
     * occurrence text to the dialog.
     */
    public static void showMessageIntentDialog(Context mContext, String message, String title, Boolean isPush, JSONObject jsonObject, String occurrence) {
        if (mContext != null)  {
            if (message != null && !"".equals(message)) {
                if (title == null || "".equals(title)) {

                    title = "bradarix";
                }
                MessageDialog messageDailog = new MessageDialog(ALTCommonUtils.currentActivity,
                        message, title, isPush, jsonObject, occurrence);
                messageDailog.setCancelable(false);
                messageDailog.show();
            }
        }
    }
    /**
     * Built on mContext, unlike the push variant; the intent and both flags go to MessageDialog
     * unchanged.
     */
    public static void showMessageIntentDialog(Context mContext, String message, String title, Intent intent, Boolean isForwardBooking,Boolean isCancel) {
        if (mContext != null)  {
            if (message != null && !"".equals(message)) {
                if (title == null || "".equals(title)) {
                    title = "bradarix";
                }
                MessageDialog messageDailog = new MessageDialog(mContext,
                        message, title, intent, isForwardBooking, isCancel);
                messageDailog.setCancelable(false);
                messageDailog.show();
            }
        }
    }
    public static void showMessageIntentDialog(Context mContext, String message, String title, Intent intent, Boolean isForwardBooking) {
        if (mContext != null)  {
            if (message != null && !"".equals(message)) {
                if (title == null || "".equals(title)) {

                    title = "bradarix";
                }
                MessageDialog messageDailog = new MessageDialog(mContext,
                        message, title, intent, isForwardBooking);
                messageDailog.setCancelable(false);
                messageDailog.show();
            }
        }
    }

    /**
     * No title handling here; the message, type and coupon text go to ApplyDialog, which is built
     * on currentActivity.
     */
    public static void applyMessageIntentDialog(Context mContext, String message, String type, String mCouponEdit, ALTDataRequestListener listner) {
        if (mContext != null)  {
            if (message != null && !"".equals(message)) {
                ApplyDialog messageDailog = new ApplyDialog(ALTCommonUtils.currentActivity,
                        message, type, mCouponEdit, listner);
                messageDailog.setCancelable(false);
                messageDailog.show();
            }
        }
    }
    /**
     * Unlike most dialogs in this class this one is cancelable, so back closes it; an empty url
     * shows nothing.
     */
    public static void showTermsAndConditionsDialog(Context mContext, String url) {
        if(mContext != null) {
            if(url != null && !"".equals(url)) {
                TermsAndConditionsDialog mTermsAndConditionsDialog = new TermsAndConditionsDialog(mContext, url);
                mTermsAndConditionsDialog.setCancelable(true);
                mTermsAndConditionsDialog.show();
            }
        }
    }
    /**
     * Built on currentActivity, with the same message and title rules as the other MessageDialog
     * helpers.
     */
    public static void showMessageIntentDialog(Context mContext, String message, String title, Intent intent) {
        if (mContext != null)  {
            if (message != null && !"".equals(message)) {
                if (title == null || "".equals(title)) {

                    title = "bradarix";
                }
                MessageDialog messageDailog = new MessageDialog(ALTCommonUtils.currentActivity,
                        message, title, intent);
                messageDailog.setCancelable(false);
                messageDailog.show();
            }
        }
    }


    /**
     * The screen name, refId and intent are passed to the dialog; the title fallback matches the
     * message dialogs.
     */
    public static void showCancelBookingWarningDialog(Context mContext, String screen, String refId, String message, String title,Intent mIntent) {
        if(mContext != null) {
            if(message != null && !"".equals(message)) {
                if (title == null || "".equals(title)) {
                    title = "bradarix";
                }
                CancelBookingDialog mCancelBookingDialog = new CancelBookingDialog(mContext,screen, title, message,refId,mIntent);
                mCancelBookingDialog.setCancelable(false);
                mCancelBookingDialog.show();
            }
        }
    }
    /**
     * The transition call must come right after startActivity to apply to this switch. Type 1
     * slides in from the left, 6 and 7 use the bottom slide animations, and any other value keeps
     * the default animation.
     */
    public static void screenForword(Activity mContext, Intent mIntent, int Type) {
        if (mContext != null && mIntent != null) {
            mContext.startActivity(mIntent);
            if (Type == 1) {
                mContext.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            } else if (Type == 7) {
                mContext.overridePendingTransition(R.anim.slide_bottom_out, R.anim.empty_anim);
            } else if (Type == 6) {
                mContext.overridePendingTransition(R.anim.empty_anim, R.anim.slide_bottom_in);
            }
        }
    }

    /**
     * Prefers the stored id; only when it is missing or empty is a new one derived from
     * currentActivity and saved, so later calls return the same id. Returns null for a null
     * context or an empty derived id.
     */
    public static String getDeviceUniqueId(Context mContext) {
        if(mContext != null) {

            String uniqueId = getUniqueId(mContext);
            if(uniqueId != null && !"".equalsIgnoreCase(uniqueId)) {
                return uniqueId;
            }
            uniqueId = ALTDeviceUtils.getmd5HashUUID(ALTCommonUtils.currentActivity);

            if(uniqueId != null && !"".equalsIgnoreCase(uniqueId)) {
                AsterRideUtils.saveUniqueId(mContext, uniqueId);
                return uniqueId;
            }
        }
        return null;
    }
    /**
     * Walks the view tree depth first, clearing each background drawable's callback so the
     * drawable no longer points back to its view.
     */
    public static void  unbindDrawables(View view) {
        if(view != null) {

            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            // AdapterView is skipped because its removeAllViews throws
            // UnsupportedOperationException; children are removed only after the loop, since
            // removing them first would change getChildCount mid-iteration.
            if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    AsterRideUtils.unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        }
    }
    /**
     * setStatusBarColor takes effect only when the window draws system bar backgrounds and the
     * translucent status flag is off, hence the two flag changes first. Below Lollipop or with a
     * null activity nothing happens, and failures are ignored.
     */
    @SuppressLint({ "NewApi", "InlinedApi" })
    public static  void changeStatusBarColor(Activity mContext,int color){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mContext != null) {
            try {
                Window window = mContext.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(color);
            }catch (Exception e){}
        }
    }

        /**
         * The title changes only when type equals "setTitle" ignoring case, but the menu toggle
         * listener is attached on every call whatever the type.
         */
        public static void setHomeSceenActionBarContent(View view, String title, String type) {

            if (view != null) {
                if ("setTitle".equalsIgnoreCase(type)) {
                    TextView mActionBarTitle = (TextView) view.findViewById(R.id.action_bar_title);
                    HandleViewsUtils.TextView_SetText(mActionBarTitle, title);
                }
                ImageView mActionBarMenuImageToggle = (ImageView) view.findViewById(R.id.home_screen_menu_toggle_image);
                if (mActionBarMenuImageToggle != null) {
                    mActionBarMenuImageToggle.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Hides the soft keyboard first so it does not stay on screen over the
                            // drawer.
                            if (ALTCommonUtils.currentActivity != null) {
                                InputMethodManager mInputManager = (InputMethodManager) ALTCommonUtils.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                if(mInputManager != null) {
                                    mInputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                                }
                            }
                            // The drawer is reached through static fields of HomeFragmentActivity;
                            // if either is null the tap only hides the keyboard.
                            if (HomeFragmentActivity.mDrawerLayout != null && HomeFragmentActivity.mDrawerList != null) {
                                if (HomeFragmentActivity.mDrawerLayout.isDrawerOpen(HomeFragmentActivity.mDrawerList)) {
                                    HomeFragmentActivity.mDrawerLayout.closeDrawer(HomeFragmentActivity.mDrawerList);
                                } else {
                                    HomeFragmentActivity.mDrawerLayout.openDrawer(HomeFragmentActivity.mDrawerList);
                                }
                            }
                        }
                    });
                }
            }
        }
    /**
     * Picks one unit by range: exactly 60 gives "1 hr"; below 60, e.g. 45, gives "45 mins", and 0
     * or negatives land here too; below 1440 whole hours give "2 hrs" for 120, while 90 gives "1
     * hr 30 mins" and 150 gives "2 hrs 30 mins".
     */
    public static String minutesToHumanReadable(int minutes) {
        String reminder;
        if (minutes == 60) {
            reminder = String.format(Locale.US, "%d hr", minutes / 60);
        } else if (minutes < 60) {
            reminder = String.format(Locale.US, "%d mins", minutes);
        } else if (minutes < 1440) {
            if (minutes % 60 == 0) {
                reminder = String.format(Locale.US, "%d hrs", minutes / 60);
            } else if (minutes / 60 == 1) {
                reminder = String.format(Locale.US, "%d hr %d mins", minutes / 60, minutes % 60);
            } else {
                reminder = String.format(Locale.US, "%d hrs %d mins", minutes / 60, minutes % 60);
            }
        } else {
            // From 1440 upward only whole days are shown and the rest is dropped: 1440 gives "1
            // day" and 3000 gives "2 days".
            reminder = String.format(Locale.US, minutes / 1440 == 1 ? "%d day" : "%d days", minutes / 1440);
        }
        return reminder;
    }
    /**
     * True only when a running process has exactly this package name and foreground importance; a
     * null context or a null process list gives false.
     */
    public static boolean isAppOnForeground(Context context, String appPackageName) {
        if (context == null) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(appPackageName)) {
                return true;
            }
        }
        return false;
    }
    }

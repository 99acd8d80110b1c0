/*
 * Holds app-wide constants and the settings read from the assets file constant_property.json. The
 * lazy getters call readJson while their field is null, and one readJson call fills every setting
 * at once. When a serverUrl is given, readJson also sends the library's Google map API addresses
 * to that server. getDomain picks the base address from serverUrl or the setup value. Each URL
 * enum constant joins that base with its path when the enum is first loaded, so the settings must
 * be readable before any URL constant is touched.
 */
package com.bradarix.passenger.utils;

import android.content.Context;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTLog;
import com.bradarix.passenger.R;

import java.io.IOException;

import org.json.JSONObject;

/**
 * This class is used to declare variables and static values which
 * are used in whole project
 */
public class AsterRideConstant {

    //defines the constants for specifying the type of animation
    public static final int ANIMATION_SLIDER_TIME_IN_SECONDS = 10;
    /**
     * Animation type codes run from 0 to 8 with no gaps, and ANIM_TYPE_NULL (8) follows the eight
     * slide directions.
     */
    public static final int ANIM_TYPE_SLIDE_LEFT_IN = 0;
    public static final int ANIM_TYPE_SLIDE_LEFT_OUT = 1;
    public static final int ANIM_TYPE_SLIDE_RIGHT_IN = 2;
    public static final int ANIM_TYPE_SLIDE_RIGHT_OUT = 3;
    public static final int ANIM_TYPE_SLIDE_TOP_IN = 4;
    public static final int ANIM_TYPE_SLIDE_TOP_OUT = 5;
    public static final int ANIM_TYPE_SLIDE_BOTTOM_IN = 6;
    public static final int ANIM_TYPE_SLIDE_BOTTOM_OUT = 7;
    public static final int ANIM_TYPE_NULL = 8;

    // Application Version Name for Calling Server API
    public static String API_VERSION = "1.0";
    public static String APP_VERSION = "1.0";
    public static String PACKAGE_NAME = "com.bradarix.passenger";
    public static String pageName = "com.alt.passenger.page";

    // API key, read from constant_property.json
    private static String API_KEY = null;

    // Analytics Tracker Id
    private static String TRACKER_ID = null;

    // Push sender id
    private static String PUSH_SENDER_ID = null;
    /**
     * Selects the server group in getDomain. After a successful readJson it is never null, because
     * a missing key yields an empty string, which getDomain treats as LIVE.
     */
    private static String SETUP;
    private static String APPID = null;
    /**
     * Starts with a default value, so getPrefName reads the file only if something has set this
     * field to null. It holds this default until any readJson call replaces it with the file's
     * value, or with an empty string if the key is absent.
     */
    private static String REGION_PASSENGER_PREFERENCES = "com.draronor.ridetaxi";
    // Server address from constant_property.json "serverUrl"; when set it replaces the DOMAIN addresses
    private static String SERVER_URL = null;


    //Variables holds the information for display flow in the application
    public static final String BOOKING_HOME = "home";
    /**
     * ReverseGeocodingTask compares its mode with BOOKING_INSTA_RIDE, BOOKING_ADVANCE_BOOKING and
     * BOOKING_ADVANCE_BOOKING_DEST without regard to case.
     */
    public static final String BOOKING_INSTA_RIDE = "instaRIDE";
    public static final String BOOKING_EDIT_RIDE = "editRide";
    public static final String BOOKING_ADVANCE_BOOKING = "advanceBooking";
    public static final String BOOKING_ADVANCE_BOOKING_DEST = "advanceBooking_dest";
    public static final String BOOKING_RIDE_DETAILS = "rideDetails";

    public static final String SETTING_VEHICLE_PREFERENCE = "Vehicle Preference";
    public static final String SETTING_PAYMENT = "Payment";
    /**
     * Contains HTML markup and a character entity, so it needs HTML rendering such as
     * TextView_SetHTMLContent; plain setText would show the tags as text.
     */
    public static final String SETTING_INSTA_ALERT = "InstaALERT<sup style=' vertical-align: super;font-size: 8px;'>&#174;</sup>";
    public static final String SETTING_DRIVER_TIP = "Edit Driver Tip";
    public static final String SETTING_CHANGE_PASSWORD = "Change Password";
    public static final String SETTING_PRIVACY_POLICY = "Privacy Policy";
    public static final String BOOKING_TYPE_INSTA_RIDE = "AsterCab";
    public static final String BOOKING_TYPE_ADVANCE_BOOKING = "AsterLimo";
    public static final String KAPTYN_TITLE = "bradarix";
    public static final String KAPTYN_OPERATOR_TITILE = "bradarix Operator";
    public static int STATIC_MAP_IMAGE_ZOOM_SIZE = 18;
    /**
     * The codes 0, 1 and 2 have the same values as the string codes VEHICLE_SUPPORT_ALL,
     * VEHICLE_ADVANCE_BOOKING_ONLY and VEHICLE_SUPPORT_INSTA_RIDE_ONLY.
     */
    public static final int BOOKING_ALLOW_BOTH = 0;
    public static final int BOOKING_ALLOW_ADVANCE_BOOKING = 1;
    public static final int BOOKING_ALLOW_INSTA_RIDE = 2;

    // Called for setting page
    public static final String[] SETTINGS_NAME_ARRAY = {SETTING_VEHICLE_PREFERENCE, SETTING_PAYMENT, SETTING_INSTA_ALERT, SETTING_DRIVER_TIP, SETTING_CHANGE_PASSWORD, SETTING_PRIVACY_POLICY};
    /**
     * Runs parallel to SETTINGS_NAME_ARRAY, where index i holds the icon for name i, so both
     * arrays must keep six entries in the same order.
     */
    public static final int[] SETTINGS_IMAGE_ARRAY = {R.drawable.vehichle_preference, R.drawable.payment, R.drawable.insta_alert, R.drawable.drivertip, R.drawable.change_password, R.drawable.privacy};
    public static final String INVITE_FRIENDS_SMS = "Invite by Text";
    public static final String INVITE_FRIENDS_EMAIL = "Invite by Email";
    public static final String INVITE_FRIENDS_WHATSAPP = "Whatsapp";
    public static final String INVITE_FRIENDS_TWITTER = "Twitter";
    public static final String[] INVITE_FRIENDS_NAME_ARRAY = {INVITE_FRIENDS_SMS, INVITE_FRIENDS_EMAIL, INVITE_FRIENDS_WHATSAPP, INVITE_FRIENDS_TWITTER};
    /**
     * Runs parallel to INVITE_FRIENDS_NAME_ARRAY, with four icons in the same order as the four
     * names.
     */
    public static final int[] INVITE_FRIENDS_IMAGE_ARRAY = {R.drawable.invite_sms, R.drawable.invite_email, R.drawable.invite_whatsapp, R.drawable.invite_twitter};
    public static final String VEHICLE_SUPPORT_ALL = "0";
    public static final String VEHICLE_ADVANCE_BOOKING_ONLY = "1";
    public static final String VEHICLE_SUPPORT_INSTA_RIDE_ONLY = "2";
    public static final String LOGIN_DIRECT_MODE = "1";
    public static final String LOGIN_FACEBOOK_MODE = "2";
    public static final String LOGIN_SOCIAL_NETWORK_FACEBOOK = "1";

    // Vehicle types for which vehicle info is shown
    public static String[] SHOW_VEHICLE_INFO_TYPE = {"clove", "love"};

    // Navigation drawer menu positions
    public static final int FRAGMENT_MENU_PROFILE = 0;
    /**
     * Positions run without gaps from 0 (profile) to 9 (logout), so inserting a menu item means
     * renumbering the ones after it.
     */
    public static final int FRAGMENT_MENU_HOME = 1;
    public static final int FRAGMENT_MENU_BOOKING_HISTORY = 2;
    public static final int FRAGMENT_MENU_PROMOTIONS = 3;
    public static final int FRAGMENT_MENU_INVITE_FRIENDS = 4;
    public static final int FRAGMENT_MENU_TRACK_FRIEND_RIDE = 5;
    public static final int FRAGMENT_MENU_RATE_CARD = 6;
    public static final int FRAGMENT_MENU_SETTINGS = 7;
    public static final int FRAGMENT_MENU_SUPPORT = 8;
    public static final int FRAGMENT_MENU_LOGOUT = 9;

    // Content sync keys
    public static String CONTENT_SYNC_VEHICLE_PREF = "vehiclePreference";
    public static String CONTENT_SYNC_INSTA_ALERT = "instaAlert";
    public static String CONTENT_SYNC_SEARCHING_FOR_DRIVER = "searchDriver";


    //Get the domain url from DOMAIN enum based on setup value
    public static String getDomain() {
        String URL;
        // getSETUP is evaluated first, so if SETUP is still null readJson runs and loads
        // SERVER_URL before it is tested. A configured serverUrl wins over any setup value.
        if (AsterRideConstant.getSETUP() != null && SERVER_URL != null) {
            URL = SERVER_URL;
        } else if ("QA".equalsIgnoreCase(AsterRideConstant.getSETUP())) {
            URL = DOMAIN.QA.getValue();
        } else if ("LOCAL".equalsIgnoreCase(AsterRideConstant.getSETUP())) {
            URL = DOMAIN.LOCAL.getValue();
        } else if ("PRE".equalsIgnoreCase(AsterRideConstant.getSETUP())) {
            URL = DOMAIN.PRE.getValue();
        } else {
            // Any other setup value falls back to LIVE. This includes the empty string stored when
            // the key is missing, and null when no context was available to read the file.
            URL = DOMAIN.LIVE.getValue();
        }
        return URL;
    }

    // A web service's address on the server named by "serverUrl" when one is set (same path), else unchanged
    public static String onServer(String url) {
        // Replaces the scheme, the host and the first slash after it with the same leading part of
        // SERVER_URL, and drops any path of SERVER_URL itself. A url whose path after the host is
        // api/x.do therefore becomes the server's scheme and host followed by api/x.do. A url with
        // no slash after the host does not match and comes back unchanged.
        return SERVER_URL == null ? url : url.replaceFirst("^https?://[^/]+/", SERVER_URL.replaceFirst("^(https?://[^/]+/).*$", "$1"));
    }

    // API key, it will read from constant_property.json
    public static String getAPIKey(Context mContext) {
        // Reads the file only while the key is null. After a read with a non-null context the
        // field holds the file's value or an empty string, so later calls do not read again. With
        // a null context readJson does nothing and null is returned.
        if (AsterRideConstant.API_KEY == null) {
            readJson(mContext);
        }
        return AsterRideConstant.API_KEY;
    }

    // Tracker Id for Analytics
    public static String getAnalyticsTrackerID(Context mContext) {
        // Follows the same lazy pattern as getAPIKey. Whichever getter runs first loads every
        // value, so this one usually finds its field already set.
        if (AsterRideConstant.TRACKER_ID == null) {
            readJson(mContext);
        }
        return AsterRideConstant.TRACKER_ID;
    }

    // Push sender id
    public static String getPushSenderId(Context mContext) {
        if (AsterRideConstant.PUSH_SENDER_ID == null) {
            readJson(mContext);
        }
        return AsterRideConstant.PUSH_SENDER_ID;
    }

    // App id, read from constant_property.json
    public static String getAppId(Context mContext) {
        if (AsterRideConstant.APPID == null) {
            readJson(mContext);
        }
        return AsterRideConstant.APPID;
    }

    //region related preference name used for accessing application prefernecs
    public static String getPrefName(Context context) {
        // The field starts non-null and readJson never stores null in it, so this branch runs only
        // after outside code has cleared it.
        if (AsterRideConstant.REGION_PASSENGER_PREFERENCES == null) {
            readJson(context);
        }
        return AsterRideConstant.REGION_PASSENGER_PREFERENCES;
    }

    //get the setup value like QA,PRE,LIVE,LOCAL form the constant_property.json
    public static String getSETUP() {
        if (SETUP == null) {
            // Uses the library's current activity as the context. If that is null nothing is read
            // and SETUP stays null, so getDomain falls back to LIVE.
            readJson(ALTCommonUtils.currentActivity);
        }
        return SETUP;
    }

    //Read the constants from the assets file constant_property.json
    public static void readJson(Context mContext) {
        if (mContext != null) {
            try {
                // Each call re-reads the asset and overwrites every field, including those already
                // set.
                String strResultJSONString = ALTJSONParser.assetJSONFile("constant_property.json", mContext);
                JSONObject jsonResultObject = ALTJSONParser.getJSONFromString(strResultJSONString);
                jsonResultObject = jsonResultObject.optJSONObject("constantData");
                // optString returns an empty string for a missing key, so each of these fields
                // becomes non-null even when its key is absent from the file.
                AsterRideConstant.API_KEY = jsonResultObject.optString("apiKey");
                AsterRideConstant.TRACKER_ID = jsonResultObject.optString("trackerId");
                AsterRideConstant.PUSH_SENDER_ID = jsonResultObject.optString("senderId");
                AsterRideConstant.SETUP = jsonResultObject.optString("setup");
                AsterRideConstant.APPID = jsonResultObject.optString("appId");
                AsterRideConstant.REGION_PASSENGER_PREFERENCES = jsonResultObject.optString("preferenceName");
                // The explicit null fallback keeps SERVER_URL null when the key is missing, which
                // is the case getDomain and onServer test for.
                SERVER_URL = jsonResultObject.optString("serverUrl", null);
                if (SERVER_URL != null) {
                    // Google's web APIs are reached on the same server
                    String host = SERVER_URL.replaceFirst("^(https?://[^/]+/).*$", "$1"), google = "^https?://maps\\.googleapis\\.com/";
                    // Once rewritten, these addresses no longer start with the maps host, so a
                    // later readJson call leaves them as they are.
                    ALTConstants.NEAREST_LOCATION = ALTConstants.NEAREST_LOCATION.replaceFirst(google, host);
                    ALTConstants.ADVANCED_SEARCH = ALTConstants.ADVANCED_SEARCH.replaceFirst(google, host);
                    ALTConstants.GOOGLE_API_ADDRESS_ZIPCODE = ALTConstants.GOOGLE_API_ADDRESS_ZIPCODE.replaceFirst(google, host);
                    ALTConstants.GOOGLE_API_LOCATION_ZIPCODE = ALTConstants.GOOGLE_API_LOCATION_ZIPCODE.replaceFirst(google, host);
                    ALTConstants.GOOGLE_API_SEARCH = ALTConstants.GOOGLE_API_SEARCH.replaceFirst(google, host);
                    ALTConstants.GOOGLE_AUTO_COMPLETE_SEARCH = ALTConstants.GOOGLE_AUTO_COMPLETE_SEARCH.replaceFirst(google, host);
                }
            } catch (IOException e) {

                // A failed asset read is only logged and the fields keep their earlier values. A
                // getter whose field is still null will try the read again on its next call.
                ALTLog.d("PassengerConstant : Constant Variables Declaration : JSON", e.getMessage());
            }
        }
    }

    /*
    Enum holds the domain urls for the setup values LOCAL, QA, PRE and LIVE.
     */
    public enum DOMAIN {
        /**
         * Every base address ends with a slash, because URL joins it directly with a path that has
         * no leading slash.
         */
        LOCAL("http://172.17.10.124:8080/asterride/"),
        QA("http://172.17.10.109:8080/asterride/"),
        PRE("http://preprod-api.example/asterride/"),
        LIVE("https://api.example/asterride/");
        private String value;

        DOMAIN(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /*
    Enum variable contains the list of api used in whole project
     */
    public static enum URL {

        // Passenger registration API
        LOGIN("signIn.do"),
        FORGOT_PASSWORD("forgetPassword.do"),
        UPDATE_INFO("updateInfo.do"),
        REGISTER("signUp.do"),

        // Limo booking
        GET_FARE("getFare.do"),
        GET_ESTIMATE_FARE("getEstimatedFare.do"),
        BOOK_FARE("bookRide.do"),
        CAB_RIDESTATUS("astercabRideStatus.do"),
        /**
         * Resolves to the same path as BOOK_FARE.
         */
        LIMO_BOOKFARE("bookRide.do"),
        ADD_PAYMENT_CARD("addCard.do"),
        GET_AIRPORT("getAirports.do"),
        GET_CARD_DETAILS("cardDetails.do"),
		 GET_RIDE_DETAILS("getRideLoc.do"),
        // Preferences
        SET_PREFERENCE("setPreference.do"),

        // Key Details
        FREQUENT("frequent.do"),

        // Booking History
        BOOKING_HISTORY("bookingHistory.do"),

        // Privacy Policy
        PRIVACY_POLICY("getPrivacyPolicyUrl.do"),

        // Invite Friends
        INVITE_FIRENDS("inviteFriends.do"),

        UPDATE_PASSENGER("updatePassenger.do"),

        // Change Password
        CHANGE_PASSWORD("changePassword.do"),

        // Cancel Cab Fare
        CANCEL_BOOOKING("cancelBooking.do"),

        //Set promocode
        SETPROMO_CODE("validateCoupon.do"),

        //Update RegId
        UPDATE_REGID("updatePassengerRegId.do"),

        //Update passenger location
        UPDATE_PASSENGER_LOCATION("passengerLoc.do"),

        CONTACTS("contactDetails.do"),

        // Legal
        GET_LEGAL_URL("getLegalUrl.do"),
        SEND_LEGAL("sentPassengerLegal.do"),
        GET_TRACK_RIDE("getStartRide.do"),
        TRACK_RIDE("trackRide.do"),

        //Update Driver Tip
        UPDATE_DRIVER_TIPS("updateTip.do"),
        /**
         * Ends with a query parameter name, so callers append the passenger id to the value of
         * getURL().
         */
        COUPON("couponBanner.do?passengerId="),

        // Rate Card
        RATE_CARD("rateCard.do"),
        SYNC_CALL("syncData.do"),

        // Safty Alert
        SAFETY_ALERT_RECEIVER("handleSafetyAlertReceiver.do"),
        SAFETY_ALERT_RE_SEND_LINK("resendSafetyAlertRequest.do"),
        SAFETY_ALERT_RECEIVER_LIST("getSafetyAlertReceiver.do"),

        RIDE_SAFETY_ALERT_STATUS_UPDATE("setNotifyBookingStatus.do"),
        GET_RIDE_SAFETY_ALERT_MESSAGE("getSafetyAlertContent.do"),

        // Update push notification status
        SAFETY_FEATURE_PUSH_ACHKNOWKLEDGE_MENT("passengerAcknowledgePush.do"),

        SIGN_OUT("signOut.do"),
        GET_FRIENDS_RIDE_DETAILS("getFriendsRide.do"),
        UPDATE_TAXI_BILL("updateTaxiBill.do"),
        GET_TAXI_BILLING("getTaxiBill.do"),
        SEND_REACHED_SAFELY_MAIL("sendSafelyReachedMail.do"),
        SPECIAL_BOOKING_ACKNOWLEDGE("passengerAcknowledgeBookingNotice.do"),
        RIDE_DETAILS_MAP("getRideLocMap.do"),

        GET_PAYMENT_CLIENT_TOKEN("getClientToken.do"),
        SUPPORT_FRAGMENT_CALL("support.do"),
        SUPPORT_CALL("passengerActivationSupport.do"),
        GET_RIDE_ESTIMATE_DETAILS("getRideEstimate.do"),
        CANCEL_NOTIFY_CALL("addCancelledRide.do"),
        GET_AVAILABLE_VEHICLE("getAvailableVehicles.do"),
        GET_REFERRAL_CODE("getReferralContent.do"),
        GET_PASSENGER_EARNING_MONEY("getPassengerEarnings.do"),
        GET_SUPPORTED_TYPE("getSupportedRideType.do"),
        MANAGE_PREFERRED_DRIVER("managePreferredDrivers.do"),
        GET_DRIVER_DETAILS_FROM_REFERRAL("getDriverDetailsFromCode.do"),
        /**
         * Resolves to the same path as SAFETY_FEATURE_PUSH_ACHKNOWKLEDGE_MENT.
         */
        PUSH_NOTIFICATION_ACT("passengerAcknowledgePush.do"),

        PASSENGER_CREATE_PASSWORD("passengerCreatePassword.do"),
        ACTIVATIONCODE("passengerActivationCode.do"),
        GETAIRLINENAME("getAirlineName.do"),
        RESEND_ACTIVATION_CODE("resendPassengerActivationCode.do"),
        EDIT_TRIP_DETAILS("editTripDetails.do"),
        SUPPORT_EDIT_TRIP("editTripSupport.do"),

        ADD_DRIVER_TIP("addDefaultDriverTip.do"),
        GET_DRIVER_TIP("getDefaultDriverTip.do"),

        ADD_BASE_COMMERCE_CARD("addCardBaseCommerce.do"),
        BC_GET_CARD_DETAILS("bcCardDetails.do"),
        BRADARIX_CANCEL_CONTENT("bradarixCancelContent.do");

        private String url;

        // Prefixes the api path with the current domain
        URL(String value) {
            // Runs once per constant when the enum class is initialised, so the domain is fixed
            // from the first use of any URL constant. Later changes to SETUP or SERVER_URL do not
            // change these addresses.
            String mDomain = getDomain();
            // For example, LOGIN becomes the domain followed directly by signIn.do.
            String combinedURL = String.format("%s%s", mDomain, value);
            this.url = combinedURL;
        }

        public String getURL() {
            return url;
        }
    }
}

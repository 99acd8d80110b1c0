/*
 * Holds process-wide static values that the rest of the library reads directly: message texts,
 * String.format templates with %s or %d slots, Google web service URL prefixes, an email regex,
 * and key strings for stored preferences. The class declares no methods, so nothing here checks or
 * fills a value. Callers format the templates themselves, and a template given fewer arguments
 * than slots makes String.format throw MissingFormatArgumentException. Most fields are public and
 * not final, so any class may reassign one at runtime, which changes it for every other user of
 * that field. Only pageExpiry, the two cache durations and the date and duration formats are
 * final.
 */
package com.draronor.altlib;

import java.util.regex.Pattern;

/**
 * Constants holder; this class holds all the global [static] alt
 * lib variables.
 * 
 */
public class ALTConstants {

    public static String APP_PLATFORM = "ANDROID";
    /**
     * Starts true, and being one static flag, switching it off affects every class that consults
     * it for the rest of the process.
     */
    public static boolean enableLogs = true;
    /**
     * The unit of these three durations is not stated here. Whatever unit callers assume, they
     * keep the order 180 < 86400 < 31536000, and permanentCacheDuration is exactly 365 times
     * pageExpiry.
     */
    public static final int pageExpiry = 86400;
    public static final int contentCacheDuration = 180;
    public static final int permanentCacheDuration = 31536000;
    /**
     * Unlike the three durations above, magicNumber is not final, so any class may replace it at
     * runtime.
     */
    public static int magicNumber = 1258727836;
    /**
     * Starts false each time the class loads. This flag and the PREF_LOGIN_STATUS key below are
     * separate values, so keeping them in step is up to the code that sets them.
     */
    public static boolean islogin = false;
    /**
     * Null until assigned, and the same holds for baseUrl. Building a URL by concatenation before
     * assignment does not fail: it yields text such as "nullpage" instead of a real address.
     */
    public static String contentUrl = null;
    public static boolean isCachingEnabled = true;
    public static String baseUrl = null;
    /**
     * Defaults to 0. A duration taken as the current clock minus this value before it is set
     * therefore equals the whole clock reading, not an elapsed time.
     */
    public static long processDataStartTime = 0;
    /**
     * Starts false per process. Once set to true it stays true for every later reader until
     * something reassigns it.
     */
    public static boolean isGPSSettingsChecked = false;

	public static String NETWORK_ERR_MSG = "You seem to have lost Internet connectivity. Please try again after Internet connectivity is restored.";
	/**
	 * CONNECTION_ERR_MSG and NETWORK_SERVER_ERR_MSG hold identical text but are separate fields,
	 * so editing one leaves the other unchanged.
	 */
	public static String CONNECTION_ERR_MSG = "We are sorry, we ran into some issues. Please try after sometime.";
	public static String NETWORK_SERVER_ERR_MSG = "We are sorry, we ran into some issues. Please try after sometime.";
    public static String GPS_SETTINGS_ERR_TITLE = "GPS settings";
    public static String GPS_SETTINGS_ERR_MSG = "GPS is not enabled. Please go to the settings menu and enable.";
    public static String LOCATION_NOT_RECEIVED_ERR_MSG = "We can't able to find your current location. Please make sure you enable your GPS setting.";
    /**
     * One %s for the notice period: String.format with "30 mins" gives "We require a minimum of 30
     * mins advance notice.".
     */
    public static String PICKUP_TIME_VALIDATION_ERR_MSG = "We require a minimum of %s advance notice.";


	/**
	 * These three tags are distinct plain Strings. Compare them with equals, since a string built
	 * at runtime with the same letters can be a different object under ==.
	 */
	public static String CROUTON_ALERT = "ALERT";
	public static String CROUTON_INFO = "INFO";
	public static String CROUTON_CONFIRM = "CONFIRM";

	// Log out
	public static String LOGOUT_MESSAGE = "Some internal problem please logout and login again";
	public static String LOGOUT_INFO_MESSAGE = "Are you sure you want to logout?";

    /**
     * Ends with a colon and a space, so a number appended directly reads "... mobile number :
     * 5551234".
     */
    public static String MOBILE_NO_OPTIONS_MESSAGE = "Choose the options below to call/text for this mobile number : ";

    // Braintree payment
    public static String BRAINTREE_SANDBOX_PUBLIC_KEY = "BRAINTREE_SANDBOX_PUBLIC_KEY_PLACEHOLDER";
    public static String BRAINTREE_PRODUCTION_PUBLIC_KEY = "BRAINTREE_PRODUCTION_PUBLIC_KEY_PLACEHOLDER";
    // Google API's
    public static String GEOCODE_API_KEY = "GEOCODE_API_KEY_PLACEHOLDER";
    /**
     * Each Google URL below already ends with '?', so the caller appends its parameters directly,
     * as in NEAREST_LOCATION + "location=1,2&radius=500". Adding a second '?' would make it part
     * of the first parameter name.
     */
    public static String NEAREST_LOCATION = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?";
    public static String ADVANCED_SEARCH = "https://maps.googleapis.com/maps/api/place/textsearch/json?";
    public static String GOOGLE_API_ADDRESS_ZIPCODE = "https://maps.googleapis.com/maps/api/geocode/json?";
    public static String GOOGLE_API_LOCATION_ZIPCODE = "http://maps.googleapis.com/maps/api/geocode/json?";
    public static String GOOGLE_API_SEARCH = "https://maps.googleapis.com/maps/api/place/details/json?";
    public static String GOOGLE_AUTO_COMPLETE_SEARCH = "https://maps.googleapis.com/maps/api/place/autocomplete/json?";
    // Google Play Services
    public static String GOOGLE_PLAY_SERVICE_VALIDATION_MESSAGE = "We cant find Google Play service application in your device. Please install/Update it and come back again.";
    public static String GOOGLE_PLAY_SERVICE_VALIDATION_TITLE = "Google Play Service";
    public static String GOOGLE_PLAY_SERVICE_VALIDATION_BUTTON_TITLE = "Install/Update";

    // Google API Errors
    public static String GOOGLE_STATUS_ZERO_RESULTS= "No result found";
    /**
     * The %s sits between escaped double quotes: String.format with cafe gives No results for
     * "cafe".
     */
    public static String GOOGLE_STATUS_NO_RESULTS = "No results for \"%s\"";
    public static String GOOGLE_STATUS_OVER_QUERY_LIMIT = "You crossed your search limit. Please try after some times";
    public static String GOOGLE_STATUS_REQUEST_DENIED = "We are facing some problem, try after some times";

    // Booking fare
    public static String BOOK_FARE_PICKUP_VALIDATION = "Please provide a pickup Address";

    // Vehicle waiting messages
    public static String DEFAULT_VEHICLE_MESSAGE = "Waiting for a <b> %s Driver </b> to accept your ride request";
    /**
     * Same as DEFAULT_VEHICLE_MESSAGE except "an" in place of "a", which reads right before a name
     * such as SUV. In both templates %s is inside <b> tags, so the name shows bold when rendered
     * as HTML.
     */
    public static String SUV_VEHICLE_MESSAGE = "Waiting for an <b> %s Driver </b> to accept your ride request";
    /**
     * CLOVE_VEHICLE_MESSAGE and LOVE_VEHICLE_MESSAGE have no placeholder. Passing one to
     * String.format with an argument simply ignores the argument.
     */
    public static String CLOVE_VEHICLE_MESSAGE = "Searching for the <b> Closest Driver </b> to accept your ride request";
    public static String LOVE_VEHICLE_MESSAGE = "Searching for the <b> Cheapest Vehicle </b> nearest you to accept your ride request";
    /**
     * Renders the label in grey and the %s value in bold black. For example, "AB12" gives VEH NO :
     * followed by a bold AB12.
     */
    public static String VEHICLE_NUMBER_FORMAT = "<font color='#747474'>VEH NO : </font> <font color='#000000'><b>%s</b></font> ";

    /**
     * Two %s slots filled in order, colour first and text second:
     * String.format(TEXT_FONT_COLOR_FORMAT, "#ff0000", "Hi") gives <font
     * color='#ff0000'>Hi</font>. Swapping the arguments puts the text in the colour attribute.
     */
    public static String TEXT_FONT_COLOR_FORMAT = "<font color='%s'>%s</font>";
    public static String INVITE_FIRENDS_EARN_CREDITS_FORMAT = "Credits you earned : <font color='#3cb878'><b> %s </b></font>";
    public static String INVITE_FIRENDS_REFERRAL_CODE_FORMAT = "Share your referral code <b> %s </b>";
    /**
     * The argument lands in a URL query string. Text containing spaces, & or # has to be
     * URL-encoded first, or Twitter receives only part of it.
     */
    public static String INVITE_FIRENDS_TWITTER_FORMAT = "https://twitter.com/intent/tweet?text=%s";
    /**
     * In SimpleDateFormat syntax, EEEE is the full weekday, d the day of month, MMM the short
     * month, hh the 12-hour clock and a the AM/PM marker. The '%s' is inside single quotes, which
     * that syntax prints literally. So if String.format first puts "th" there, the day prints as
     * 4th before the month. Left unformatted, the letters %s themselves are printed.
     */
    public static final String DATE_FORMAT = "EEEE, d'%s' MMM yyyy hh:mm a";
    /**
     * A single d prints the day of month without padding, so 4 rather than 04.
     */
    public static final String DATE_PATERN_FORMAT = "d";

    // Duration formats
    public static final String DAYS_FORMAT = "%d days";
    public static final String HRS_FORMAT = "%d hrs";
    /**
     * Two %d slots filled in order, hours then minutes: String.format(HRS_MINS_FORMAT, 2, 5) gives
     * "2 hrs 5 mins". Each %d needs an integral argument such as int or long. A double makes
     * String.format throw IllegalFormatConversionException.
     */
    public static final String HRS_MINS_FORMAT = "%d hrs %d mins";
    /**
     * Only the hour word is singular: arguments 1 and 30 give "1 hr 30 mins".
     */
    public static final String HRS_MINS_FORMAT_SINGULAR = "%d hr %d mins";
    public static final String HR_SINGULAR_FORMAT = "%d hr";
    public static final String MINS_FORMAT = "%d mins";

    public static Pattern EMAIL_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
    public static String GPS_MESSAGE = "We are using the GPS of your phone to identify your pickup location. Please tap on the pickup option to select the Address tab and enter your pickup location, if the identified address is inaccurate.";
	// Login Messages
	public static String LOGIN_SUCCESS = "Login Success.";
	public static String LOGIN_FAILURE = "Invalid email or password.";
	public static String LOGIN_VALIDATION_MSG = "Provide email and password";
	public static String LOGIN_EMAIL_VALIDATION_MSG = "Invalid email.";

	// Forgot Password
	public static String FORGOT_PASSWORD_VALIDATION_MSG ="Please provide a valid email ID.";
	/**
	 * Same text as FORGOT_PASSWORD_VALIDATION_MSG, kept as a separate field.
	 */
	public static String FORGOT_PASSWORD_EMAIL_VALIDATION_MSG ="Please provide a valid email ID.";

	// Payment
	public static String PAYMENT_ALL_EMPTY_MSG = "Please Provide All Information";
	public static String PAYMENT_INVALID_CARD_MSG = "Please Enter Valid Credit Card Number";
	public static String PAYMENT_INVALID_EXPIRY_DATE_MSG = "Please Enter Valid Expiry Month & Year";
	public static String PAYMENT_INVALID_CVV_MSG = "Please Enter Valid CVV";
	public static String PAYMENT_INVALID_ZIPCODE_MSG = "Please Enter Valid Zipcode";
	public static String PAYMENT_INVALID_HOLDER_NAME_MSG = "Please Enter Card Holder Name";

	// Registration
	public static String REGISTER_SUCCESS = "Registration Success";
	public static String REGISTER_FAILURE = "Registration Failed. Please Check your credentials.";
	public static String REGISTER_VALIDATION_MSG = "Please provide all of the required information.";
	public static String REGISTER_EMAIL_VALIDATION_MSG = "Please provide a valid email address.";
	public static String REGISTER_PASSWORD_VALIDATION_MSG = "Passwords do not match.";
	public static String REGISTER_MOBILE_NO_VALIDATION_MSG = "Please provide a valid cell phone number.";
	public static String REGISTER_TERMS_AND_CONDITIONS_VALIDATION_MSG = "Please accept the terms and conditions to complete the sign-up process.";
	/**
	 * The length range lives only in this text. Nothing here enforces 8 to under 16 characters.
	 */
	public static String REGISTER_PASSWORDTEXT_VALIDATION_MSG = "Password must be a minimum of 8 characters and less than 16." ;

	// Password change
	public static String PASSWORD_CHANGE_NEWPASSWORD_VALIDATION_MSG = "Please enter new password.";
	public static String PASSWORD_CHANGE_OLDPASSWORD_VALIDATION_MSG = "Please enter your old password.";
	public static String PASSWORD_CHANGE_VALIDATION_MSG = "Please provide all of the required information.";
	public static String PASSWORD_CHANGE_CONFORMPASSWORD_VALIDATION_MSG = "Please confirm new password.";
	public static String PASSWORD_CHANGE_CONFORM_NEW_PASSWORD_VALIDATION_MSG = "Passwords does not match.";

	// Profile
	public static String YOUR_PROFILE_VALIDATION_MSG = "Please provide all of the required information.";

	// Frequent addresses
	public static String SAVE_FREQUENT_VALIDATE_HOME = "Your Home Address can only be updated through our Profile setting under the main menu.  Please consider using an alternative name for saving this address.";
	public static String SAVE_FREQUENT_VALIDATE_ADDRESS = "You are trying to save an invalid address.";
	public static String FREQUENT_ADD_VALIDATION_MSG = "Please provide all of the required information.";

	// Change password
	public static String CHANGE_PASSWORD_VALIDATION_MSG = "Please provide all of the required information.";
	public static String CHANGE_PASSWORD_PASSWORD_VALIDATION_MSG = "Passwords do not match.";
	public static String CHANGE_PASSWORD_CURRENT_PASSWORD_VALIDATION_MSG = "Invalid current password.";
	public static String CHANGE_PASSWORD_SUCESS_MSG = "Your password has been changed successfully.";
	/**
	 * These three repeat the PASSWORD_CHANGE_ texts above word for word. Each is still its own
	 * field, so changing one set leaves the other as it was.
	 */
	public static String CHANGE_PASSWORD_EMPTY_OLD_PWD_MSG = "Please enter your old password.";
	public static String CHANGE_PASSWORD_EMPTY_NEW_PWD_MSG = "Please enter new password.";
	public static String CHANGE_PASSWORD_EMPTY_CONFORM_PWD_MSG = "Please confirm new password.";

	// Promo code
	public static String PROMOCODE_MSG = "Field should not be empty";
	public static String EMPTY_PROMOCODE_MSG = "Please enter the promocode";

	// Book A Ride
	public static String BOOKING_FLOW_VALIDATION_MSG = "Please provide all of the required information.";
	public static String ADVANCE_BOOKING_FLOW_PICKUP_LOCATION_VALIDATTION = "Please provide pickup location.";
	public static String ADVANCE_BOOKING_FLOW_DESTINATION_VALIDATTION = "Please provide destination address.";
	public static String ADVANCE_BOOKING_FLOW_PICKUP_TIME_VALIDATTION = "Please provide pickup time.";
	public static String ADVANCE_BOOKING_FLOW_VEHICLE_VALIDATTION = "Please provide vehicle.";

	// Ride History
	public static String BOOKING_HISTORY_NO_BOOKING = "You don't have any rides to show.<br/>Book a ride come back here";
	public static String BOOKING_HISTORY_CANCEL_MESSAGE = "Are you sure you want to cancel your booking?";
	public static String INVALID_ADDRESS_FORMAT = "Please check your address details.";

	public static String DRIVER_TIPS_EMPTY_EMPTY_MESSAGE = "Please provide Tips.";
	/**
	 * States the under-100 rule for percentage tips. No value here enforces it.
	 */
	public static String DRIVER_TIPS_MORE_THAN_PERCENTAGE = "Tips for you provide in percentage, must be less than 100.";
	public static String BOOKING_SPECIAL_INFO_CHECKBOX_VALIDATION_MESSAGE = "Please agree our information before accept to book a ride.";

	// Track Driver Error Messages
	public static String TRACK_DRIVER_NO_RIDES = "You don't have any accepted rides.<br/>Book a ride and come back here";

	public static String SMS_NOT_ALLOWED = "Your device doesn't support SMS!";
	public static String WHATS_APP_NOT_INSTALLED = "Whatsapp was not found on this phone. please install the app and try again.";
	public static String SUPPORT_TYPE_ERROR_MESSAGE = "Choose any one of type to proceed.";
	public static String SUPPORT_MESSAGE_ERROR_MESSAGE = "Provide message content.";

	public static String CANCEL_BOOKING_WARNING_MESSAGE = "Are you sure you want to cancel?";
	public static String FIRSTTIME_SETUP_NOTES = "Note: <br/> You can always change these settings from:<br/> <b> Main Menu > Settings";

	// Driver Referral
	public static String DRIVER_REFERRAL_EMPTY = "Provide us driver referral code";
	/**
	 * %s takes the driver's name: "Sam" gives "Would you like Sam to be your preferred driver?".
	 */
	public static String DRIVER_REFERRAL_ADD_CONFIRMATION_MESSAGE_FORMAT = "Would you like %s to be your preferred driver?";

	// Preferences
	public static String PREF_LOGIN_STATUS = "LOGIN_STATUS";
	/**
	 * Where these are used as storage keys, the string value, not the field name, is what gets
	 * stored. Changing a value would leave data saved under the old key unreachable. Every value
	 * in this block is distinct, so no two settings share a key.
	 */
	public static String PREF_VEHICLE_SYNC = "VEHICLE_SYNC";
	public static String PREF_CONTENT_SYNC = "CONTENT_SYNC";
	public static String PREf_CUSTOMER_ID = "CUSTOMER_ID";
	public static String PREF_FIRST_NAME = "FIRST_NAME";
	public static String PREF_LAST_NAME = "LAST_NAME";
	public static String PREF_PASSENGER_EMAIL = "PASSENGER_EMAIL";
	public static String PREF_PASSENGER_PASSWORD = "PASSENGER_PASSWORD";
	public static String PREF_PASSENGER_ID = "PASSENGER_ID";
	public static String PREF_PASSENGER_MOBILE = "PASSENGER_MOBILE";
	public static String PREF_LEGAL_STATUS = "LEGAL_STATUS";
	public static String PREF_LEGAL_URL = "LEGAL_URL";
	public static String PREF_BILLING_STATUS = "BILLING_STATUS";
	public static String PREF_REMEMBER_PASSWORD = "REMEMBER_PASSWORD";
	public static String PREF_IS_LEGAL_ACCEPT = "IS_LEGAL_ACCEPT";
	public static String PREF_GOOGLE_API_KEY = "GOOGLE_API_KEY";
	public static String PREF_ENVIRONMENT_TYPE = "ENVIRONMENT_TYPE";
	/**
	 * Here and in the next two fields, the stored key differs from the field name:
	 * "FREQUENT_ADDRESS", "ADDRESS" and "IS_PREFERED_VEHICLE".
	 */
	public static String PREF_FREQUENT_ADDRESSES = "FREQUENT_ADDRESS";
	public static String PREF_PASSENGER_ADDRESS = "ADDRESS";
	public static String PREF_IS_VEHICLE_SELECTION_ENABLE = "IS_PREFERED_VEHICLE";
	public static String PREF_PASSENGER_PREFERED_VEHICLETYPE = "PREFERED_VEHICLETYPE";
	public static String PREF_PASSENGER_GOOGLEID = "GOOGLEID";
	public static String PREF_PASSENGER_FACEBOOKID = "FACEBOOKID";
	public static String PREF_PASSENGER_INSTARIDESTATUS = "INSTARIDESTATUS";
	public static String PREF_PASSENGER_AUTOSHARESTATUS = "AUTOSHARESTATUS";
	public static String PREF_DEAFULT_CARD_TYPE = "DEFAULTCARDTYPE";
	public static String PREF_HOME_ADDRESS = "HOMEADDRESS";
	public static String PREF_IS_RIDE_STATUS_SHOWN = "IS_RIDE_STATUS_SHOWN";
	public static String PREF_IS_INSTA_ALERT = "IS_INSTA_ALERT";
	public static String PREF_CARD_PROVIDER_TYPE = "CARD_PROVIDER_TYPE";
	public static String PREF_PICKUP_TIME = "PICKUP_TIME";
	public static String PREF_PICKUP = "PICKUP";
	public static String PREF_DROP = "DROP";
	public static String PREF_VEHICLE_ID = "VEHICLE_ID";
	public static String PREF_NO_OF_PASSENGERS = "NO_OF_PASSENGERS";
	public static String PREF_BASE_FARE = "BASE_FARE";
	public static String PREF_ESTIMATED_FARE = "ESTIMATED_FARE";
	public static String PREF_ESTIMATED_DISTANCE = "ESTIMATED_DISTANCE";
	/**
	 * Stored as "ENVIRONMENT", a different key from PREF_ENVIRONMENT_TYPE's "ENVIRONMENT_TYPE", so
	 * the two values never overwrite each other.
	 */
	public static String PREF_BRAINTREE_ENVIRONMENT = "ENVIRONMENT";
	public static String PREF_PASSENGER_PROFILE = "PASSENGER_PROFILE";
	public static String PREF_SOCIAL_LOGIN = "SOCIAL_LOGIN";
	public static String PREF_DEVICE_UNIQUE_ID = "DEVICE_UNIQUE_ID";
	public static String PREF_INSTA_ALERT_FIRST_TIME_SETUP = "INSTA_ALERT_FIRST_TIME_SETUP";
	public static String PREF_LAST_ACCEPTED_RIDE_ID = "LAST_ACCEPTED_RIDE_ID";
	public static String PREF_LAST_ACCEPTED_RIDE_PASSENGER_EMAIL = "LAST_ACCEPTED_RIDE_PASSENGER_EMAIL";
	public static String PREF_LAST_ADVANCE_BOOKING_ACCEPTED_RIDE_ID = "LAST_ADVANCE_BOOKING_ACCEPTED_RIDE_ID";
	public static String PREF_LAST_ADVANCE_BOOKING_ACCEPTED_RIDE_PASSENGER_EMAIL = "LAST_ADVANCE_BOOKING_ACCEPTED_RIDE_PASSENGER_EMAIL";
	public static String PREF_VEHICLE_INFO_VIEW = "IS_VEHICLE_INFO_VIEW";
	public static String PREF_ALLOW_BOOKING_MENU_OPTION = "ALLOW_BOOKING_MENU_OPTION";

}

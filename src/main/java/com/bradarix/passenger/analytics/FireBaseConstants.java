/*
 * Defines the string names for analytics screens, plus one property identifier. When one of these
 * values is passed as screenName to FireBaseConfig.sendEvent, it becomes the name of the logged
 * Firebase event. Changing a value therefore changes the name under which new events are recorded
 * and separates them from events logged earlier.
 */
package com.bradarix.passenger.analytics;

public class FireBaseConstants
{
    public static final String PROPERTY_ID = "UA-XXXXXXXX-X";
    /**
     * The values use only letters and underscores, which fits Firebase's event-name rules: start
     * with a letter, use letters, digits and underscores, and stay within 40 characters. The
     * longest here, "Invite_friends_earned_DETAILS", has 29.
     */
    public static final String SIGN_UP_FACE_BOOK_SCREEN = "Sign_Up_Facebook";
    public static final String SIGN_IN_SCREEN = "Sign_In";
    public static final String SIGN_UP_SCREEN = "Sign_Up";
    public static final String ACTIVATION_CODE = "Activation";
    public static final String INSTA_RIDE_CONFIRMATION_SCREEN = "InstaRide_Confirmation";
    public static final String ADVANCE_BOOKING_SCREEN_CONFIRMATION = "Advance_Booking_Confirmation";
    public static final String MAP_ADDRESS_SEARCH_SCREEN = "Map_Address_Search";
    public static final String SEARCH_FOR_DRIVERS_SCREEN = "Searching_For_Driver";
    public static final String ACCEPTED_RIDE_SCREEN = "Accepted_Ride_Details";
    public static final String AIRLINE_DETAIL = "Airline_Detail";
    public static final String ADD_PREFERRED_DRIVER = "Add_Preferred_Driver";
    public static final String TRACK_DRIVER_MAP_SCREEN = "Track_Driver_Map";
    public static final String VEHICLE_INFO_VIEW_SCREEN = "Vehicle_Info";
    public static final String DRIVER_TIP_SCREEN = "Driver_Tip_Activity";
    /**
     * Most HOME_FRAGMENT_ values carry no prefix, so they differ from the screen constants only by
     * their text, for example "Support" here against "Support_Activity" in SUPPORT_SCREEN, or
     * "Advance_Booking" against "Advance_Booking_Confirmation".
     */
    public static final String HOME_FRAGMENT_ACTIVITY_SCREEN = "Home_Fragment_Activity";
    public static final String HOME_FRAGMENT_SETTINGS = "Settings";
    public static final String HOME_FRAGMENT_RATE_CARD = "Rate_Card";
    public static final String HOME_FRAGMENT_PROMOTIONS = "Promotions";
    public static final String HOME_FRAGMENT_SUPPORT = "Support";
    public static final String HOME_FRAGMENT_BOOKING_HISTORY = "Booking_History";
    public static final String HOME_FRAGMENT_TRACK_DRIVER = "Track_Driver_List";
    public static final String HOME_FRAGMENT_ADVANCE_BOOKING = "Advance_Booking";
    /**
     * Events are grouped by this exact value and not by the constant name, so the text must stay
     * as written to match events already logged under it.
     */
    public static final String HOME_FRAGMENT_PREFERRED_DRIVER = "Preffered_Driver";
    public static final String HOME_FRAGMENT_TRACK_FRIENDS_RIDE = "Track_Friends_Ride";
    public static final String HOME_FRAGMENT_INVITE_FRIENDS = "Invite_Friends";
    public static final String HOME_FRAGMENT_PROFILE = "Profile";
    public static final String HOME_FRAGMENT__BOOK_RIDE = "Book_Ride";
    public static final String ADD_TO_FAVORITE_SCREEN = "Add_to_Favorite";
    public static final String TEXT_SEARCH_SCREEN = "Text_Search";
    public static final String VEHICLE_PREF_SCREEN = "Vehicle_Preference";
    public static final String SEARCH_SCREEN = "Search";
    public static final String INSTA_ALERT_PREF_SCREEN = "Insta_Alert_Preference";
    public static final String BOOKING_HISTORY_DETAILS_SCREEN = "Booking_History_Details";
    public static final String PROMOCODE_SCREEN = "Promocode_Activity";
    public static final String INVITE_FRIENDS_EARNING_SCREEN = "Invite_friends_earned_DETAILS";
    public static final String UPDATE_BILLING_SCREEN = "Update_Billing";
    public static final String PAYMENT_FORM_SCREEN = "Payment_Form";
    /**
     * Differs from PAYMENT_FORM_SCREEN only by its suffix, which keeps the two as separate event
     * names.
     */
    public static final String PAYMENT_FORM_LETS_RIDE_SCREEN = "Payment_Form_LETS_RIDE";
    public static final String PAYMENT_CARD_DETAILS_SCREEN = "Payment_Card_Details";
    public static final String SUPPORT_SCREEN = "Support_Activity";
    public static final String TRACK_FRIENDS_RIDE_SCREEN = "Track_Friends_Ride_Details";
    public static final String EDIT_PROFILE_SCREEN = "Edit_profile";
    public static final String CHANGE_PASSWORD_SCREEN = "Change_Password";
    public static final String RESET_PASSWORD_SCREEN = "Reset_Password";
    public static final String EDIT_RIDE_SCREEN = "Edit_Ride";
    public static final String PRIVACY_POLICY_SCREEN = "Privacy_Policy";
}

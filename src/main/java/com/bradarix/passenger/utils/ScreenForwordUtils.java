/*
 * Builds the Intents that move the passenger app between its screens, and shows three push-style
 * alert dialogs from a Bundle. Each builder targets its screen by class through the shared static
 * ALTCommonUtils.currentActivity, tags the Intent with the caller's page name under
 * AsterRideConstant.pageName, and copies its arguments into string, boolean, Serializable or
 * string-array extras; nothing here starts the Intent, so the caller must do that. Every builder
 * except signUp and signUpFaceBook adds the CLEAR_TOP and NEW_TASK flags. The dialog methods read
 * keys (title, message, bookingRefId, driverTips) that homeScreenPushForword also writes, and show
 * each dialog non-cancelable on the current activity.
 */
package com.bradarix.passenger.utils;

import android.content.Intent;
import android.os.Bundle;

import com.draronor.altlib.ALTCommonUtils;
import com.bradarix.passenger.ActivationCodeActivity;
import com.bradarix.passenger.AddPreferredDriverActivity;
import com.bradarix.passenger.AdvanceBookingActivity;
import com.bradarix.passenger.AdvanceBookingConfirmationActivity;
import com.bradarix.passenger.ChangePasswordActivity;
import com.bradarix.passenger.DriverTipsActivity;
import com.bradarix.passenger.DriverTipsAlertDialog;
import com.bradarix.passenger.EditProfileActivity;
import com.bradarix.passenger.EditRideActivity;
import com.bradarix.passenger.FavouriteActivity;
import com.bradarix.passenger.HomeFragmentActivity;
import com.bradarix.passenger.InstaAlertActivity;
import com.bradarix.passenger.InstaAlertPushAlertDialog;
import com.bradarix.passenger.InstaRidePreBookingActivity;
import com.bradarix.passenger.InviteFriendsEarningDetailsActivity;
import com.bradarix.passenger.PaymentCardActivity;
import com.bradarix.passenger.PaymentInfoActivity;
import com.bradarix.passenger.PaymentLetsRideActivity;
import com.bradarix.passenger.PrivacyPolicyActivity;
import com.bradarix.passenger.PromocodeActivity;
import com.bradarix.passenger.ReachedSafelyPushAlertDialog;
import com.bradarix.passenger.ResetPasswordActivity;
import com.bradarix.passenger.RideDetailActivity;
import com.bradarix.passenger.SearchActivity;
import com.bradarix.passenger.SearchAddressInMapActivity;
import com.bradarix.passenger.SignInActivity;
import com.bradarix.passenger.SignUpActivity;
import com.bradarix.passenger.SignUpDialogActivity;
import com.bradarix.passenger.SignUpFacebookActivity;
import com.bradarix.passenger.SupportActivity;
import com.bradarix.passenger.SupportForEditTrip;
import com.bradarix.passenger.TrackDriverActivity;
import com.bradarix.passenger.TrackFriendsRideDetailActivity;
import com.bradarix.passenger.UpdateBillingFormActivity;
import com.bradarix.passenger.VehiclePreferenceActivity;

import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so the one piece of shared state is
 * ALTCommonUtils.currentActivity, read fresh on every call; whichever activity is current at that
 * moment supplies the package context and, for the dialogs, the window.
 */
public class ScreenForwordUtils {

    /**
     * The page name passed as from lets the sign-in screen know which screen sent the user there.
     */
    public static Intent signIn(String from) {
        Intent intent = new Intent();
        // setClass uses the context only to get the package name for the component, so
        // currentActivity must be non-null here; a null context throws NullPointerException inside
        // Intent.setClass.
        intent.setClass(ALTCommonUtils.currentActivity, SignInActivity.class);
        // CLEAR_TOP finishes any activities stacked above an existing SignInActivity in the task
        // instead of piling up another copy on top, and NEW_TASK lets the Intent be started from a
        // context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AsterRideConstant.pageName,from);
        return intent;
    }


    /**
     * Unlike sign-in, no flags are added, so the sign-up screen is pushed onto the current back
     * stack and the previous screen stays beneath it.
     */
    public static Intent signUp(String from) {
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity, SignUpActivity.class);
        intent.putExtra(AsterRideConstant.pageName,from);
        return intent;
    }


    /**
     * Also flag-free; the Facebook id argument is stored under the key "userId", not "id", so the
     * receiving screen must read "userId".
     */
    public static Intent signUpFaceBook(String from,String firstName,String lastName,String id,String accessToken,String email) {
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity, SignUpFacebookActivity.class);
        intent.putExtra("firstName",firstName);
        intent.putExtra("lastName",lastName);
        intent.putExtra("userId",id);
        intent.putExtra("accessToken",accessToken);
        intent.putExtra("email",email);
        intent.putExtra(AsterRideConstant.pageName,from);
        return intent;
    }

    public static Intent resetPassword(String from) {
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity, ResetPasswordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AsterRideConstant.pageName,from);
        return intent;
    }

    /**
     * The int menu id is turned into a string before storing, e.g. 3 becomes "3", so the home
     * screen must read "selectMenu" as a string extra rather than an int.
     */
    public static Intent homeScreenForword(String from,int selectMenuId) {
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity, HomeFragmentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AsterRideConstant.pageName,from);
        intent.putExtra("selectMenu", String.valueOf(selectMenuId));
        return intent;
    }
    /**
     * Arguments are stored under keys that differ from their parameter names: isRegister goes in
     * as "isClear" and pushType as "bookingRefId"; selectMenuId is stored as given, unlike
     * homeScreenForword which converts an int.
     */
    public static Intent homeScreenPushForword(String from,String selectMenuId,
                                               String isRegister,String pushType,
                                               String driverTips, String message,
                                               String title) {
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity, HomeFragmentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AsterRideConstant.pageName,from);
        intent.putExtra("selectMenu", selectMenuId);
        intent.putExtra("isClear", isRegister);
        // "bookingRefId", "driverTips", "message" and "title" are the same keys DriverTipDialog,
        // SafetyAlertDialog and ReachedSafelyDialog look up in the Bundle they are given.
        intent.putExtra("bookingRefId", pushType);
        intent.putExtra("driverTips",driverTips);
        intent.putExtra("message",message);
        intent.putExtra("title",title);
        return intent;
    }

    public static Intent advanceBookingScreenForword(String from) {
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity, AdvanceBookingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AsterRideConstant.pageName, from);
        return intent;
    }

    /**
     * bookingTyp is stored under "bookingType", and searchType under its own name; both are plain
     * strings with no check for null.
     */
    public static Intent SearchScreen(String from, String  bookingTyp, String searchType){
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity, SearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AsterRideConstant.pageName,from);
        intent.putExtra("bookingType",bookingTyp);
        intent.putExtra("searchType",searchType);
        return intent;
    }

    /**
     * fromScreen is a separate extra from the page name, so the map search screen receives two
     * origin values and can tell them apart.
     */
    public static Intent SearchAddressInMap(String from, String  bookingTyp, String searchType, String fromScreen){
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity,SearchAddressInMapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AsterRideConstant.pageName,from);
        intent.putExtra("bookingType",bookingTyp);
        intent.putExtra("searchType",searchType);
        intent.putExtra("fromScreen",fromScreen);
        return intent;
    }

    public static Intent privacyPolicyScreen(String from ){
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity, PrivacyPolicyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AsterRideConstant.pageName,from);
        return intent;
    }

    public static Intent PaymentInfoScreen(String from) {
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity, PaymentInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AsterRideConstant.pageName,from);
        return intent;
    }

    public static Intent VehiclePrefScreen(String from) {
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity, VehiclePreferenceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AsterRideConstant.pageName,from);
        return intent;
    }

    /**
     * The put order below does not follow the parameter order, which is harmless because extras
     * are looked up by key; note that pickup is stored as "pickupLocation".
     */
    public static Intent AdvanceBookingCnfScreen(String from,
                                                 String bookingRefId,
                                                 String pickupTime,
                                                 String pickup,
                                                 String destination,
                                                 String vehicleType,
                                                 String fare,
                                                 String distance,
                                                 String message) {
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity, AdvanceBookingConfirmationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AsterRideConstant.pageName,from);
        intent.putExtra("bookingRefId",bookingRefId);
        intent.putExtra("vehicleType",vehicleType);
        intent.putExtra("pickupTime",pickupTime);
        intent.putExtra("pickupLocation",pickup);
        intent.putExtra("destination",destination);
        intent.putExtra("distance",distance);
        intent.putExtra("fare",fare);
        intent.putExtra("message",message);

        return intent;
    }


    /**
     * Only the vehicle type is forwarded; the pre-booking screen gets no booking reference from
     * here.
     */
    public static Intent InstaRidePrestartScreen(String from,String vehicleType) {
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity, InstaRidePreBookingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AsterRideConstant.pageName,from);
        intent.putExtra("vehicleType",vehicleType);

        return intent;
    }

    public static Intent PaymentCardScreen(String from) {
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity, PaymentCardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AsterRideConstant.pageName,from);
        return intent;
    }

    /**
     * Card type and last four digits travel as strings, so leading zeros in the digits, e.g.
     * "0042", survive unchanged.
     */
    public static Intent PaymentLetsRideScreen(String from,String cardType,String lastFourDigit) {
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity, PaymentLetsRideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AsterRideConstant.pageName,from);
        intent.putExtra("cardType",cardType);
        intent.putExtra("lastFourDigit",lastFourDigit);
        return intent;
    }

    /**
     * The JSON payload is flattened to a string because an Intent cannot carry a JSONObject
     * directly; the receiver must parse it back.
     */
    public static Intent TrackDriver(String from,String bookingRefId, JSONObject dataObj) {
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity, TrackDriverActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AsterRideConstant.pageName, from);
        // A null dataObj simply leaves the "dataObj" extra absent, while bookingRefId is always
        // written, even when null.
        if(dataObj != null)
            intent.putExtra("dataObj", dataObj.toString());
        intent.putExtra("bookingRefId", bookingRefId);
        return intent;
    }

    /**
     * Carries the booking reference so the billing form can tie its update to one booking.
     */
    public static Intent UpdateBillingForm(String from, String bookingRefId) {
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity, UpdateBillingFormActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AsterRideConstant.pageName, from);
        intent.putExtra("bookingRefId", bookingRefId);
        return intent;
    }

    public static Intent EditProfileScreen(String from){
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity, EditProfileActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AsterRideConstant.pageName, from);
        return intent;
    }

    public static Intent ChangePasswordScreen(String from){
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity, ChangePasswordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AsterRideConstant.pageName, from);
        return intent;
    }

    public static Intent InstaAlertScreen(String from) {
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity, InstaAlertActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AsterRideConstant.pageName, from);
        return intent;
    }

    /**
     * The coordinates are stored as strings via String.valueOf, e.g. 12.5 becomes "12.5", so the
     * receiver reads "lat" and "lng" as strings and parses them itself.
     */
    public static Intent favouriteScreen(String from, double lat, double lng, String latLngPos) {
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity, FavouriteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AsterRideConstant.pageName, from);
        intent.putExtra("lat", String.valueOf(lat));
        intent.putExtra("lng", String.valueOf(lng));
        // latLngPos is stored under "address", not under its parameter name.
        intent.putExtra("address", latLngPos);
        return intent;
    }

    /**
     * rideoObj must be non-null: it is converted with toString() without a guard, so null throws
     * NullPointerException before any Intent is returned.
     */
    public static Intent RideDetailScreen(String from, JSONObject rideoObj){
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity, RideDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AsterRideConstant.pageName, from);
        intent.putExtra("rideObj",rideoObj.toString());
        return intent;
    }

    /**
     * The friend's name is stored as "passengerName"; like RideDetailScreen, rideoObj must be
     * non-null and goes under "rideObj".
     */
    public static Intent TrackFriendsRideDetailScreen(String from, JSONObject rideoObj, String friendsName){
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity, TrackFriendsRideDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AsterRideConstant.pageName, from);
        intent.putExtra("passengerName",friendsName);
        intent.putExtra("rideObj",rideoObj.toString());
        return intent;
    }

    public static Intent inviteFriendsEarning(String from){
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity, InviteFriendsEarningDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AsterRideConstant.pageName, from);
        return intent;
    }

    /**
     * The checked state is a primitive and is always written; the driver details are serialized
     * only when present, so the receiver must handle a missing "driverDetails" extra.
     */
    public static Intent addPreferredDriverActivity(String from, JSONObject driverDetailsObj, boolean isChecked) {
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity, AddPreferredDriverActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AsterRideConstant.pageName,from);
        intent.putExtra("isCheckedPreferredDriver", isChecked);
        if(driverDetailsObj != null)
            intent.putExtra("driverDetails",driverDetailsObj.toString());

        return intent;
    }
    /**
     * Credentials and a message are passed straight through so the activation screen can act on
     * the same account without asking again.
     */
    public static Intent activationCodeActivity(String from,String mail,String password,Boolean type,
                                                String message){
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity, ActivationCodeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("mail",mail);
        intent.putExtra("password",password);
        // type is a boxed Boolean, so Java picks the Serializable overload of putExtra; a null
        // value is stored as null instead of being unboxed and throwing.
        intent.putExtra("type",type);
        intent.putExtra("message",message);
        intent.putExtra(AsterRideConstant.pageName,from);
        return intent;
    }
    /**
     * Passes the mail and password through to the support screen under the same keys used by the
     * activation and sign-up dialog builders.
     */
    public static Intent supportActivity(String from, String mail, String password ){
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity, SupportActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("mail",mail);
        intent.putExtra("password",password);
        intent.putExtra(AsterRideConstant.pageName,from);
        return intent;
    }

    /**
     * Both the previous and the new first name, last name and mobile are carried under "pre…" and
     * "new…" keys so the dialog can show them side by side.
     */
    public static Intent signupDialogActivity(String from, String prefirstname, String prelastName, String premobile, String newfirstName, String newlastName, String newmobile, String password, String mail){
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity, SignUpDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("mail",mail);
        intent.putExtra("password",password);
        intent.putExtra("preFirstName",prefirstname);
        intent.putExtra("preLastName",prelastName);
        intent.putExtra("preMobile",premobile);
        intent.putExtra("newFirstName",newfirstName);
        intent.putExtra("newLastName",newlastName);
        intent.putExtra("newMobile",newmobile);
        intent.putExtra(AsterRideConstant.pageName,from);
        return intent;
    }

    public static Intent EditRideScreen(String from){
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity, EditRideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AsterRideConstant.pageName,from);
        return intent;
    }

    /**
     * Reuses the "rideObj" key from RideDetailScreen; jsonObject must be non-null for the same
     * reason.
     */
    public static Intent PromocodeActivity(String from, JSONObject jsonObject){
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity, PromocodeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AsterRideConstant.pageName,from);
        intent.putExtra("rideObj",jsonObject.toString());
        return intent;
    }
    /**
     * Opens the edit-trip support screen; the parameter BookingRefId is stored under the
     * lower-case key "bookingRefId".
     */
    public static Intent supportActivityFromEditIcon(String from, String BookingRefId ){
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity, SupportForEditTrip.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AsterRideConstant.pageName,from);
        intent.putExtra("bookingRefId",BookingRefId);
        return intent;
    }

    /**
     * The tip options go into a separate Bundle and are merged in with putExtras; since
     * "tipsarray" clashes with no other key, merging it before or after the other puts gives the
     * same result.
     */
    public static Intent AddTipsScreen(String from,String title, String message, String[] tipsArray, boolean isDefault){
        Bundle b = new Bundle();
        b.putStringArray("tipsarray", tipsArray);
        Intent intent = new Intent();
        intent.setClass(ALTCommonUtils.currentActivity, DriverTipsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("isDefault", isDefault);
        intent.putExtras(b);
        intent.putExtra(AsterRideConstant.pageName,from);
        return intent;
    }

    /**
     * Builds and shows the tip dialog from a push Bundle. bookingRefId falls back to "" only when
     * the key is missing; a key present with a null value still yields null.
     */
    public static void DriverTipDialog(Bundle bundle) {
        String bookingRefId = "";
        if (bundle.containsKey("bookingRefId"))
            bookingRefId = bundle.getString("bookingRefId");
        String data = null;
        if (bundle.containsKey("driverTips"))
            data = bundle.getString("driverTips");
        String[] spilitObj = null;
        // The comma-separated tips become an array, e.g. "5,10,15" gives {"5","10","15"}; trailing
        // empty fields are dropped by split, so "5,10," gives two items, and a missing key leaves
        // the array null.
        if (data != null)
            spilitObj = data.split(",");
        // Message and title default to "" when their keys are absent, so the dialog never receives
        // null for a missing key.
        DriverTipsAlertDialog driverTipsAlertDialog = new DriverTipsAlertDialog(ALTCommonUtils.currentActivity,
                bookingRefId,
                spilitObj,
                bundle.containsKey("message") ? bundle.getString("message"):"",
                bundle.containsKey("title") ? bundle.getString("title"):"");
        // Non-cancelable means the back button and outside taps do not dismiss the dialog; it
        // closes only through its own controls.
        driverTipsAlertDialog.setCancelable(false);
        driverTipsAlertDialog.show();
    }

    /**
     * Shows the insta-alert push dialog on the current activity, with title and booking reference
     * each defaulting to "" when absent; it cannot be dismissed by back or outside taps.
     */
    public static void SafetyAlertDialog(Bundle bundle) {
        InstaAlertPushAlertDialog mInstaAlertPush = new InstaAlertPushAlertDialog(ALTCommonUtils.currentActivity,
                bundle.containsKey("title") ? bundle.getString("title"):"",
                bundle.containsKey("bookingRefId") ? bundle.getString("bookingRefId"):"");
        mInstaAlertPush.setCancelable(false);
        mInstaAlertPush.show();
    }

    /**
     * Same pattern as SafetyAlertDialog but for the reached-safely alert: same keys, same ""
     * defaults, and also non-cancelable.
     */
    public static void ReachedSafelyDialog(Bundle bundle) {
        ReachedSafelyPushAlertDialog mReachedSafelyAlert = new ReachedSafelyPushAlertDialog(ALTCommonUtils.currentActivity,
                bundle.containsKey("title") ? bundle.getString("title"):"",
                bundle.containsKey("bookingRefId") ? bundle.getString("bookingRefId"):"");
        mReachedSafelyAlert.setCancelable(false);
        mReachedSafelyAlert.show();
    }
}

/*
 * Runs the passenger account flows through the real screens under Robolectric: sign-up and
 * activation, password reset and change, profile edit, Facebook sign-in and the app-version check.
 * Each test types into fields and clicks views, moves to each started activity with next, and
 * closes app messages with ok. It then checks what the Store recorded. Codes are read back from
 * Store.outbox through codeSentTo, so a test can only type a code after the step that mails it.
 */
package com.bradarix.passenger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.stubserver.AccountApi;
import com.bradarix.stubserver.Store;
import com.draronor.altlib.ALTCommonUtils;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs run through the screens against the stand-in server, then the rules they rest on. */
public class AccountJobsTest extends AppTest {

	@After
	public void noFacebookUser() {
		// The Facebook test profile and AccountApi's version fields are static. Clearing the
		// profile and putting both versions back to "1.0" undoes what the Facebook and update
		// tests set, so later tests do not inherit it.
		LoginManager.setTestProfile(null);
		AccountApi.oldestAppVersion = AccountApi.newestAppVersion = "1.0";
	}

	@Test
	public void signUpShowsTheTermsAndActivatesWithTheCodeSent() {
		// The happy path: the terms dialog loads a page ending in /legal.html, its back image
		// closes it, and after activation the passenger lands on DriverTipsActivity with active
		// set in the Store.
		SignUpActivity signUp = openSignUp();
		click(signUp, R.id.sign_up_accept_terms_and_cond_text);
		// The dialog appears only after the click is handled, so the test waits for it before
		// reading its WebView.
		waitFor("terms", () -> ShadowDialog.getLatestDialog() instanceof TermsAndConditionsDialog);
		Dialog terms = ShadowDialog.getLatestDialog();
		assertTrue(shadowOf((WebView) terms.findViewById(R.id.t_c_wevview)).getLastLoadedUrl().endsWith("/legal.html"));
		click(terms.findViewById(R.id.t_and_c_header_back_img));
		fillSignUp(signUp, "Bob", "Ray", "bob@example.com", "415-555-0142", "bobsecret1");
		click(signUp, R.id.signup_button);
		ActivationCodeActivity activation = next(signUp, ActivationCodeActivity.class);
		waitShown(activation, "We have sent an activation code to bob@example.com");
		type(activation, R.id.signupActivatingCodeValue, codeSentTo("bob@example.com"));
		click(activation, R.id.activateButton);
		ok(activation, "Your account is activated.");
		next(activation, DriverTipsActivity.class);
		assertTrue(Store.byEmail("bob@example.com").active);
	}

	@Test
	public void activationTakesOnlyTheCodeIssuedToThatPassengerAndResendsIt() {
		// Two passengers sign up, so each has a code. The rest of the test shows the activation
		// screen accepts only its own passenger's code.
		signUp("Eve", "eve@example.com");
		ActivationCodeActivity activation = signUp("Dan", "dan@example.com");
		// An empty code is refused on the screen with its own message, before any code check.
		click(activation, R.id.activateButton);
		ok(activation, "Please Enter the Activation Code");
		type(activation, R.id.signupActivatingCodeValue, codeSentTo("eve@example.com"));
		click(activation, R.id.activateButton);
		ok(activation, "The activation code is not valid.");
		// The code is read before the resend, so the equality check after it shows the resent mail
		// carries the same code rather than a new one.
		String code = codeSentTo("dan@example.com");
		click(activation, R.id.resendButton);
		ok(activation, "The code has been sent again to dan@example.com.");
		// codeSentTo reads the newest mail, which is the resent one at this point.
		assertEquals(code, codeSentTo("dan@example.com"));
		type(activation, R.id.signupActivatingCodeValue, code);
		click(activation, R.id.activateButton);
		ok(activation, "Your account is activated.");
		next(activation, DriverTipsActivity.class);
		assertTrue(Store.byEmail("dan@example.com").active && !Store.byEmail("eve@example.com").active);
	}

	@Test
	public void tooManyWrongCodesLeadToTheSupportForm() {
		ActivationCodeActivity activation = signUp("Fay", "fay@example.com");
		// Five wrong codes in a row are each refused normally.
		for (int i = 0; i < 5; i++) {
			type(activation, R.id.signupActivatingCodeValue, "000000");
			click(activation, R.id.activateButton);
			ok(activation, "The activation code is not valid.");
		}
		type(activation, R.id.signupActivatingCodeValue, codeSentTo("fay@example.com"));
		click(activation, R.id.activateButton);
		// After five failures, even the correct code is refused and the passenger is sent to
		// SupportActivity.
		ok(activation, "Too many wrong codes. Please contact support.");
		SupportActivity support = next(activation, SupportActivity.class);
		click(support, R.id.support_submit);
		ok(support, "Choose any one of type to proceed.");
		Spinner spinner = support.findViewById(R.id.support_spinner);
		// Rows of the drop-down can be clicked only after the support types have loaded, which
		// this static field signals.
		waitFor("the support types", () -> SupportActivity.mSupportOptionSpinnerTextView != null);
		// Row index 5 is the type the final assertion expects to appear as [Other].
		click(spinner.getAdapter().getDropDownView(5, null, spinner).findViewById(R.id.spinner_row_text));
		click(support, R.id.support_submit);
		ok(support, "Provide message content.");
		type(support, R.id.support_msg, "My code is refused.");
		click(support, R.id.support_submit);
		ok(support, "Thank you. Our support team will contact you at fay@example.com.");
		next(support, SignInActivity.class);
		// The support mail is keyed by AccountApi.SUPPORT_MAIL. Its text is "From <email>
		// [<type>]: <message>", and the email is the one used at sign-up.
		assertEquals("From fay@example.com [Other]: My code is refused.", Store.outbox.get(AccountApi.SUPPORT_MAIL));
	}

	@Test
	public void signingUpAgainWithOtherDetailsAsksWhichToKeep() {
		// The first sign-up stores the helper's fixed last name and mobile, which are the details
		// on record shown below.
		signUp("Gus", "gus@example.com");
		SignUpActivity signUp = openSignUp();
		fillSignUp(signUp, "Gil", "Lane", "gus@example.com", "415-555-0199", "secret123");
		click(signUp, R.id.signup_button);
		SignUpDialogActivity choice = next(signUp, SignUpDialogActivity.class);
		// The record lists the mobile as typed with dashes, while the entered details show the new
		// mobile as digits only.
		waitShown(choice, "Details on record\nGus\nRay\n415-555-0142\nDetails you entered\nGil\nLane\n4155550199");
		click(choice, R.id.updateButton);
		next(choice, ActivationCodeActivity.class);
		// Choosing update replaces the stored name and mobile, with the mobile stored without
		// dashes.
		assertEquals("Gil Lane 4155550199", name(Store.byEmail("gus@example.com")) + " " + Store.byEmail("gus@example.com").mobile);
	}

	@Test
	public void forgottenPasswordIsSetAgainWithTheCodeSent() {
		// passenger() puts an activated account straight into the Store, bypassing the screens,
		// and returns it.
		passenger("gail@example.com", "oldsecret1");
		SignInActivity signIn = start(SignInActivity.class, new Intent());
		click(signIn, R.id.login_forgotPassword);
		ResetPasswordActivity reset = next(signIn, ResetPasswordActivity.class);
		type(reset, R.id.reset_password_email_value, "gail@example.com");
		click(reset, R.id.reset_password_send_button);
		ok(reset, "We have sent a code to gail@example.com.");
		signIn = next(reset, SignInActivity.class);
		type(signIn, R.id.login_email_value, "gail@example.com");
		// Signing in with the password the passenger wants next opens the create-password screen,
		// not the home screen, because a reset code is pending.
		type(signIn, R.id.login_password_value, "newsecret1");
		click(signIn, R.id.login_signin_button);
		ActivationCodeActivity activation = next(signIn, ActivationCodeActivity.class);
		waitShown(activation, "Create Password");
		createPassword(activation, codeSentTo("gail@example.com"), "newsecret1", "newsecret1");
		ok(activation, "Your password has been set.");
		next(activation, HomeFragmentActivity.class);
		// signIn is called again to prove the new password now works.
		signIn("gail@example.com", "newsecret1");
	}

	@Test
	public void changePasswordFromSettings() {
		passenger("ivy@example.com", "oldsecret1");
		ChangePasswordActivity change = changePassword(signIn("ivy@example.com", "oldsecret1"));
		// typePasswords fills the old, new and confirm fields in that order.
		typePasswords(change, "oldsecret1", "newsecret1", "newsecret1");
		click(change, R.id.change_password_save_button);
		ok(change, "Your password has been changed successfully.");
		next(change, HomeFragmentActivity.class);
		signIn("ivy@example.com", "newsecret1");
	}

	@Test
	public void profileEditShowsTheNewNameOnTheProfileAndInTheMenu() {
		passenger("jo@example.com", "secret123");
		HomeFragmentActivity home = signIn("jo@example.com", "secret123");
		// The profile is opened by its index in the menu list,
		// AsterRideConstant.FRAGMENT_MENU_PROFILE.
		shadowOf((ListView) home.findViewById(R.id.home_menu_list)).performItemClick(AsterRideConstant.FRAGMENT_MENU_PROFILE);
		// The profile shows the name, then the email, then the mobile with dashes, each on its own
		// line.
		waitShown(home, "Ann Lee\njo@example.com\n415-555-0100");
		click(home, R.id.profile_edit);
		EditProfileActivity edit = next(home, EditProfileActivity.class);
		type(edit, R.id.edit_profile_first_name_value, "Joan");
		type(edit, R.id.edit_profile_last_name_value, "Park");
		type(edit, R.id.edit_profile_addresss_value, "1 Market St");
		click(edit, R.id.edit_profile_save);
		ok(edit, "Your profile has been updated.");
		home = next(edit, HomeFragmentActivity.class);
		// Checks that the home screen shows the saved name rather than the one it had before the
		// edit.
		waitShown(home, "Joan Park\njo@example.com\n415-555-0100");
		assertTrue(shown(home).contains("1 Market St"));
		click(home, R.id.home_screen_menu_toggle_image);
		waitShown(home, "Booking History");
		// The menu header must show the new name too, so it is checked after the menu is opened.
		assertTrue(texts(home.findViewById(R.id.home_menu_list)).contains("Joan Park"));
	}

	@Test
	public void facebookSignInAsksForTheMobileOnceThenSignsStraightIn() throws Exception {
		// The profile includes an email, so the Facebook sign-up screen only needs to ask for the
		// mobile.
		LoginManager.setTestProfile(new JSONObject().put("id", "fb77").put("first_name", "Hal").put("last_name", "Moe")
				.put("email", "hal@example.com"));
		SignInActivity signIn = start(SignInActivity.class, new Intent());
		click(signIn, R.id.login_facebook_signin_button);
		SignUpFacebookActivity facebook = next(signIn, SignUpFacebookActivity.class);
		waitShown(facebook, "Hal Moe");
		// With the email taken from Facebook, its field is hidden rather than left empty.
		assertEquals(View.GONE, facebook.findViewById(R.id.signup_facebook_email_value).getVisibility());
		type(facebook, R.id.signup_facebook_mobile_value, "415-555-0177");
		((CheckBox) facebook.findViewById(R.id.signup_facebook_accept_t_and_c_checkbox)).setChecked(true);
		click(facebook, R.id.signup_facebook_signup_button);
		next(facebook, DriverTipsActivity.class);
		// A second sign-in with the same Facebook profile goes straight to HomeFragmentActivity
		// because the account now exists.
		signIn = start(SignInActivity.class, new Intent());
		click(signIn, R.id.login_facebook_signin_button);
		next(signIn, HomeFragmentActivity.class);
		assertEquals("Hal Moe", name(Store.byEmail("hal@example.com")));
	}

	@Test
	public void signUpChecksItsFieldsAndTheServerRefusesATakenEmailOrAnUnknownReferralCode() {
		// This account exists so the taken-email case below can hit it.
		passenger("kim@example.com", "secret123");
		SignUpActivity signUp = openSignUp();
		// The checks run in a fixed order: required fields, password match, email form, mobile
		// form, and then the server's email and referral checks. Each case changes one field from
		// a valid sign-up.
		click(signUp, R.id.signup_button);
		ok(signUp, "Please provide all of the required information.");
		fillSignUp(signUp, "Lou", "Ray", "lou@example.com", "415-555-0142", "secret123");
		// Typing after fillSignUp overwrites the matching confirm password it set.
		type(signUp, R.id.signup_confirm_password_value, "secret124");
		click(signUp, R.id.signup_button);
		ok(signUp, "Passwords do not match.");
		fillSignUp(signUp, "Lou", "Ray", "lou@example", "415-555-0142", "secret123");
		click(signUp, R.id.signup_button);
		ok(signUp, "Please provide a valid email address.");
		// The same digits without dashes are refused, so the screen expects the dashed form.
		fillSignUp(signUp, "Lou", "Ray", "lou@example.com", "4155550142", "secret123");
		click(signUp, R.id.signup_button);
		ok(signUp, "Please provide a valid cell phone number.");
		fillSignUp(signUp, "Lou", "Ray", "kim@example.com", "415-555-0142", "secret123");
		click(signUp, R.id.signup_button);
		ok(signUp, "An account already exists for kim@example.com. Please sign in.");
		fillSignUp(signUp, "Lou", "Ray", "lou@example.com", "415-555-0142", "secret123");
		type(signUp, R.id.signup_referral_code_value, "NOPE1");
		click(signUp, R.id.signup_button);
		ok(signUp, "The referral code NOPE1 is not valid.");
		// A refused referral code is also cleared from its field.
		assertEquals("", ((TextView) signUp.findViewById(R.id.signup_referral_code_value)).getText().toString());
		// None of the failed attempts created an account.
		assertEquals(null, Store.byEmail("lou@example.com"));
	}

	/** SignUpDialog, the dialog form of that choice: no screen calls its opener AsterRideUtils.signUpDialog, so the test does. */
	@Test
	public void keepingThePreviousDetailsLeavesThemAsTheyWere() {
		signUp("Max", "max@example.com");
		SignUpActivity signUp = openSignUp();
		// The arguments are the details on record (first, last, mobile), then the entered details,
		// then the already-hashed password and the email.
		AsterRideUtils.signUpDialog(signUp, "Max", "Ray", "415-555-0142", "Mat", "Roe", "415-555-0143",
				ALTCommonUtils.getMD5String("secret999"), "max@example.com");
		waitShown(signUp, "Max\nRay\n415-555-0142");
		click(ShadowDialog.getLatestDialog().findViewById(R.id.keepButton));
		next(signUp, ActivationCodeActivity.class);
		Store.Passenger max = Store.byEmail("max@example.com");
		// Keeping leaves the recorded name and mobile, with its dashes, but the stored password is
		// the hash passed to the dialog, not the one from the first sign-up.
		assertEquals("Max Ray 415-555-0142 " + ALTCommonUtils.getMD5String("secret999"), name(max) + " " + max.mobile + " " + max.password);
	}

	@Test
	public void signingInBeforeActivatingAsksForTheCodeAndANewPassword() {
		// An account that signed up but never activated.
		signUp("Ned", "ned@example.com");
		SignInActivity signIn = start(SignInActivity.class, new Intent());
		type(signIn, R.id.login_email_value, "ned@example.com");
		// The password typed here does not matter; the screen asks for the code and a new password
		// instead.
		type(signIn, R.id.login_password_value, "whatever1");
		click(signIn, R.id.login_signin_button);
		ActivationCodeActivity activation = next(signIn, ActivationCodeActivity.class);
		waitShown(activation, "Enter the code we have sent to ned@example.com and choose a password.");
		// Cases run in the screen's order of checks: empty fields, mismatch, wrong code, then
		// success.
		createPassword(activation, "", "", "");
		ok(activation, "Please provide all of the required information.");
		createPassword(activation, codeSentTo("ned@example.com"), "newsecret1", "newsecret2");
		ok(activation, "Passwords do not match.");
		createPassword(activation, "111111", "newsecret1", "newsecret1");
		ok(activation, "The activation code is not valid.");
		createPassword(activation, codeSentTo("ned@example.com"), "newsecret1", "newsecret1");
		ok(activation, "Your password has been set.");
		next(activation, DriverTipsActivity.class);
	}

	@Test
	public void resetPasswordChecksTheEmailAndTheServerKnowsOnlyItsPassengers() {
		SignInActivity signIn = start(SignInActivity.class, new Intent());
		click(signIn, R.id.login_forgotPassword);
		ResetPasswordActivity reset = next(signIn, ResetPasswordActivity.class);
		// An empty field and a malformed email are refused on the screen with different messages.
		// Only a well-formed address reaches the server, which refuses an email it has no
		// passenger for.
		click(reset, R.id.reset_password_send_button);
		ok(reset, "Please provide a valid email ID.");
		type(reset, R.id.reset_password_email_value, "nobody@example");
		click(reset, R.id.reset_password_send_button);
		ok(reset, "Invalid email.");
		type(reset, R.id.reset_password_email_value, "nobody@example.com");
		click(reset, R.id.reset_password_send_button);
		ok(reset, "We could not find an account for nobody@example.com.");
	}

	@Test
	public void changePasswordChecksItsFieldsAndTheServerChecksTheOldPassword() {
		Store.Passenger oz = passenger("oz@example.com", "oldsecret1");
		ChangePasswordActivity change = changePassword(signIn("oz@example.com", "oldsecret1"));
		// Cases follow the screen's order of checks: old password present, match, length, then the
		// server's check of the old password.
		click(change, R.id.change_password_save_button);
		ok(change, "Please enter your old password.");
		typePasswords(change, "oldsecret1", "newsecret1", "newsecret2");
		click(change, R.id.change_password_save_button);
		ok(change, "Passwords do not match.");
		typePasswords(change, "oldsecret1", "short", "short");
		click(change, R.id.change_password_save_button);
		// By the message, a valid password is 8 to 15 characters long.
		ok(change, "Password must be a minimum of 8 characters and less than 16.");
		typePasswords(change, "wrongsecret", "newsecret1", "newsecret1");
		click(change, R.id.change_password_save_button);
		ok(change, "Invalid current password.");
		// Passwords are stored as MD5 hashes, and none of the refused attempts changed the stored
		// one.
		assertEquals(ALTCommonUtils.getMD5String("oldsecret1"), oz.password);
	}

	@Test
	public void editProfileChecksTheNameAndMobile() {
		passenger("pia@example.com", "secret123");
		HomeFragmentActivity home = signIn("pia@example.com", "secret123");
		// waitShown on the email waits for the profile fragment to load before the edit button is
		// clicked.
		shadowOf((ListView) home.findViewById(R.id.home_menu_list)).performItemClick(AsterRideConstant.FRAGMENT_MENU_PROFILE);
		waitShown(home, "pia@example.com");
		click(home, R.id.profile_edit);
		EditProfileActivity edit = next(home, EditProfileActivity.class);
		type(edit, R.id.edit_profile_first_name_value, "");
		click(edit, R.id.edit_profile_save);
		ok(edit, "Please provide all of the required information.");
		type(edit, R.id.edit_profile_first_name_value, "Pia");
		// A mobile that starts with 0 is refused even though it is in dashed form.
		type(edit, R.id.edit_profile_mobile_value, "004-555-0100");
		click(edit, R.id.edit_profile_save);
		ok(edit, "Please provide a valid cell phone number.");
		// The stored mobile is the digits-only form and is unchanged by the refused edits.
		assertEquals("4155550100", Store.byEmail("pia@example.com").mobile);
	}

	@Test
	public void facebookSignUpChecksItsFieldsAndAKnownEmailSignsStraightIn() throws Exception {
		// This profile has no email, so the Facebook sign-up screen must ask for one.
		LoginManager.setTestProfile(new JSONObject().put("id", "fb88").put("first_name", "Quin").put("last_name", "Day"));
		SignInActivity signIn = start(SignInActivity.class, new Intent());
		click(signIn, R.id.login_facebook_signin_button);
		SignUpFacebookActivity facebook = next(signIn, SignUpFacebookActivity.class);
		waitShown(facebook, "Quin Day");
		// Checks run in order: required fields, mobile form, then acceptance of the terms; none of
		// them creates an account.
		click(facebook, R.id.signup_facebook_signup_button);
		ok(facebook, "Please provide all of the required information.");
		type(facebook, R.id.signup_facebook_email_value, "quin@example.com");
		type(facebook, R.id.signup_facebook_mobile_value, "415-555");
		click(facebook, R.id.signup_facebook_signup_button);
		ok(facebook, "Invalid mobile number");
		type(facebook, R.id.signup_facebook_mobile_value, "415-555-0188");
		click(facebook, R.id.signup_facebook_signup_button);
		ok(facebook, "Please accept the terms and conditions to complete the sign-up process.");
		passenger("rae@example.com", "secret123");
		// This profile's email belongs to an existing passenger, so signing in goes straight home
		// and links the Facebook id to that account.
		LoginManager.setTestProfile(new JSONObject().put("id", "fb99").put("first_name", "Rae").put("last_name", "Lee")
				.put("email", "rae@example.com"));
		signIn = start(SignInActivity.class, new Intent());
		click(signIn, R.id.login_facebook_signin_button);
		next(signIn, HomeFragmentActivity.class);
		assertEquals("fb99", Store.byEmail("rae@example.com").facebookId);
		// The earlier refused Facebook sign-up left no account.
		assertEquals(null, Store.byEmail("quin@example.com"));
	}

	/** Opens Settings from the menu, then its Change Password row. */
	private static ChangePasswordActivity changePassword(HomeFragmentActivity home) {
		// The settings list exists only once the settings fragment has loaded, hence the wait
		// before using it.
		shadowOf((ListView) home.findViewById(R.id.home_menu_list)).performItemClick(AsterRideConstant.FRAGMENT_MENU_SETTINGS);
		waitFor("settings", () -> home.findViewById(R.id.settings_menu_list_view) != null);
		shadowOf((ListView) home.findViewById(R.id.settings_menu_list_view))
				.performItemClick(Arrays.asList(AsterRideConstant.SETTINGS_NAME_ARRAY).indexOf(AsterRideConstant.SETTING_CHANGE_PASSWORD));
		return next(home, ChangePasswordActivity.class);
	}

	private static void typePasswords(Activity change, String old, String password, String confirm) {
		type(change, R.id.change_password_old_value, old);
		type(change, R.id.change_password_new_value, password);
		type(change, R.id.change_password_confirm_value, confirm);
	}

	private static void createPassword(Activity activation, String code, String password, String confirm) {
		// The create-password screen uses activatingCodeValue, not the signupActivatingCodeValue
		// field of plain activation.
		type(activation, R.id.activatingCodeValue, code);
		type(activation, R.id.password_value, password);
		type(activation, R.id.confirm_password_value, confirm);
		click(activation, R.id.activateButton);
	}

	/**
	 * Joins first and last name with one space, the form the assertions compare against.
	 */
	private static String name(Store.Passenger p) {
		return p.firstName + " " + p.lastName;
	}

	/** The sign-up screen, as the sign-in screen's link opens it. */
	private static SignUpActivity openSignUp() {
		SignInActivity signIn = start(SignInActivity.class, new Intent());
		click(signIn, R.id.login_newusers);
		return next(signIn, SignUpActivity.class);
	}

	/** Signs up through the screens and gives the activation screen it opens. */
	private static ActivationCodeActivity signUp(String first, String email) {
		SignUpActivity signUp = openSignUp();
		// Every passenger made this way shares the same last name, mobile and password; only the
		// first name and email differ.
		fillSignUp(signUp, first, "Ray", email, "415-555-0142", "secret123");
		click(signUp, R.id.signup_button);
		return next(signUp, ActivationCodeActivity.class);
	}

	/** Waits for the app's message and closes it with OK. */
	private static void ok(Activity activity, String message) {
		waitShown(activity, message);
		// Assumes the message is the latest dialog and that it has a message_ok button.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.message_ok));
	}

	private static void fillSignUp(Activity signUp, String first, String last, String email, String mobile, String password) {
		type(signUp, R.id.signup_first_name_value, first);
		type(signUp, R.id.signup_last_name_value, last);
		type(signUp, R.id.signup_email_value, email);
		type(signUp, R.id.signup_mobile_value, mobile);
		type(signUp, R.id.signup_password_value, password);
		// The confirm field gets the same password, so the fields pass the match check unless a
		// test overwrites it.
		type(signUp, R.id.signup_confirm_password_value, password);
		((CheckBox) signUp.findViewById(R.id.signin_facebook_accept_t_and_c_checkbox)).setChecked(true);
	}

	/** The code in the last mail the server sent to the address. */
	@Test
	public void anOlderAppIsAskedToUpdateAtSignIn() {
		passenger("uma@example.com", "secret123");
		// Raising only the newest version gives the optional "Update available" dialog, whose
		// update button opens the app's market page.
		AccountApi.newestAppVersion = "1.1";
		SignInActivity signIn = start(SignInActivity.class, new Intent());
		type(signIn, R.id.login_email_value, "uma@example.com");
		type(signIn, R.id.login_password_value, "secret123");
		click(signIn, R.id.login_signin_button);
		waitShown(signIn, "Update available");
		click(ShadowDialog.getLatestDialog().findViewById(R.id.update_done));
		assertEquals("market://details?id=com.bradarix.passenger", shadowOf(signIn).getNextStartedActivity().getDataString());

		// older than the oldest release served: Update is the only way on
		AccountApi.oldestAppVersion = "1.1";
		click(signIn, R.id.login_signin_button);
		waitShown(signIn, "Update required");
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.update_cancel).getVisibility());
	}

	private static String codeSentTo(String email) {
		// Outbox holds one mail per address, so this is the latest one sent there.
		String mail = Store.outbox.get(email);
		// The code is the last six characters of the mail; a mail ending in "code 482913" gives
		// "482913".
		return mail.substring(mail.length() - 6);
	}
}

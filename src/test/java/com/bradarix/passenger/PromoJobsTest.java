/*
 * End-to-end Robolectric tests of the side-menu screens a passenger reaches after signing in:
 * promo codes, inviting friends and referral earnings, the rate card, preferred drivers and
 * support requests. Each test makes a passenger in the stub server's Store, signs in and opens a
 * menu row through the static drawer list. It then taps views, types text and waits for the
 * messages the server's replies produce. Dialog buttons are found on the dialog Robolectric
 * recorded last, so every confirm or OK tap comes after the wait that shows that dialog. Some
 * tests put data into Store before sign-in, or read Store afterwards, to check what the server
 * kept or mailed.
 */
package com.bradarix.passenger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bradarix.passenger.adapter.SupportSpinnerAdapter;
import com.bradarix.stubserver.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PromoJobsTest extends AppTest {

	/** Opens a row of the home screen's side menu, as a tap on it does. */
	static void menu(HomeFragmentActivity home, int row) {
		click(home, R.id.home_screen_menu_toggle_image);
		// Position and id are both the row number, and no row view is passed.
		HomeFragmentActivity.mDrawerList.performItemClick(null, row, row);
		// Waiting on the static selected position lets the row's screen be switched in before the
		// caller looks for its views.
		waitFor("menu row " + row, () -> HomeFragmentActivity.mSelectedMenuPosition == row);
	}

	/** Taps a view of the dialog that is open. */
	static void clickDialog(int id) {
		// This reaches the right button only when the wanted dialog is the one opened last, which
		// is why callers wait for its text first.
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(dialog.findViewById(id));
	}

	/**
	 * The password is fixed and only the email varies, so every test that calls this passes its
	 * own email to get its own passenger.
	 */
	private static HomeFragmentActivity home(String email) {
		passenger(email, "secret123");
		return signIn(email, "secret123");
	}

	/** Opens the support type list and taps the row at the position. */
	private static void chooseType(Activity home, int position) {
		Spinner spinner = home.findViewById(R.id.support_spinner);
		// The wait is for the support screen's static spinner text view to be set, a sign the
		// support screen is in place before the spinner's adapter is read.
		waitFor("the type spinner", () -> SupportFragment.mSupportOptionSpinnerTextView != null);
		// getDropDownView with a null convertView builds a fresh row for the position; tapping its
		// text view picks that row as a tap in the open list would.
		View row = ((SupportSpinnerAdapter) spinner.getAdapter()).getDropDownView(position, null, spinner);
		click(row.findViewById(R.id.spinner_row_text));
	}

	private static void applyPromo(Activity home, String code, String expected) {
		type(home, R.id.promotion_fragment_promcode_edittext, code);
		click(home, R.id.promotion_fragment_promcode_apply_button);
		// Callers at times give only part of a message, as promoCodeChecks does, so expected is
		// looked for as part of what is shown.
		waitShown(home, expected);
	}

	@Test
	public void applyTwoPromoCodesAndAWrongOne() {
		HomeFragmentActivity home = home("promo@example.com");
		menu(home, 3);
		// The code is typed in lower case and the reply names it in upper case, so the case of a
		// code does not decide whether it applies.
		applyPromo(home, "welcome10", "Promo code WELCOME10 applied: 10% off your next ride.");
		clickDialog(R.id.message_ok);
		// The OK leads to a home screen again, which next takes up before the second code is
		// typed.
		next(home, HomeFragmentActivity.class);
		// a second code: the server asks whether to keep the first, and the passenger replaces it
		applyPromo(home, "RIDE5", "Your promo code WELCOME10 is waiting for your next ride. Replace it with RIDE5?");
		// This replaces the code already held; promoCodeChecks covers keeping it with keepButton.
		clickDialog(R.id.overrideButton);
		waitShown(home, "Promo code RIDE5 applied: $5 off your next ride.");
		clickDialog(R.id.message_ok);
		// An unknown code gets the invalid-code reply.
		applyPromo(home, "NOPE42", "NOPE42 is not a valid promo code.");
	}

	@Test
	public void inviteAFriendByEachChannel() throws Exception {
		HomeFragmentActivity home = home("invite@example.com");
		// A package with this name installed makes the third invite channel find the messaging
		// app; noEarningsAndNoWhatsApp covers the case without it.
		PackageInfo whatsApp = new PackageInfo();
		whatsApp.packageName = "com.whatsapp";
		shadowOf(mApp.getPackageManager()).installPackage(whatsApp);
		menu(home, 4);
		waitShown(home, "Share your referral code ANNR");
		ListView channels = home.findViewById(R.id.invite_firends_list_view);
		// Rows 0 to 3 are tapped in order and each started intent is kept: a text message, an
		// email, an intent wrapping another in EXTRA_INTENT, and a web share link.
		Intent[] sent = new Intent[4];
		for (int i = 0; i < 4; i++) {
			channels.performItemClick(null, i, i);
			sent[i] = shadowOf(home).getNextStartedActivity();
		}
		// The code is read back from the screen with a dotall regex, so the checks follow whatever
		// code the server issued; a screen reading "Share your referral code ANNR12 ..." gives
		// ANNR12.
		String code = shown(home).replaceAll("(?s).*Share your referral code (\\w+).*", "$1");
		assertEquals("smsto:", sent[0].getDataString());
		assertTrue(sent[0].getStringExtra("sms_body").contains("referral code " + code));
		assertEquals("Ann invites you to bradarix", sent[1].getStringExtra(Intent.EXTRA_SUBJECT));
		// The email body must carry the sign-up line on a line of its own, hence the newline on
		// each side.
		assertTrue(sent[1].getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("\nSign up with the code " + code + "\n"));
		Intent whatsAppIntent = sent[2].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp", whatsAppIntent.getPackage());
		assertTrue(whatsAppIntent.getStringExtra(Intent.EXTRA_TEXT).contains(code));
		assertTrue(sent[3].getDataString().startsWith("https://twitter.com/intent/tweet?text=Ride with bradarix!"));
	}

	@Test
	public void seeEarnings() {
		Store.Passenger ann = passenger("earner@example.com", "secret123");
		// The code has the ANNR prefix plus the passenger id, and both friends below name it in
		// referredBy, which is what makes them count as referred.
		ann.referralCode = "ANNR" + ann.id;
		for (String name : new String[]{"Bob", "Cy"}) {
			Store.Passenger friend = passenger(name + "@example.com", "pw");
			friend.firstName = name;
			friend.referredBy = ann.referralCode;
		}
		HomeFragmentActivity home = signIn("earner@example.com", "secret123");
		menu(home, 4);
		click(home, R.id.invite_friends_earnings);
		InviteFriendsEarningDetailsActivity earnings = next(home, InviteFriendsEarningDetailsActivity.class);
		waitShown(earnings, "$10.00");
		// Two referred friends at $5.00 each make up the $10.00 total waited for above.
		waitShown(earnings, "Bob Lee joined: $5.00\nCy Lee joined: $5.00");
	}

	@Test
	public void seeTheRateCard() throws Exception {
		Store.Passenger p = passenger("rates@example.com", "secret123");
		HomeFragmentActivity home = signIn("rates@example.com", "secret123");
		menu(home, 6);
		waitShown(home, "RATE CARD");
		// the page the web view loads, fetched as the web view does, with the app's session cookie
		String url = shadowOf((WebView) home.findViewById(R.id.rate_card_webview)).getLastLoadedUrl();
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// The session belonging to this passenger is found by scanning Store.sessions for the
		// passenger's id and sent as JSESSIONID; if several match, the last one set replaces the
		// others.
		Store.sessions.forEach((session, id) -> {
			if (id.equals(p.id)) c.setRequestProperty("Cookie", "JSESSIONID=" + session);
		});
		try (InputStream in = c.getInputStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// The page is the assertion message, so a failure prints what was served.
			assertTrue(page, page.contains("<tr><td>Sedan</td><td>$3.00</td><td>$2.00</td></tr>"));
			assertTrue(page, page.contains("<td>Luxury</td>"));
		}
	}

	@Test
	public void addTwoPreferredDriversAndRemoveOne() {
		HomeFragmentActivity home = home("prefer@example.com");
		menu(home, 10);
		waitShown(home, "You have no preferred drivers. Add one with your driver's referral code.");
		click(home, R.id.preferred_driver_info_add_card);
		AddPreferredDriverActivity add = next(home, AddPreferredDriverActivity.class);
		// The second code is typed in lower case, so a lookup by referral code does not depend on
		// case.
		for (String[] d : new String[][]{{"DRV100", "Sam Ortiz"}, {"drv200", "Lee Chan"}}) {
			type(add, R.id.preferred_driver_info_referral_code_value, d[0]);
			click(add, R.id.add_preferred_driver_get_details_button);
			waitShown(add, d[1]);
			click(add, R.id.preferred_driver_info_add_button);
			waitShown(add, "Would you like " + d[1] + " to be your preferred driver?");
			clickDialog(R.id.preferred_driver_confirmation_yes);
			waitShown(add, d[1] + " is now your preferred driver.");
			clickDialog(R.id.message_ok);
		}
		// Back finishes the add screen; the home screen is not resumed by Robolectric on its own,
		// so onResume is called on it before the list is opened again to show the new drivers.
		add.onBackPressed();
		assertTrue(add.isFinishing());
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		menu(home, 10);
		waitShown(home, "Sam Ortiz\nSedan 7ABC123\n");
		waitShown(home, "Lee Chan\nSUV 8XYZ456\n");
		// The first child is taken to be the first driver added; the wait below checks that the
		// other driver is the one left.
		View samRow = ((android.view.ViewGroup) home.findViewById(R.id.preferred_driver_info_list_layout)).getChildAt(0);
		click(samRow);
		click(samRow.findViewById(R.id.preferred_driver_list_delete));
		waitFor("Sam removed", () -> !shown(home).contains("Sam Ortiz") && shown(home).contains("Lee Chan"));
		// other drivers may take the ride when the preferred one is busy
		home.findViewById(R.id.preferred_driver_info_enable).performClick();
		waitShown(home, "Your preference has been saved.");
	}

	@Test
	public void sendASupportRequest() {
		HomeFragmentActivity home = home("help@example.com");
		menu(home, 8);
		// Position 2 of the type list is the Payment type, as the confirmation and the mail below
		// show.
		chooseType(home, 2);
		type(home, R.id.support_msg, "I was charged twice for my ride.");
		click(home, R.id.support_submit);
		// The request id follows the S and is not known beforehand, so only the text around it is
		// checked.
		waitShown(home, "Thank you. Your request S");
		assertTrue(shown(home).contains("about Payment has been sent. We will reply to help@example.com."));
		// The mail kept for the support address ends with the type in brackets and then the
		// message.
		assertTrue(Store.outbox.get("support@bradarix.example").endsWith("(Payment): I was charged twice for my ride."));
	}

	@Test
	public void promoCodeChecks() {
		Store.Passenger p = passenger("rules@example.com", "secret123");
		// A booking already carrying RIDE5 is what makes that code count as used for this
		// passenger.
		Store.newBooking(p.id).promoCode = "RIDE5";
		HomeFragmentActivity home = signIn("rules@example.com", "secret123");
		menu(home, 3);
		applyPromo(home, "", "Please provide all of the required information.");
		clickDialog(R.id.message_ok);
		applyPromo(home, "SUMMER15", "The promo code SUMMER15 expired on 2020-09-30.");
		clickDialog(R.id.message_ok);
		applyPromo(home, "RIDE5", "You have already used the promo code RIDE5.");
		clickDialog(R.id.message_ok);
		applyPromo(home, "WELCOME10", "Promo code WELCOME10 applied");
		clickDialog(R.id.message_ok);
		next(home, HomeFragmentActivity.class);
		// keeping the code held for the next ride
		applyPromo(home, "AIRPORT20", "Replace it with AIRPORT20?");
		// Keeping leaves the first code applied, as the message after it shows.
		clickDialog(R.id.keepButton);
		waitShown(home, "Promo code WELCOME10 applied: 10% off your next ride.");
		// a ride being edited takes its own code, back on the edit screen
		PromocodeActivity edit = start(PromocodeActivity.class, new Intent().putExtra("rideObj", "{\"bookingRefId\":\"BR1\"}"));
		click(edit, R.id.edit_ride_apply_button);
		waitShown(edit, "Please enter the promocode");
		clickDialog(R.id.message_ok);
		type(edit, R.id.promocode_edittext, "AIRPORT20");
		click(edit, R.id.edit_ride_apply_button);
		// peekNextStartedActivity leaves the intent queued, so the poll can look again on each try
		// without taking it.
		waitFor("the edit ride screen", () -> {
			Intent started = shadowOf(edit).peekNextStartedActivity();
			return started != null && EditRideActivity.class.getName().equals(started.getComponent().getClassName());
		});
		// The accepted code is left in the static EditRideData holder.
		assertEquals("AIRPORT20", com.bradarix.passenger.data.EditRideData.getPromocodeValue());
	}

	@Test
	public void preferredDriverCodeChecks() {
		HomeFragmentActivity home = home("codes@example.com");
		menu(home, 10);
		click(home, R.id.preferred_driver_info_add_card);
		AddPreferredDriverActivity add = next(home, AddPreferredDriverActivity.class);
		click(add, R.id.add_preferred_driver_get_details_button);
		waitShown(add, "Provide us driver referral code");
		clickDialog(R.id.message_ok);
		type(add, R.id.preferred_driver_info_referral_code_value, "DRV999");
		click(add, R.id.add_preferred_driver_get_details_button);
		waitShown(add, "No driver has the referral code DRV999.");
		clickDialog(R.id.message_ok);
		// The same code is added twice: the first pass makes the driver preferred and the second
		// gets the already-preferred reply.
		for (String expected : new String[]{"Ruth Park is now your preferred driver.", "Ruth Park is already your preferred driver."}) {
			type(add, R.id.preferred_driver_info_referral_code_value, "DRV300");
			click(add, R.id.add_preferred_driver_get_details_button);
			waitShown(add, "Ruth Park");
			click(add, R.id.preferred_driver_info_add_button);
			clickDialog(R.id.preferred_driver_confirmation_yes);
			waitShown(add, expected);
			clickDialog(R.id.message_ok);
		}
		// a failed lookup leaves no driver to add
		type(add, R.id.preferred_driver_info_referral_code_value, "DRV999");
		click(add, R.id.add_preferred_driver_get_details_button);
		waitShown(add, "No driver has the referral code DRV999.");
		clickDialog(R.id.message_ok);
		// After the failed lookup the add button gives the same prompt as an empty lookup, so the
		// driver found earlier is not carried over.
		click(add, R.id.preferred_driver_info_add_button);
		waitShown(add, "Provide us driver referral code");
	}

	@Test
	public void noEarningsAndNoWhatsApp() {
		HomeFragmentActivity home = home("new@example.com");
		menu(home, 4);
		waitShown(home, "Share your referral code");
		((ListView) home.findViewById(R.id.invite_firends_list_view)).performItemClick(null, 2, 2);
		waitShown(home, "Whatsapp was not found on this phone. please install the app and try again.");
		clickDialog(R.id.message_ok);
		click(home, R.id.invite_friends_earnings);
		InviteFriendsEarningDetailsActivity earnings = next(home, InviteFriendsEarningDetailsActivity.class);
		waitShown(earnings, "You have no earnings yet. Invite your friends and earn $5.00 for each friend who joins.");
	}

	@Test
	public void supportFormChecks() {
		// the type chosen is kept until the app starts again
		SupportFragment.mSelectedType = "Select Type";
		HomeFragmentActivity home = home("form@example.com");
		menu(home, 8);
		type(home, R.id.support_msg, "Hello");
		click(home, R.id.support_submit);
		// The missing type is reported even though a message was typed.
		waitShown(home, "Choose any one of type to proceed.");
		clickDialog(R.id.message_ok);
		chooseType(home, 3);
		// A type is now chosen and the message cleared, so the second rule is checked on its own.
		type(home, R.id.support_msg, "");
		click(home, R.id.support_submit);
		waitShown(home, "Provide message content.");
	}
}

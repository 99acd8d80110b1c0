/*
 * Drives each settings job, vehicle preference, saved cards, InstaALERT contacts, default tip and
 * privacy policy, through the real screens against the in-JVM stub server. Every screen is reached
 * from the home screen's side menu through open, and each test checks both the text the screen
 * shows and what the server's Store or SettingsApi recorded. Validation tests loop over rows of
 * field values and the message expected, dismissing each message before the next row. A content
 * provider registered under the contacts authority stands for the phone's address book, and one
 * test swaps a server route to hold its reply until the passenger has acted.
 */
package com.bradarix.passenger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.stubserver.RideServer;
import com.bradarix.stubserver.SettingsApi;
import com.bradarix.stubserver.Store;
import com.draronor.altlib.ALTConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Year;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings jobs through the screens against the stand-in server, then the rules they rest on. */
public class SettingsJobsTest extends AppTest {

	/** Settings rows, as AsterRideConstant.SETTINGS_NAME_ARRAY. */
	private static final int VEHICLE = 0, PAYMENT = 1, INSTA_ALERT = 2, TIP = 3, PRIVACY = 5;
	/**
	 * The two-digit year after the current one, e.g. 40 gives "41"; "12" plus it is a December
	 * expiry still in the future.
	 */
	static final String NEXT_YEAR = String.valueOf(Year.now().getValue() % 100 + 1);

	@Test
	public void setAVehiclePreferenceThenAnother() {
		Store.Passenger p = passenger("vera@example.com", "secret123");
		HomeFragmentActivity home = signIn("vera@example.com", "secret123");
		VehiclePreferenceActivity pref = open(home, VEHICLE, VehiclePreferenceActivity.class);
		waitShown(pref, "Choose the vehicle you like best");
		// performClick without idling: the click that follows idles the looper for both.
		pref.findViewById(R.id.vehicle_preference_switch).performClick();
		click(row(pref, "SUV"));
		home = next(pref, HomeFragmentActivity.class);
		waitShown(home, "SUV");
		// The server stores the type in lower case, not as the row shows it.
		assertEquals("suv", p.preference.optString("preferedVehicleType"));

		pref = open(home, VEHICLE, VehiclePreferenceActivity.class);
		click(row(pref, "Sedan"));
		waitShown(next(pref, HomeFragmentActivity.class), "Sedan");
		assertEquals("sedan", p.preference.optString("preferedVehicleType"));
	}

	@Test
	public void listCardsTryToAddOneAndRemoveOne() {
		Store.Passenger p = passenger("pat@example.com", "secret123");
		SettingsApi.addCard(p, "Visa", "1111");
		SettingsApi.addCard(p, "MasterCard", "4444");
		PaymentInfoActivity cards = open(signIn("pat@example.com", "secret123"), PAYMENT, PaymentInfoActivity.class);
		waitShown(cards, "XXXX XXXX XXXX 4444");
		assertTrue(shown(cards).contains("XXXX XXXX XXXX 1111"));

		click(cards, R.id.payment_card_info_add_card);
		PaymentCardActivity add = next(cards, PaymentCardActivity.class);
		fillCard(add, "4111111111111111", "12" + NEXT_YEAR, "123");
		click(add, R.id.payment_card_authorize_button);
		// The stub server refuses cards unless its test gateway is on.
		waitShown(add, "Card payments are not available.");
		ok();
		// OK on the refusal starts the card screen again, so the test follows that new instance.
		add = next(add, PaymentCardActivity.class);
		// The back tap waits until the new screen's loader is gone.
		waitLoaded();
		click(add, R.id.payment_header_back_img);

		PaymentInfoActivity list = next(add, PaymentInfoActivity.class);
		waitShown(list, "XXXX XXXX XXXX 1111");
		View visa = row(list, "XXXX XXXX XXXX 1111");
		// Tapping the row opens its actions; the delete button lives inside that row.
		click(visa);
		click(visa.findViewById(R.id.payment_card_info_delete));
		waitShown(list, "Remove the Visa card ending in 1111? The card ending in 4444 will be your default card.");
		click(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
		// After the removal the remaining card is marked Default.
		waitShown(list, "XXXX XXXX XXXX 4444\nDefault");
		assertFalse(shown(list).contains("1111"));
		assertEquals(1, SettingsApi.cards.get(p.id).size());
	}

	@Test
	public void aCardIsAddedOnlyThroughTheTestGateway() {
		passenger("bree@example.com", "secret123");
		// the provider the sign-in stores: basecommerce
		PaymentInfoActivity cards = open(signIn("bree@example.com", "secret123"), PAYMENT, PaymentInfoActivity.class);
		waitShown(cards, "No cards added yet");
		click(cards, R.id.payment_card_info_add_card);
		PaymentCardActivity add = next(cards, PaymentCardActivity.class);
		fillCard(add, "4111111111111111", "12" + NEXT_YEAR, "123");
		click(add, R.id.payment_card_authorize_button);
		waitShown(add, "Card payments are not available.");
		ok();
		add = next(add, PaymentCardActivity.class);
		try {
			// The flag lives on the stub server, which AppTest's setup does not reset, so finally
			// turns it off again for the tests that follow.
			SettingsApi.setTestGateway(true);
			fillCard(add, "4111111111111111", "12" + NEXT_YEAR, "123");
			click(add, R.id.payment_card_authorize_button);
			waitShown(next(add, PaymentInfoActivity.class), "XXXX XXXX XXXX 1111");
		} finally {
			SettingsApi.setTestGateway(false);
		}
	}

	@Test
	public void theCardFormChecksItsFieldsAndTheServerTheNumber() {
		passenger("cole@example.com", "secret123");
		PaymentInfoActivity cards = open(signIn("cole@example.com", "secret123"), PAYMENT, PaymentInfoActivity.class);
		click(cards, R.id.payment_card_info_add_card);
		PaymentCardActivity add = next(cards, PaymentCardActivity.class);
		waitLoaded();
		// Each row is number, expiry (month then year), CVV and the message expected: all empty, a
		// 12-digit number, January of last year, month 13, CVV 000, an American Express number
		// with a 3-digit CVV, and a number the server rejects naming its last four digits.
		String[][] cases = {
				{"", "", "", ALTConstants.PAYMENT_ALL_EMPTY_MSG},
				{"411111111111", "12" + NEXT_YEAR, "123", ALTConstants.PAYMENT_INVALID_CARD_MSG},
				{"4111111111111111", "01" + (Year.now().getValue() % 100 - 1), "123", ALTConstants.PAYMENT_INVALID_EXPIRY_DATE_MSG},
				{"4111111111111111", "13", "123", ALTConstants.PAYMENT_INVALID_EXPIRY_DATE_MSG},
				{"4111111111111111", "12" + NEXT_YEAR, "000", ALTConstants.PAYMENT_INVALID_CVV_MSG},
				{"378282246310005", "12" + NEXT_YEAR, "123", ALTConstants.PAYMENT_INVALID_CVV_MSG},
				{"4111111111111112", "12" + NEXT_YEAR, "123", "The card number ending in 1112 is not valid."}};
		for (String[] c : cases) {
			// The empty row comes first, while the fields are still blank, so nothing is typed for
			// it.
			if (c[0].isEmpty()) {
				click(add, R.id.payment_card_authorize_button);
			} else {
				fillCard(add, c[0], c[1], c[2]);
				click(add, R.id.payment_card_authorize_button);
			}
			waitShown(add, c[3]);
			// shown reads the latest dialog only while it shows, so dismissing it keeps the next
			// row from matching this message.
			ShadowDialog.getLatestDialog().dismiss();
		}
	}

	@Test
	public void addTwoInstaAlertContactsOneFromThePhoneAndResendALink() {
		// Registers the fake provider so the app's contact query is answered by PhoneContacts.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		Store.Passenger p = passenger("ina@example.com", "secret123");
		InstaAlertActivity alert = open(signIn("ina@example.com", "secret123"), INSTA_ALERT, InstaAlertActivity.class);
		waitShown(alert, "You haven\u2019t added any contacts");
		waitShown(alert, "InstaALERT lets the people you trust follow your ride.");
		click(row(alert, "Setup InstaALERT\u00ae"));
		AutoCompleteTextView name = alert.findViewById(R.id.insta_alert_add_contact_layout_name);
		waitFor("the phone's contacts", () -> name.getAdapter() != null);
		name.requestFocus();
		typeKeys(name, "Jo");
		// "Jo" matches two of the provider's four names.
		waitFor("the names matching \"Jo\"", () -> name.getAdapter().getCount() == 2);
		// the view opens its suggestions itself only on a visible window, which Robolectric's is not
		name.showDropDown();
		ListPopupWindow suggestions = ShadowListPopupWindow.getLatestListPopupWindow();
		waitFor("the suggestions shown", () -> suggestions.getListView().getChildCount() == 2);
		// The second suggestion fills the mobile and the email from the two provider rows that
		// share that contact's id.
		suggestions.performItemClick(1);
		assertEquals("Joe Ruiz", name.getText().toString());
		assertEquals("415-555-0177", text(alert, R.id.insta_alert_add_contact_layout_mobile));
		assertEquals("joe@example.com", text(alert, R.id.insta_alert_add_contact_layout_email));
		click(alert, R.id.insta_alert_add_contact_save_button);
		waitShown(alert, "Joe Ruiz\nPending");

		click(alert, R.id.insta_alert_add_more_cts_alert);
		addContact(alert, "Mia Chen", "4155550142", "mia@example.com");
		waitShown(alert, "Mia Chen\nPending");
		// The outbox holds the mail sent to each address: the new contact is invited by the
		// passenger's name.
		assertTrue(Store.outbox.get("mia@example.com").startsWith("Ann Lee would like you to follow their rides"));

		View joe = row(alert, "Joe Ruiz");
		click(joe);
		click(joe.findViewById(R.id.insta_alert_info_row_resend));
		waitShown(alert, "We have sent the InstaALERT link to joe@example.com again.");
		// Two receivers on the server: the resend added no contact.
		assertEquals(2, SettingsApi.receivers.get(p.id).size());
		ok();
		alert.findViewById(R.id.insta_alert_switch).performClick();
		waitFor("InstaALERT on", () -> AsterRideUtils.getInstaAlertStatus(alert));
		assertTrue(p.preference.optBoolean("safetyAlert"));
	}

	@Test
	public void theContactRules() throws Exception {
		passenger("rue@example.com", "secret123");
		InstaAlertActivity alert = open(signIn("rue@example.com", "secret123"), INSTA_ALERT, InstaAlertActivity.class);
		waitShown(alert, "You haven\u2019t added any contacts");
		click(row(alert, "Setup InstaALERT\u00ae"));
		addContact(alert, "Joe Ruiz", "4155550177", "joe@example.com");
		waitShown(alert, "Joe Ruiz\nPending");
		click(alert, R.id.insta_alert_add_more_cts_alert);
		String[][] cases = {
				{"", "4155550142", "mia@example.com", ALTConstants.REGISTER_VALIDATION_MSG},
				{"Mia Chen", "4155550142", "mia@example", ALTConstants.LOGIN_EMAIL_VALIDATION_MSG},
				{"Mia Chen", "41555501", "mia@example.com", ALTConstants.REGISTER_MOBILE_NO_VALIDATION_MSG},
				{"Ann Lee", "4155550100", "ann.lee@example.com", "You cannot add yourself as an InstaALERT contact."},
				{"Joseph Ruiz", "4155550199", "JOE@example.com", "That email or mobile number is already one of your InstaALERT contacts."}};
		for (String[] c : cases) {
			addContact(alert, c[0], c[1], c[2]);
			waitShown(alert, c[3]);
			ShadowDialog.getLatestDialog().dismiss();
		}
		addContact(alert, "Mia Chen", "4155550142", "mia@example.com");
		waitShown(alert, "Mia Chen\nPending");
		click(alert, R.id.insta_alert_add_more_cts_alert);
		addContact(alert, "Raj Patel", "4155550143", "raj@example.com");
		waitShown(alert, "Raj Patel\nPending");
		// three contacts: no more can be added
		assertFalse(alert.findViewById(R.id.insta_alert_add_more_cts_alert).isShown());

		// Raj opens the link he was sent: accepted, no more resends
		assertTrue(fetch(Store.outbox.get("raj@example.com").replaceFirst(".*Accept: ", "")).contains("Thank you, Raj Patel"));
		View raj = row(alert, "Raj Patel");
		click(raj);
		click(raj.findViewById(R.id.insta_alert_info_row_resend));
		waitShown(alert, "Raj Patel has already accepted.");
	}

	@Test
	public void setADefaultTip() {
		Store.Passenger p = passenger("tia@example.com", "secret123");
		HomeFragmentActivity home = signIn("tia@example.com", "secret123");
		DriverTipsActivity tips = open(home, TIP, DriverTipsActivity.class);
		waitShown(tips, "Choose the tip added to your rides by default.");
		pick(tips, "15%");
		click(tips, R.id.savebutton);
		home = next(tips, HomeFragmentActivity.class);
		// The server keeps "15", without the percent sign.
		assertEquals("15", p.defaultTip);

		tips = open(home, TIP, DriverTipsActivity.class);
		waitShown(tips, "Your default tip is 15%.");
		assertEquals("15%", ((TextView) tips.findViewById(R.id.spinner_view_text)).getText().toString());
	}

	@Test
	public void aCustomTipIsTypedAndMustBeFrom0To100() {
		Store.Passenger p = passenger("cy@example.com", "secret123");
		DriverTipsActivity tips = open(signIn("cy@example.com", "secret123"), TIP, DriverTipsActivity.class);
		pick(tips, "Custom Tip Amount");
		click(tips, R.id.savebutton);
		waitShown(tips, ALTConstants.DRIVER_TIPS_EMPTY_EMPTY_MESSAGE);
		typeKeys(tips.findViewById(R.id.driver_tips_alert_tips), "150");
		click(tips, R.id.savebutton);
		waitShown(tips, "Please enter a tip from 0 to 100%.");
		ShadowDialog.getLatestDialog().dismiss();
		((EditText) tips.findViewById(R.id.driver_tips_alert_tips)).setText("12.50");
		click(tips, R.id.savebutton);
		next(tips, HomeFragmentActivity.class);
		// "12.50" is stored as "12.5": the server keeps the number, not the typed text.
		assertEquals("12.5", p.defaultTip);
	}

	@Test
	public void readAndAcceptThePrivacyPolicy() throws Exception {
		passenger("pia@example.com", "secret123");
		PrivacyPolicyActivity policy = open(signIn("pia@example.com", "secret123"), PRIVACY, PrivacyPolicyActivity.class);
		WebView page = policy.findViewById(R.id.privacy_policly_webview);
		waitFor("the policy page", () -> shadowOf(page).getLastLoadedUrl() != null);
		// The WebView's URL is fetched directly, since Robolectric's WebView renders nothing.
		assertTrue(fetch(shadowOf(page).getLastLoadedUrl()).contains("<h3>Privacy Policy</h3>"));
		click(policy, R.id.privacy_policy_send_email);
		waitShown(policy, "We have sent the privacy policy to pia@example.com.");
		// The mail ends with the policy page's link.
		assertTrue(Store.outbox.get("pia@example.com").endsWith("privacy.html"));
	}

	@Test
	public void sendTappedBeforeThePolicyPageHasLoaded() throws Exception {
		passenger("pat@example.com", "secret123");
		HomeFragmentActivity home = signIn("pat@example.com", "secret123");
		// the server holds the page's URL until the passenger has tapped Send
		Map<String, RideServer.Handler> routes = routes();
		RideServer.Handler url = routes.get("getPrivacyPolicyUrl.do");
		CountDownLatch tapped = new CountDownLatch(1);
		// The handler runs on a server thread and blocks there until the latch opens, so the
		// page's URL is still unknown when Send is tapped.
		routes.put("getPrivacyPolicyUrl.do", r -> {
			tapped.await();
			url.handle(r);
		});
		try {
			PrivacyPolicyActivity policy = open(home, PRIVACY, PrivacyPolicyActivity.class);
			click(policy, R.id.privacy_policy_send_email);
			tapped.countDown();
			WebView page = policy.findViewById(R.id.privacy_policly_webview);
			waitFor("the policy page", () -> shadowOf(page).getLastLoadedUrl() != null);
			waitShown(policy, "We have sent the privacy policy to pat@example.com.");
		} finally {
			// ROUTES is static on the stub server, so the original handler goes back even when the
			// test fails.
			routes.put("getPrivacyPolicyUrl.do", url);
		}
	}

	/** The phone's contacts, as the contacts provider answers AssignPhoneContactsTask's query. */
	public static class PhoneContacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Each row gives four values in the order of the projection the app asks for: contact
			// id, name, MIME type and data; MatrixCursor throws if a row's length differs from the
			// projection's.
			MatrixCursor rows = new MatrixCursor(projection);
			String phone = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, email = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
			rows.addRow(new Object[]{1L, "Joan Park", phone, "415-555-0123"});
			rows.addRow(new Object[]{2L, "Joe Ruiz", phone, "415-555-0177"});
			// The same contact id as the row above: one contact with both a phone number and an
			// email, which the app joins.
			rows.addRow(new Object[]{2L, "Joe Ruiz", email, "joe@example.com"});
			rows.addRow(new Object[]{3L, "Sam Oak", phone, "415-555-0188"});
			return rows;
		}

		@Override
		public boolean onCreate() {
			// true tells the platform the provider loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Opens Settings from the side menu and taps the row; gives the screen it opens. */
	private static <T extends Activity> T open(HomeFragmentActivity home, int row, Class<T> type) {
		click(home, R.id.home_screen_menu_toggle_image);
		ListView menu = HomeFragmentActivity.mDrawerList;
		int settings = AsterRideConstant.FRAGMENT_MENU_SETTINGS;
		// A real row view from the adapter is passed, as a tap on the open drawer gives.
		menu.performItemClick(menu.getAdapter().getView(settings, null, menu), settings, settings);
		// Waits until the settings page has attached its list.
		waitFor("settings", () -> home.findViewById(R.id.settings_menu_list_view) != null);
		ListView list = home.findViewById(R.id.settings_menu_list_view);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return next(home, type);
	}

	/** Types the card details key by key (the screen formats them as typed), once its key request has been answered. */
	static void fillCard(PaymentCardActivity add, String number, String expiry, String cvv) {
		// the loader also goes with a late reply to another screen: wait for the key itself
		waitFor("the card key", () -> {
			try {
				Field key = PaymentCardActivity.class.getDeclaredField("convertedKeyFromString");
				key.setAccessible(true);
				// Waits on the key itself because a loader can also belong to a late reply to
				// another screen.
				return key.get(add) != null;
			} catch (ReflectiveOperationException e) {
				// A renamed field fails the test at once instead of timing out.
				throw new AssertionError(e);
			}
		});
		// Values line up with ids: holder name, zip code, card number, expiry as month then
		// two-digit year, and CVV.
		String[] values = {"Pat Doe", "94103", number, expiry, cvv};
		int[] ids = {R.id.payment_card_holder_name, R.id.payment_card_zipcode, R.id.payment_card_card_no, R.id.payment_card_month, R.id.payment_card_cvv};
		for (int i = 0; i < ids.length; i++) {
			EditText field = add.findViewById(ids[i]);
			// Cleared first so an earlier case's text does not stay in the field.
			field.setText("");
			typeKeys(field, values[i]);
		}
	}

	private static void addContact(InstaAlertActivity alert, String name, String mobile, String email) {
		int[] ids = {R.id.insta_alert_add_contact_layout_name, R.id.insta_alert_add_contact_layout_mobile, R.id.insta_alert_add_contact_layout_email};
		String[] values = {name, mobile, email};
		for (int i = 0; i < ids.length; i++) {
			EditText field = alert.findViewById(ids[i]);
			field.setText("");
			typeKeys(field, values[i]);
		}
		click(alert, R.id.insta_alert_add_contact_save_button);
	}

	/** Opens the tip spinner and taps the option. */
	private static void pick(DriverTipsActivity tips, String option) {
		Spinner spinner = tips.findViewById(R.id.driver_tips_spinner);
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			// Items are compared by equals, so the adapter must hold the option's exact text; no
			// match throws below.
			if (option.equals(spinner.getAdapter().getItem(i))) {
				click(spinner.getAdapter().getDropDownView(i, null, spinner).findViewById(R.id.spinner_row_text));
				return;
			}
		}
		throw new AssertionError("no tip " + option);
	}

	private static void typeKeys(EditText field, String text) {
		// Appending one character at a time fires the field's text watchers on each key, as typing
		// does.
		for (char c : text.toCharArray()) field.append(String.valueOf(c));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits until the screen's loader has gone. */
	private static void waitLoaded() {
		// No dialog at all counts as loaded, since instanceof is false for null.
		waitFor("the loader to go", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Presses OK on the open message. */
	private static void ok() {
		click(ShadowDialog.getLatestDialog().findViewById(R.id.message_ok));
	}

	/** The clickable row around the shown view with exactly this text. */
	private static View row(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// findViewsWithText also matches parts of a text, in any letter case, so only exact
		// matches that are shown are kept.
		found.removeIf(v -> !((TextView) v).getText().toString().equals(text) || !v.isShown());
		assertFalse("no " + text, found.isEmpty());
		View v = found.get(0);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		return v;
	}

	private static String fetch(String url) throws Exception {
		// try-with-resources closes the stream once the whole body is read as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}

/*
 * Seeds Store with rides for a fresh passenger, signs in, and checks what the booking history, a
 * ride's detail screen, the taxi bill form and the promo code field show and do. ride() writes
 * bookings straight into Store, so each test sets the server state before the app asks for it;
 * history() opens the page from the side menu, and details() taps a row to open its
 * RideDetailActivity. tap() and find() look in the latest open dialog and then on the screen.
 * Assertions read either the texts shown or the Store bookings that the app's requests changed.
 */
package com.bradarix.passenger;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bradarix.stubserver.Store;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking history, a ride's details and bill, the taxi bill form and a promo code on a ride. */
public class HistoryJobsTest extends AppTest {

	/** A ride as booking and tracking leave it. */
	private static Store.Booking ride(Store.Passenger p, String type, String status, String pickup, String drop, double fare, int driver) {
		// Store.newBooking takes the passenger's id, so the ride belongs to that passenger; every
		// ride gets the sedan type and the same pickup time.
		Store.Booking b = Store.newBooking(p.id);
		b.type = type;
		b.status = status;
		b.vehicleType = "sedan";
		b.pickupAddress = pickup;
		b.dropAddress = drop;
		b.pickupTime = "2025-03-03 10:30";
		b.fare = fare;
		// A negative driver index leaves the ride without a driver; any other index picks that
		// entry of Store.DRIVERS.
		b.driver = driver < 0 ? null : Store.DRIVERS[driver];
		return b;
	}

	/** Opens the booking history from the side menu. */
	private static void history(HomeFragmentActivity home) {
		click(home, R.id.home_screen_menu_toggle_image);
		waitShown(home, "Booking History");
		ListView menu = home.findViewById(R.id.home_menu_list);
		// Finds the menu row by its text rather than its position, then clicks it with its adapter
		// position, which is the first visible position plus the child index.
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (texts(menu.getChildAt(i)).contains("Booking History")) {
				menu.performItemClick(menu.getChildAt(i), menu.getFirstVisiblePosition() + i, i);
			}
		}
		// The capitalised page header shows that the history page has opened, since the menu row
		// carries the same words.
		waitShown(home, "BOOKING HISTORY");
	}

	/** Taps the clickable row or button showing the text, on the open dialog if there is one. */
	private static void tap(Activity activity, String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the latest dialog is searched, and only while it is showing; when there is none, or
		// it holds no match, the screen is searched.
		View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
		view = view != null ? view : find(activity.getWindow().getDecorView(), text);
		// Climbs to the nearest view with an OnClickListener rather than a clickable one; the null
		// check lets the assertion below report a text that was not found.
		while (view != null && !view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		assertNotNull("tappable " + text, view);
		click(view);
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) return null;
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** Ticks the promo code box, which opens the promo code field. */
	private static void check(RideDetailActivity details) {
		// Clicks the box itself, because tap() would climb past a check box that has no listener;
		// idling then runs the posted work so the field appears.
		details.findViewById(R.id.ride_details_promocode_checkbox).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static RideDetailActivity details(HomeFragmentActivity home, String pickup) {
		// Rows read "Pickup : " followed by the street, so the prefix keeps the match on a history
		// row.
		waitShown(home, "Pickup : " + pickup);
		tap(home, "Pickup : " + pickup);
		RideDetailActivity details = next(home, RideDetailActivity.class);
		// The detail screen is ready once it shows the pickup.
		waitShown(details, pickup);
		return details;
	}

	@Test
	public void historyListsThePassengersRidesNewestFirst() {
		Store.Passenger p = passenger("history1@example.com", "secret123");
		ride(p, "AsterCab", "Completed", "1 Ferry Building, San Francisco", "200 Larkin St, San Francisco", 18.4, 0);
		ride(p, "AsterLimo", "Cancelled", "865 Market St, San Francisco", "1 Zoo Rd, San Francisco", 32, -1);
		ride(p, "AsterLimo", "Booked", "340 Post St, San Francisco", "780 S Airport Blvd, San Francisco", 45.5, -1);
		ride(passenger("history1b@example.com", "secret123"), "AsterCab", "Completed", "2 Embarcadero Center, San Francisco", "", 9, 1);
		HomeFragmentActivity home = signIn("history1@example.com", "secret123");
		history(home);
		waitShown(home, "Pickup : 1 Ferry Building");
		String shown = shown(home);
		// Rides were created as Completed, Cancelled, then Booked, so newest first puts the Booked
		// ride at the top and the Completed one last.
		assertTrue(shown, shown.indexOf("340 Post St") < shown.indexOf("865 Market St") && shown.indexOf("865 Market St") < shown.indexOf("1 Ferry Building"));
		assertTrue(shown, shown.contains("Booked") && shown.contains("Cancelled") && shown.contains("Completed"));
		// Another passenger's ride is not listed, and three rides fit on one page, so there is no
		// Show more.
		assertFalse(shown, shown.contains("Embarcadero") || shown.contains("Show more"));
	}

	@Test
	public void aNewPassengerHasNoRidesAndIsSentToBookOne() {
		passenger("history2@example.com", "secret123");
		HomeFragmentActivity home = signIn("history2@example.com", "secret123");
		history(home);
		waitShown(home, "You don't have any rides to show.");
		click(home, R.id.booking_history_tab_book_ride_button);
		next(home, HomeFragmentActivity.class);
		// The book ride button leaves the home screen on its home menu entry.
		assertEquals(com.bradarix.passenger.utils.AsterRideConstant.FRAGMENT_MENU_HOME, HomeFragmentActivity.mSelectedMenuPosition);
	}

	@Test
	public void aRidesDetailsShowItsDriverAndBill() throws Exception {
		Store.Passenger p = passenger("history3@example.com", "secret123");
		Store.Booking b = ride(p, "AsterLimo", "Completed", "1 Ferry Building, San Francisco", "200 Larkin St, San Francisco", 28, 2);
		b.promoCode = "SPRING10";
		// org.json accepts unquoted keys and single quotes, so this string parses to three label
		// and value pairs, which the ride's details show as its bill.
		b.extra.put("itemizedBill", new JSONArray("[{labelName:'Base Fare',labelValue:'$31.11'},"
				+ "{labelName:'Discount',labelValue:'-$3.11'},{labelName:'Total',labelValue:'$28.00'}]"));
		HomeFragmentActivity home = signIn("history3@example.com", "secret123");
		history(home);
		RideDetailActivity details = details(home, "1 Ferry Building");
		String shown = shown(details);
		// The base fare of 31.11 minus the 3.11 discount gives the 28.00 total, which is the
		// ride's fare.
		for (String s : new String[]{b.refId, "Completed", "200 Larkin St", "Ruth Park", "4155550133", "5LUX789", "2021 Lexus LS 500",
				"Promo code\nSPRING10", "Base Fare\n$31.11", "Discount\n-$3.11", "Total\n$28.00"}) {
			assertTrue(s + " in " + shown, shown.contains(s));
		}
		// A completed ride offers no cancelling, bill update or editing.
		assertFalse(shown, shown.contains("Cancel booking") || shown.contains("Update bill") || shown.contains("Edit"));
	}

	@Test
	public void aTaxiBillIsUpdatedWithItsItems() {
		Store.Passenger p = passenger("history4@example.com", "secret123");
		Store.Booking b = ride(p, "AsterCab", "Completed", "1 Ferry Building, San Francisco", "200 Larkin St, San Francisco", 16, 0);
		HomeFragmentActivity home = signIn("history4@example.com", "secret123");
		history(home);
		RideDetailActivity details = details(home, "1 Ferry Building");
		tap(details, "Update bill");
		UpdateBillingFormActivity form = next(details, UpdateBillingFormActivity.class);
		waitShown(form, "Booking Fee : ");
		// Before any item is entered, the total is just the 1.50 booking fee; the form's item
		// fields carry the ids 0 and 1, meter fare and tolls, which is how the test fills them.
		assertTrue(shown(form), shown(form).contains("Total : \n$1.50"));
		((TextView) form.findViewById(0)).setText("17.25");
		((TextView) form.findViewById(1)).setText("6.00");
		// Submits a meter fare of 17.25 and tolls of 6.00; with the 1.50 booking fee, the total is
		// 17.25 + 6.00 + 1.50 = 24.75.
		click(form, R.id.update_billing_submit_button);
		waitShown(form, "Thank you, your bill of $24.75 for ride " + b.refId + " has been updated.");
		// The request wrote the new total into the booking's fare.
		assertEquals(24.75, b.fare, 0.001);
		tap(form, "OK");
		home = next(form, HomeFragmentActivity.class);
		history(home);
		details = details(home, "1 Ferry Building");
		String shown = shown(details);
		// The bill now lists each item and the total, and a bill already updated no longer offers
		// Update bill.
		assertTrue(shown, shown.contains("Meter Fare\n$17.25\nTolls\n$6.00\nBooking Fee\n$1.50\nTotal\n$24.75"));
		assertFalse(shown, shown.contains("Update bill"));
	}

	@Test
	public void aPromoCodeIsAppliedToABookedRide() {
		Store.Passenger p = passenger("history5@example.com", "secret123");
		Store.Booking b = ride(p, "AsterLimo", "Booked", "340 Post St, San Francisco", "780 S Airport Blvd, San Francisco", 45.5, -1);
		HomeFragmentActivity home = signIn("history5@example.com", "secret123");
		history(home);
		RideDetailActivity details = details(home, "340 Post St");
		check(details);
		type(details, R.id.ride_details_promocode_edittext, "RIDE5");
		click(details, R.id.ride_details_promocode_apply_button);
		waitShown(details, "Promo code RIDE5 applied: $5 off your next ride.");
		// Applying the code stores it on the booking in Store.
		assertEquals("RIDE5", b.promoCode);
		// Once a code is applied, the Apply button is gone.
		assertFalse(shown(details), shown(details).contains("Apply"));
	}

	@Test
	public void promoCodesTheAppOrServerRefuseShowWhy() {
		Store.Passenger p = passenger("history6@example.com", "secret123");
		Store.Booking b = ride(p, "AsterLimo", "Booked", "340 Post St, San Francisco", "780 S Airport Blvd, San Francisco", 45.5, -1);
		HomeFragmentActivity home = signIn("history6@example.com", "secret123");
		history(home);
		RideDetailActivity details = details(home, "340 Post St");
		check(details);
		click(details, R.id.ride_details_promocode_apply_button);
		// An empty code gets the generic missing-information message.
		waitShown(details, "Please provide all of the required information.");
		tap(details, "OK");
		type(details, R.id.ride_details_promocode_edittext, "SUMMER15");
		click(details, R.id.ride_details_promocode_apply_button);
		// An expired code is refused with its expiry as the reason, and Apply stays available for
		// another try.
		waitShown(details, "The promo code SUMMER15 expired on 2020-09-30.");
		assertTrue(shown(details).contains("Apply"));
		// A refused code leaves the booking without a promo code.
		assertEquals(null, b.promoCode);
	}

	@Test
	public void rideDetailsTellTheirBillingAndOffersApart() {
		Store.Passenger p = passenger("history7@example.com", "secret123");
		ride(p, "AsterLimo", "Cancelled", "865 Market St, San Francisco", "1 Zoo Rd, San Francisco", 32, -1);
		ride(p, "AsterLimo", "Booked", "340 Post St, San Francisco", "780 S Airport Blvd, San Francisco", 45.5, -1).promoCode = "RIDE5";
		HomeFragmentActivity home = signIn("history7@example.com", "secret123");
		history(home);
		// a ride still to come: its estimated fare and promo code, and it can be changed
		RideDetailActivity details = details(home, "340 Post St");
		String shown = shown(details);
		// A booked ride shows its promo code and then the estimated fare with two decimals, 45.5
		// as $45.50, and it can be cancelled or edited.
		assertTrue(shown, shown.contains("Promo code\nRIDE5\n Estimated Fare\n$45.50") && shown.contains("Cancel booking") && shown.contains("Edit"));
		assertFalse(shown, shown.contains("Book again") || shown.contains("Apply"));
		// a cancelled one: what it cost, and booking it again
		click(details, R.id.ride_detail_header_back_img);
		home = next(details, HomeFragmentActivity.class);
		shown = shown(details(home, "865 Market St"));
		// A cancelled ride shows its fare without the word Estimated, 32 as $32.00, and offers
		// Book again.
		assertTrue(shown, shown.contains("Fare\n$32.00") && shown.contains("Book again"));
		assertFalse(shown, shown.contains("Estimated") || shown.contains("Cancel booking") || shown.contains("Edit") || shown.contains("Update bill"));
	}

	@Test
	public void theHistoryComesInPagesOfTen() {
		Store.Passenger p = passenger("history8@example.com", "secret123");
		for (int i = 1; i <= 12; i++) {
			ride(p, "AsterCab", "Completed", i + " Market St, San Francisco", "", 10 + i, 0);
		}
		HomeFragmentActivity home = signIn("history8@example.com", "secret123");
		history(home);
		// With twelve rides newest first, the first page of ten ends at the third ride created.
		waitShown(home, "Pickup : 3 Market St");
		assertFalse(shown(home).contains("Pickup : 2 Market St"));
		tap(home, "Show more");
		// Show more loads the remaining two, rides 2 and 1.
		waitShown(home, "Pickup : 1 Market St");
		assertTrue(shown(home).contains("Pickup : 12 Market St"));
		// With all twelve rides listed, the button is gone.
		assertFalse(shown(home).contains("Show more"));
	}

	@Test
	public void theTaxiBillFormAndServerRefuseAZeroMeterFare() {
		Store.Passenger p = passenger("history9@example.com", "secret123");
		Store.Booking b = ride(p, "AsterCab", "Completed", "1 Ferry Building, San Francisco", "200 Larkin St, San Francisco", 16, 0);
		HomeFragmentActivity home = signIn("history9@example.com", "secret123");
		history(home);
		RideDetailActivity details = details(home, "1 Ferry Building");
		tap(details, "Update bill");
		UpdateBillingFormActivity form = next(details, UpdateBillingFormActivity.class);
		waitShown(form, "Booking Fee : ");
		// the form's own check: a meter fare typed as 0.00
		((TextView) form.findViewById(0)).setText("0.00");
		click(form, R.id.update_billing_submit_button);
		// The form itself refuses 0.00 and names the field in its message.
		waitShown(form, "Meter Fare : fare should not be $0.00");
		tap(form, "OK");
		// an emptied meter fare passes the form, and the server refuses it
		((TextView) form.findViewById(0)).setText("");
		click(form, R.id.update_billing_submit_button);
		// An empty meter fare passes the form, and the server refuses it as a zero fare for a taxi
		// ride.
		waitShown(form, "The Meter Fare of a taxi ride can not be $0.00.");
		// Neither refusal saved an itemized bill on the booking.
		assertFalse(b.extra.has("itemizedBill"));
	}

	@Test
	public void aRideIsCancelledOrSentToSupportFromItsDetails() {
		Store.Passenger p = passenger("history10@example.com", "secret123");
		Store.Booking accepted = ride(p, "AsterLimo", "Accepted", "1 Ferry Building, San Francisco", "1 Zoo Rd, San Francisco", 38, 1);
		Store.Booking booked = ride(p, "AsterLimo", "Booked", "340 Post St, San Francisco", "780 S Airport Blvd, San Francisco", 45.5, -1);
		HomeFragmentActivity home = signIn("history10@example.com", "secret123");
		history(home);
		RideDetailActivity details = details(home, "340 Post St");
		tap(details, "Cancel booking");
		waitShown(details, "Are you sure you want to cancel booking " + booked.refId + "?");
		// The yes button is clicked by its id in the latest dialog.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_booking_yes));
		waitShown(details, "Your booking " + booked.refId + " has been cancelled.");
		assertEquals("Cancelled", booked.status);
		tap(details, "OK");
		home = next(details, HomeFragmentActivity.class);
		details = details(home, "1 Ferry Building");
		tap(details, "Edit");
		// Editing a ride that a driver has accepted is refused and points the passenger to
		// support, and the ride's status stays Accepted.
		waitShown(details, "A driver has already accepted this ride. Please contact support to change it.");
		assertTrue(shown(details).contains("Contact support"));
		assertEquals("Accepted", accepted.status);
	}
}

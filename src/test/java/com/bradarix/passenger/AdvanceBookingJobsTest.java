/*
 * Drives the passenger app's advance booking flow through Robolectric, against the server and
 * Store that AppTest starts and empties before each test. Each test signs in a passenger with a
 * card on file and opens the booking screen. It then moves between that screen and the search,
 * airline and confirmation screens with next, which builds a fresh activity from the intent the
 * previous one asked for, so each step returns a new instance to use from then on. The helpers
 * place, airline and pickTime fill the form. Assertions read the screens through shown and
 * waitShown, and read the server's side from Store.bookings. JUnit runs the superclass @Before
 * first, so the server is empty and the app's static booking data is cleared before each test
 * starts.
 */
package com.bradarix.passenger;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bradarix.passenger.data.AdvanceBookingData;
import com.bradarix.passenger.data.CouponCodeData;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.stubserver.AdvanceApi;
import com.bradarix.stubserver.Store;
import com.draronor.altlib.ALTConstants;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Advance booking as a passenger makes it: places, date and time, vehicle, promo code, airline. */
public class AdvanceBookingJobsTest extends AppTest {

	/**
	 * The full addresses the confirmation screen lists for places chosen by their short search
	 * titles.
	 */
	private static final String CITY_HALL = "San Francisco City Hall, 1 Dr Carlton B Goodlett Pl, San Francisco, CA, USA",
			FERRY = "Ferry Building Marketplace, 1 Ferry Building, San Francisco, CA, USA";

	@Before
	public void newApp() {
		// the booking being built is held in static fields, which a new app process starts without
		AdvanceBookingData.clearData();
		// Airline details, fare details and the applied coupon are kept apart from the booking
		// data, so each is cleared on its own.
		AdvanceBookingData.clearAirlineData();
		AdvanceBookingData.clearFareDeatils();
		CouponCodeData.clearCoupon();
	}

	@Test
	public void booksTwoRidesForLaterTheSecondWithAPromoCode() {
		// The card on file is set up first, since every booking below is made by this passenger.
		Store.Passenger p = cardHolder("tess@example.com");
		// place returns a new activity instance, so advance is reassigned and the old one is not
		// touched again.
		AdvanceBookingActivity advance = place(open(p), R.id.advance_booking_pickup_layout, "City Hall", "San Francisco City Hall");
		advance = place(advance, R.id.advance_booking_destination_layout, "Ferry Building", "Ferry Building Marketplace");
		pickTime(advance, inDays(2, 15, 40));
		// The screen shows a 12-hour clock, so a pickup at 15:40 reads 03:40.
		waitShown(advance, "03:40");
		// No vehicle is chosen, so the booking goes with the default that the confirmation shows
		// as Sedan.
		click(advance, R.id.advance_booking_book_button);
		AdvanceBookingConfirmationActivity first = next(advance, AdvanceBookingConfirmationActivity.class);
		// Only one booking exists yet, so index 0 is this one.
		Store.Booking one = bookings(p).get(0);
		// shown ends every text view with a newline, so the confirmation's lines are matched in
		// order: ref id, vehicle, pickup, destination, pickup time as stored.
		assertTrue(shown(first), shown(first).contains(one.refId + "\nSedan\n" + CITY_HALL + "\n" + FERRY + "\n" + one.pickupTime));
		// The stored time is 24-hour and to the minute, e.g. two days ahead at 15:40 gives
		// yyyy-MM-dd 15:40.
		assertEquals(date(inDays(2, 15, 40)), one.pickupTime);

		// back on the booking screen, which starts afresh: another pickup, an SUV, a promo code
		first.onBackPressed();
		// Back on the confirmation asks to start the booking screen again, and next builds it.
		advance = place(next(first, AdvanceBookingActivity.class), R.id.advance_booking_pickup_layout, "Asian Art Museum", "Asian Art Museum");
		advance = place(advance, R.id.advance_booking_destination_layout, "Mission Taqueria", "Mission Taqueria");
		pickTime(advance, inDays(3, 9, 15));
		click(advance, R.id.advance_booking_vehicle_option_layout);
		// row waits until the vehicle list shows an SUV row, and the click chooses it.
		click(row(advance.findViewById(R.id.advance_booking_vehiclelayout), R.id.vehicle_layout_content, R.id.vehicle_row_name, "SUV"));
		tick(advance, R.id.advance_booking_promocode_checkbox);
		type(advance, R.id.advance_booking_promocode_edittext, "welcome10");
		click(advance, R.id.advance_booking_promocode_apply_button);
		// The code typed in lower case comes back in upper case.
		waitShown(advance, "Promo code WELCOME10 applied");
		click(advance, R.id.advance_booking_get_fare_button);
		TextView fare = advance.findViewById(R.id.advance_booking_estimated_fare);
		// The regex needs a dollar sign and a first digit from 1 to 9, so an empty field or $0.00
		// fails while, for example, $23.50 passes.
		waitFor("the estimate", () -> fare.getText().toString().matches("\\$[1-9][0-9.]*"));
		click(advance, R.id.advance_booking_book_button);
		// the server asks before a second booking while the first is still to come
		waitShown(advance, "You already have ride " + one.refId);
		clickDialog(R.id.continue_booking_alert_continue);
		AdvanceBookingConfirmationActivity second = next(advance, AdvanceBookingConfirmationActivity.class);
		// The second booking is at index 1 by the order in which Store.bookings iterates.
		Store.Booking two = bookings(p).get(1);
		assertTrue(shown(second), shown(second).contains(two.refId + "\nSUV\nAsian Art Museum"));
		// The stored vehicle type is lower case, while the screen shows SUV.
		assertEquals("suv", two.vehicleType);
		assertEquals(date(inDays(3, 9, 15)), two.pickupTime);
		assertEquals("WELCOME10", two.promoCode);
		// The code applies only to the booking it was entered for.
		assertNull(one.promoCode);
	}

	@Test
	public void booksAnAirportPickupWithItsAirlineAfterTheFeeNotice() {
		Store.Passenger p = cardHolder("omar@example.com");
		// An airport pickup is what brings up the fee notice before booking.
		AdvanceBookingActivity advance = place(open(p), R.id.advance_booking_pickup_layout, "International Air", "San Francisco International Airport");
		advance = place(advance, R.id.advance_booking_destination_layout, "City Hall", "San Francisco City Hall");
		pickTime(advance, inDays(1, 7, 5));
		tick(advance, R.id.airlineInfo_checkbox);
		// Typing uni narrows the airline list to a single row, which airline then picks.
		advance = airline(advance, "uni");
		waitShown(advance, "United Airlines");
		type(advance, R.id.flightNumber_value, "UA 857");
		click(advance, R.id.advance_booking_book_button);
		// The book button opens the notice instead of booking.
		waitShown(advance, "Your driver meets you at the arrivals curb.");
		// the notice is agreed to before it books
		Dialog notice = ShadowDialog.getLatestDialog();
		// Accepting before the agree box is ticked is refused.
		click(notice.findViewById(R.id.booking_special_info_alert_dialog_accept));
		// shown includes the latest open dialog, which is now the validation message rather than
		// the notice.
		assertTrue(shown(advance).contains(ALTConstants.BOOKING_SPECIAL_INFO_CHECKBOX_VALIDATION_MESSAGE));
		clickDialog(R.id.message_ok);
		// performClick is called directly rather than through click, because a check box without a
		// listener answers false and click asserts true.
		notice.findViewById(R.id.booking_special_info_alert_dialog_agree_checkbox).performClick();
		click(notice.findViewById(R.id.booking_special_info_alert_dialog_accept));
		// Only the second accept, after the box is ticked, leads to the confirmation.
		AdvanceBookingConfirmationActivity confirmation = next(advance, AdvanceBookingConfirmationActivity.class);
		Store.Booking b = bookings(p).get(0);
		assertTrue(shown(confirmation), shown(confirmation).contains(b.refId + "\nSedan\nSan Francisco International Airport"));
		assertEquals("United Airlines", b.extra.optString("airlineName"));
		assertEquals("UA 857", b.extra.optString("flightNumber"));
		// The notice answer reaches the server on its own thread, keyed by passenger id, so it is
		// waited for.
		waitFor("the notice answered", () -> "accept".equals(AdvanceApi.sNoticeAnswers.get(p.id)));
	}

	/** A pickup less than two minutes ahead is refused; the time picked otherwise is shown. */
	@Test
	public void pickupTimeMustBeTwoMinutesAhead() {
		AdvanceBookingActivity advance = open(cardHolder("lia@example.com"));
		Calendar soon = Calendar.getInstance();
		// One minute ahead is under the two required.
		soon.add(Calendar.MINUTE, 1);
		pickTime(advance, soon);
		waitShown(advance, "Invalid Time");
		clickDialog(R.id.message_ok);
		// Four more minutes make five from the start, enough margin if the test runs slowly.
		soon.add(Calendar.MINUTE, 4);
		pickTime(advance, soon);
		String shown = shown(advance);
		assertFalse(shown, shown.contains("Invalid Time"));
		// The picked time shows as hour and minute over AM or PM, on two lines.
		assertTrue(shown, shown.contains(new SimpleDateFormat("hh:mm\na").format(soon.getTime())));
	}

	/** Before asking the fare: a ticked promo box needs a code, a ticked airline box an airline and flight; the server judges the code. */
	@Test
	public void bookingChecksPromoCodeAndAirline() {
		Store.Passenger p = cardHolder("raj@example.com");
		AdvanceBookingActivity advance = place(open(p), R.id.advance_booking_pickup_layout, "Oakland Intern", "Oakland International Airport");
		advance = place(advance, R.id.advance_booking_destination_layout, "City Hall", "San Francisco City Hall");
		pickTime(advance, inDays(1, 12, 0));
		tick(advance, R.id.advance_booking_promocode_checkbox);
		// The promo box is ticked but the code is still empty.
		assertBookRefused(advance, "Please enter the promocode");
		type(advance, R.id.advance_booking_promocode_edittext, "FREERIDE");
		click(advance, R.id.advance_booking_promocode_apply_button);
		// The server rejects this code.
		waitShown(advance, "FREERIDE is not a valid promo code.");
		// A second tick clears the promo box, so it no longer blocks the airline checks below.
		tick(advance, R.id.advance_booking_promocode_checkbox);
		tick(advance, R.id.airlineInfo_checkbox);
		// With both airline fields empty, one general message is shown.
		assertBookRefused(advance, "Please enter the airline information");
		type(advance, R.id.flightNumber_value, "AS 1");
		assertBookRefused(advance, "Please choose the airline name");
		// The flight number is emptied so that, with the airline now chosen, the flight number
		// alone is missing.
		type(advance, R.id.flightNumber_value, "");
		advance = airline(advance, "alaska");
		assertBookRefused(advance, "Please enter the flight number");
		// None of the refused attempts reached the server's bookings.
		assertTrue(bookings(p).isEmpty());
	}

	/** A luxury car needs notice: the server offers the others, and a request given up is kept as cancelled. */
	@Test
	public void luxuryBookedTooSoonOffersOtherVehiclesOrCancels() {
		Store.Passenger p = cardHolder("ines@example.com");
		AdvanceBookingActivity advance = place(open(p), R.id.advance_booking_pickup_layout, "Union Noodle", "Union Noodle House");
		advance = place(advance, R.id.advance_booking_destination_layout, "Metreon", "Metreon Cinema");
		Calendar soon = Calendar.getInstance();
		// Three hours ahead is inside the 12 hours' notice the message below asks for.
		soon.add(Calendar.HOUR_OF_DAY, 3);
		pickTime(advance, soon);
		click(advance, R.id.advance_booking_vehicle_option_layout);
		click(row(advance.findViewById(R.id.advance_booking_vehiclelayout), R.id.vehicle_layout_content, R.id.vehicle_row_name, "Luxury"));
		click(advance, R.id.advance_booking_book_button);
		waitShown(advance, "A Luxury needs 12 hours' notice.");
		// the others are offered; the request is given up instead
		row(advance.findViewById(R.id.insta_ride_prebooking_vehiclelayout), R.id.vehicle_layout_content, R.id.vehicle_row_name, "SUV");
		click(advance, R.id.instaride_prebooking_vehicle_cancel_button);
		// The cancel is confirmed in its dialog before the server records it.
		clickDialog(R.id.cancel_booking_yes);
		waitFor("the request kept as cancelled", () -> bookings(p).size() == 1);
		Store.Booking b = bookings(p).get(0);
		// Fields in order: status, type, vehicle type, stored pickup address, pickup time.
		assertEquals("Cancelled AsterLimo luxury Union Noodle House, 340 Post St, San Francisco, CA, USA " + date(soon),
				String.join(" ", b.status, b.type, b.vehicleType, b.pickupAddress, b.pickupTime));
		// After giving up, the destination field is emptied.
		assertEquals("", ((TextView) advance.findViewById(R.id.advance_booking_destination_address)).getText().toString());
	}

	/**
	 * The driver of an accepted advance booking shows on the booking screen; an accepted insta ride
	 * comes first, with its driver's minutes to the pickup.
	 */
	@Test
	public void showsTheAcceptedRidesDriver() {
		Store.Passenger p = cardHolder("kim@example.com");
		// Two accepted bookings, an AsterLimo for later and an AsterCab, each with its own driver
		// entry.
		Store.Booking later = accepted(p, "AsterLimo", Store.DRIVERS[2]), now = accepted(p, "AsterCab", Store.DRIVERS[0]);
		HomeFragmentActivity home = signIn(p.email, "secret123");
		// what the app keeps when a push tells of the driver's acceptance
		AsterRideUtils.saveLastAdvanceBookingAcceptedRideId(home, later.refId);
		AsterRideUtils.saveLastAdvanceBookingAcceptedRidePassengerEmail(home, p.email);
		click(home, R.id.book_ride_ride_later_button);
		AdvanceBookingActivity advance = next(home, AdvanceBookingActivity.class);
		waitShown(advance, "Your ride is scheduled");
		// The driver card shows the name, then the vehicle, then its number, each on its own line.
		assertTrue(shown(advance), shown(advance).contains("Ruth Park\n2021 Lexus LS 500\nVEH NO : 5LUX789"));

		// Saving the AsterCab booking under the plain accepted-ride keys makes it the one shown
		// first.
		AsterRideUtils.saveLastAcceptedRideId(home, now.refId);
		AsterRideUtils.saveLastAcceptedRidePassengerEmail(home, p.email);
		advance.onBackPressed();
		home = next(advance, HomeFragmentActivity.class);
		click(home, R.id.book_ride_ride_later_button);
		advance = next(home, AdvanceBookingActivity.class);
		waitShown(advance, "Your driver arrives in");
		String shown = shown(advance);
		assertTrue(shown, shown.contains("Sam Ortiz\n2019 Toyota Camry"));
		assertTrue(shown, shown.contains("Your driver arrives in\n1\nmin"));
		later.status = now.status = "Completed";
	}

	/**
	 * Builds an accepted booking directly in Store, at today 23:59 and at the same point that
	 * AppTest sets as the device location. The vehicle type is taken from index 4 of the driver
	 * array.
	 */
	private static Store.Booking accepted(Store.Passenger p, String type, String[] driver) {
		Store.Booking b = Store.newBooking(p.id);
		b.type = type;
		b.status = "Accepted";
		b.vehicleType = driver[4];
		b.pickupAddress = CITY_HALL;
		b.pickupTime = date(inDays(0, 23, 59));
		b.pickupLat = 37.7793;
		b.pickupLng = -122.4193;
		b.driver = driver;
		return b;
	}

	/** A passenger with a payment card on file. */
	private static Store.Passenger cardHolder(String email) {
		// The same password is used by open, which signs in with it.
		Store.Passenger p = passenger(email, "secret123");
		p.defaultCardType = "Visa";
		return p;
	}

	/** Signs in and opens the advance booking screen with Ride later. */
	private static AdvanceBookingActivity open(Store.Passenger p) {
		HomeFragmentActivity home = signIn(p.email, "secret123");
		click(home, R.id.book_ride_ride_later_button);
		// The home screen asks for the booking screen, and next starts it.
		return next(home, AdvanceBookingActivity.class);
	}

	/** Chooses the pickup or destination on the search screen; the booking screen opens again. */
	private static AdvanceBookingActivity place(AdvanceBookingActivity from, int layout, String query, String name) {
		click(from, layout);
		SearchActivity search = next(from, SearchActivity.class);
		type(search, R.id.search_list_editbox, query);
		// The row whose title equals name is waited for, because search results arrive from the
		// server.
		click(row(search.getWindow().getDecorView(), R.id.search_view_lists, R.id.search_list_title, name));
		// Choosing a place returns to a new booking screen.
		return next(search, AdvanceBookingActivity.class);
	}

	/** Chooses the airline matching the text typed on the airline screen. */
	private static AdvanceBookingActivity airline(AdvanceBookingActivity advance, String typed) {
		click(advance, R.id.airlineName_layout);
		Airline_Detail_Activity airline = next(advance, Airline_Detail_Activity.class);
		ListView list = airline.findViewById(R.id.listview);
		// the list filters what is typed once the server's airlines are in
		waitFor("the airline list", () -> list.getAdapter() != null);
		type(airline, R.id.airline_name_value, typed);
		// The typed text must leave exactly one row, which is clicked at position 0.
		waitFor("airlines", () -> list.getChildCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		return next(airline, AdvanceBookingActivity.class);
	}

	/** The row of the list whose text view shows the text, once it does. */
	private static View row(View root, int list, int text, String value) {
		// A one-slot array, so the lambda can hand the found row out.
		View[] row = new View[1];
		waitFor(value, () -> {
			ViewGroup rows = root.findViewById(list);
			// The list is null until it is inflated, and then the condition just fails and is
			// tried again.
			for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
				// If several rows match, the last one wins.
				if (value.equals(((TextView) rows.getChildAt(i).findViewById(text)).getText().toString())) {
					row[0] = rows.getChildAt(i);
				}
			}
			return row[0] != null;
		});
		return row[0];
	}

	/** Taps the day on the date picker, then the time on the clock, each with OK. */
	private static void pickTime(AdvanceBookingActivity advance, Calendar at) {
		click(advance, R.id.advance_booking_pickup_time_option_layout);
		// The date picker opens on the click, and the time picker only after the date's OK.
		DatePickerDialog date = (DatePickerDialog) advance.getFragmentManager().findFragmentByTag("datepicker");
		date.onDayOfMonthSelected(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DATE));
		click(date.getDialog().findViewById(R.id.ok));
		TimePickerDialog time = (TimePickerDialog) advance.getFragmentManager().findFragmentByTag("timepicker");
		((RadialPickerLayout) time.getDialog().findViewById(R.id.time_picker))
				.setTime(new Timepoint(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
		click(time.getDialog().findViewById(R.id.ok));
	}

	private static void assertBookRefused(AdvanceBookingActivity advance, String message) {
		click(advance, R.id.advance_booking_book_button);
		// Each refusal shows its message in a dialog, which is closed so the next check starts
		// clear.
		waitShown(advance, message);
		clickDialog(R.id.message_ok);
	}

	private static Calendar inDays(int days, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// Hour and minute are set, but seconds stay as now; date drops them anyway.
		c.add(Calendar.DATE, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return c;
	}

	/** As the app sends a pickup time. */
	private static String date(Calendar c) {
		// Uses the default time zone, formatting to the minute in 24-hour time.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime());
	}

	private static List<Store.Booking> bookings(Store.Passenger p) {
		// The server's threads may add bookings, so the map is iterated under its own lock.
		synchronized (Store.bookings) {
			return Store.bookings.values().stream().filter(b -> p.id.equals(b.passengerId)).collect(Collectors.toList());
		}
	}

	/** A check box: its click toggles it (no click listener, so performClick answers false). */
	private static void tick(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling runs whatever the toggle posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clickDialog(int id) {
		// The dialog opened most recently, whichever screen opened it.
		click(ShadowDialog.getLatestDialog().findViewById(id));
	}
}

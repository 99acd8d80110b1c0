/*
 * Robolectric tests that drive the passenger app's ride tracking, ride editing and support screens
 * against a stub server whose data lives in Store. Helpers put bookings into Store, sign a
 * passenger in, open drawer entries, find rows and texts, read the track map's camera and work the
 * date and time pickers. Each test walks the screens as a user would, then checks shown text,
 * started intents and the Store rows the server changed. Some tests hold the Store.bookings
 * monitor to stall the server at a chosen moment. Some swap in a server route or car entry and put
 * it back afterwards.
 */
package com.bradarix.passenger;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradarix.passenger.trackride.DriverDataRequestTask;
import com.bradarix.passenger.trackride.DriverDetailsLayoutUtils;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;
import com.bradarix.passenger.utils.customview.CustomSpinner;
import com.bradarix.stubserver.RideServer;
import com.bradarix.stubserver.SettingsApi;
import com.bradarix.stubserver.Store;
import com.draronor.altlib.ALTDataRequestTask;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrackJobsTest extends AppTest {

	/** A ride the booking flow has left: booked by p, with the driver (a Store.DRIVERS row) when one has it. */
	static Store.Booking ride(Store.Passenger p, String status, int driver, String pickup, double lat, double lng) {
		// The new booking is visible to the server at once: the tests show rides whose returned
		// object they never register anywhere else, such as the second Asian Art Museum ride.
		Store.Booking b = Store.newBooking(p.id);
		b.type = "AsterCab";
		b.status = status;
		b.vehicleType = "sedan";
		b.pickupAddress = pickup;
		b.pickupLat = lat;
		b.pickupLng = lng;
		b.dropAddress = "1 Ferry Building, San Francisco, CA 94111, USA";
		b.dropLat = 37.7955;
		b.dropLng = -122.3937;
		b.pickupTime = "2030-05-01 09:30";
		b.fare = 18.5;
		// A negative index means no driver yet, as booked() passes with -1. Any other value
		// indexes Store.DRIVERS, so it must be below that array's length.
		b.driver = driver < 0 ? null : Store.DRIVERS[driver];
		return b;
	}

	/** Home with the passenger signed in, the ride's acceptance saved as the booking screens save it. */
	HomeFragmentActivity home(Store.Passenger p, Store.Booking accepted) {
		// A null ride skips the saving, for a passenger who has no accepted ride of their own, as
		// in opensAFriendsRide.
		if (accepted != null) {
			AsterRideUtils.saveLastAcceptedRideId(mApp, accepted.refId);
			AsterRideUtils.saveLastAcceptedRidePassengerEmail(mApp, p.email);
		}
		// Every test creates its passengers with this same password, so signing in needs only the
		// email.
		return signIn(p.email, "secret123");
	}

	static void menu(HomeFragmentActivity home, int position) {
		// The drawer list is static, so the home argument is not read. The position doubles as the
		// row id. These tests use 2 for the booking history and 5 for ride tracking.
		HomeFragmentActivity.mDrawerList.performItemClick(null, position, position);
	}

	/** The row of a list that shows the text. */
	static View row(ViewGroup list, String text) {
		// Scans the direct children in order and returns the first whose collected texts contain
		// the text. On failure the message lists every text in the list.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		}
		throw new AssertionError("no row with " + text + " in " + texts(list));
	}

	static LatLng camera(TrackDriverActivity track) {
		// A one-element array carries the camera target out of the async map callback. A latitude
		// of 0 is taken as a map not yet moved to the driver, so the wait goes on until it
		// changes.
		LatLng[] at = new LatLng[1];
		((MapFragment) track.getFragmentManager().findFragmentById(R.id.track_driver_map_view)).getMapAsync(m -> at[0] = m.getCameraPosition().target);
		waitFor("the map", () -> at[0] != null && at[0].latitude != 0);
		return at[0];
	}

	/** Clicks a button of the open dialog. */
	static void tap(int id) {
		click(ShadowDialog.getLatestDialog().findViewById(id));
	}

	/** Taps the view showing the text (or the clickable view holding it). */
	static void tapText(View root, String text) {
		// find gives null when no visible text matches. The loop then ends at null and the
		// assertion fails, instead of clicking nothing.
		View view = find(root, text);
		while (view != null && !view.hasOnClickListeners()) view = (View) view.getParent();
		assertTrue("tappable " + text, view != null);
		click(view);
	}

	static View find(View view, String text) {
		// Hidden subtrees are skipped, so text in a GONE or INVISIBLE view is never found or
		// tapped. The search is depth-first and returns the first match in child order.
		if (view.getVisibility() != View.VISIBLE) return null;
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
		// The instanceof test sits in the loop condition, so a leaf view runs no iterations.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** An advance booking, with no driver yet, at the time (as the booking screens send it). */
	static Store.Booking booked(Store.Passenger p, LocalDateTime at) throws Exception {
		// Example: a time of 15:45 three days on is sent as "yyyy-MM-dd 15:45". pickupCity is the
		// zone that editChecksShowTheirMessages later sees changed to Oakland.
		Store.Booking b = ride(p, "Booked", -1, "340 Post St, San Francisco", 37.7886, -122.4075);
		b.type = "AsterLimo";
		b.pickupTime = at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
		b.extra.put("pickupCity", "San Francisco");
		return b;
	}

	/** Opens the ride's details from the booking history and taps its edit icon. */
	static RideDetailActivity details(HomeFragmentActivity home, String pickup) {
		// Drawer entry 2 lists the history rows as "Pickup : <address>". Waiting for the row first
		// keeps tapText from failing on a list still loading.
		menu(home, 2);
		waitShown(home, "Pickup : " + pickup);
		tapText(home.getWindow().getDecorView(), "Pickup : " + pickup);
		RideDetailActivity details = next(home, RideDetailActivity.class);
		waitShown(details, pickup);
		// The edit icon's result depends on the ride. A ride with no driver opens
		// EditRideActivity, which edit() picks up. A ride with a driver shows the contact-support
		// message instead.
		click(details, R.id.ride_detail_edit_img);
		return details;
	}

	static EditRideActivity edit(HomeFragmentActivity home, String pickup) {
		EditRideActivity edit = next(details(home, pickup), EditRideActivity.class);
		waitShown(edit, pickup);
		return edit;
	}

	/** Picks the day and time on the pickup time pickers, as a user does. */
	static void pickTime(EditRideActivity edit, LocalDateTime at) {
		click(edit, R.id.edit_ride_pickup_time_option_layout);
		// The date picker's month is zero-based, hence the -1 (May gives 4). The time picker is
		// looked up only after the date's OK, because that click is what opens it.
		DatePickerDialog date = (DatePickerDialog) edit.getFragmentManager().findFragmentByTag("datepicker");
		date.onDayOfMonthSelected(at.getYear(), at.getMonthValue() - 1, at.getDayOfMonth());
		click(date.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok));
		TimePickerDialog time = (TimePickerDialog) edit.getFragmentManager().findFragmentByTag("timepicker");
		((RadialPickerLayout) time.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker))
				.setTime(new Timepoint(at.getHour(), at.getMinute()));
		click(time.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok));
	}

	@Test
	public void tracksEachOfTwoRidesAndSeesItsDriver() {
		Store.Passenger p = passenger("tia@example.com", "secret123");
		Store.Booking first = ride(p, "Accepted", 0, "San Francisco City Hall", 37.7793, -122.4193);
		ride(p, "Accepted", 1, "Asian Art Museum", 37.7802, -122.4162);
		HomeFragmentActivity home = home(p, first);
		menu(home, 5);
		waitShown(home, "Asian Art Museum");
		// the accepted ride's driver panel over the list, with its arrival slide
		waitShown(home, "Your driver arrives in");
		ViewGroup list = home.findViewById(R.id.track_ride_content_layout);
		click(row(list, "San Francisco City Hall").findViewById(R.id.track_driver_track_driver));
		TrackDriverActivity track = next(home, TrackDriverActivity.class);
		waitShown(track, "Sam Ortiz");
		// 7ABC123 is the plate the track screen shows for driver 0.
		assertTrue(shown(track), shown(track).contains("7ABC123"));
		LatLng driver = camera(track);
		// the driver comes from where he was towards the pickup
		assertEquals(37.7790, driver.latitude, 0.001);
		assertEquals(-122.4170, driver.longitude, 0.001);
		click(track, R.id.track_driver_header_back_img);
		// Back starts a new home screen, so the tracking list is opened again from the drawer.
		home = next(track, HomeFragmentActivity.class);
		menu(home, 5);
		waitShown(home, "Asian Art Museum");
		list = home.findViewById(R.id.track_ride_content_layout);
		click(row(list, "Asian Art Museum").findViewById(R.id.track_driver_track_driver));
		track = next(home, TrackDriverActivity.class);
		waitShown(track, "Lee Chan");
		assertEquals(37.7810, camera(track).latitude, 0.001);
	}

	@Test
	public void cancelsARideAndItLeavesTheList() {
		Store.Passenger p = passenger("uma@example.com", "secret123");
		Store.Booking first = ride(p, "Accepted", 0, "San Francisco City Hall", 37.7793, -122.4193);
		Store.Booking kept = ride(p, "Accepted", 1, "Asian Art Museum", 37.7802, -122.4162);
		// the pages' driver panel follows the ride that stays, so the menu keeps Track Driver
		HomeFragmentActivity home = home(p, kept);
		menu(home, 5);
		waitShown(home, "Asian Art Museum");
		// Row matching uses contains, so "City Hall" finds the San Francisco City Hall row.
		click(row(home.findViewById(R.id.track_ride_content_layout), "City Hall").findViewById(R.id.track_driver_track_driver));
		TrackDriverActivity track = next(home, TrackDriverActivity.class);
		waitShown(track, "Sam Ortiz");
		click(track, R.id.track_driver_cancel_booking_button);
		// Cancelling takes two steps: this fee prompt, then Yes. The message after Yes confirms
		// the charge.
		waitShown(track, "Cancelling now costs a fee of $5.00");
		tap(R.id.cancel_booking_yes);
		waitShown(track, "A cancellation fee of $5.00 has been charged");
		tap(R.id.message_ok);
		home = next(track, HomeFragmentActivity.class);
		menu(home, 5);
		// one ride is left, so the list goes straight to its driver
		waitShown(next(home, TrackDriverActivity.class), "Lee Chan");
		// The server changes the same Booking object the test holds, so its status can be checked
		// directly.
		assertEquals("Cancelled", first.status);
	}

	@Test
	public void callsAndTextsTheDriver() {
		Store.Passenger p = passenger("val@example.com", "secret123");
		Store.Booking b = ride(p, "Accepted", 1, "San Francisco City Hall", 37.7793, -122.4193);
		ride(p, "Accepted", 0, "Asian Art Museum", 37.7802, -122.4162);
		HomeFragmentActivity home = home(p, b);
		menu(home, 5);
		waitShown(home, "Lee Chan");
		View row = row(home.findViewById(R.id.track_ride_content_layout), "Lee Chan");
		// The call icon opens a dialog with the driver's number. It has to be tapped again before
		// texting, because the first choice closes the dialog.
		click(row.findViewById(R.id.track_driver_call_driver));
		waitShown(home, "call/text for this mobile number : 4155550122");
		tap(R.id.mobile_contact_call_button);
		// getNextStartedActivity removes the intent it returns, so the second read gets the SMS
		// intent and not this call.
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4155550122", call.getDataString());
		click(row.findViewById(R.id.track_driver_call_driver));
		tap(R.id.mobile_contact_text_button);
		Intent text = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, text.getAction());
		assertEquals("sms:4155550122", text.getDataString());
	}

	@Test
	public void changesABookedRidesPickupTimeAndVehicle() throws Exception {
		Store.Passenger p = passenger("wes@example.com", "secret123");
		p.defaultCardType = "braintree";
		// The old time is the day before the new one, at 09:30. Example: today D gives a booking
		// at D+2 09:30, moved to D+3 15:45. Date, hour and minute all change, and both stay well
		// in the future.
		LocalDateTime later = LocalDateTime.now().plusDays(3).withHour(15).withMinute(45);
		Store.Booking b = booked(p, later.minusDays(1).withHour(9).withMinute(30));
		EditRideActivity edit = edit(signIn(p.email, "secret123"), "340 Post St");
		assertTrue(shown(edit), shown(edit).contains("09:30"));
		pickTime(edit, later);
		waitShown(edit, "03:45");
		click(edit, R.id.edit_ride_vehicle_option_layout);
		waitShown(edit, "SUV");
		click(row(edit.findViewById(R.id.vehicle_layout_content), "SUV"));
		click(edit, R.id.edit_ride_confirm_button);
		// The confirmation shows the time in US 12-hour form, e.g. "May 04/2030 03:45 PM", while
		// the store keeps the 24-hour form asserted below.
		waitShown(edit, "is now a SUV at " + later.format(DateTimeFormatter.ofPattern("MMM dd/yyyy hh:mm a", Locale.US)));
		tap(R.id.message_ok);
		next(edit, HomeFragmentActivity.class);
		assertEquals(later.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")), b.pickupTime);
		// The screen shows "SUV", but the stored vehicle type is the lowercase "suv".
		assertEquals("suv", b.vehicleType);
	}

	@Test
	public void asksSupportToChangeARideADriverHas() throws Exception {
		Store.Passenger p = passenger("xia@example.com", "secret123");
		Store.Booking b = booked(p, LocalDateTime.now().plusDays(2));
		// Accepted with a driver makes the edit icon point the passenger to support instead of
		// opening the editor.
		b.status = "Accepted";
		b.driver = Store.DRIVERS[2];
		RideDetailActivity details = details(signIn(p.email, "secret123"), "340 Post St");
		waitShown(details, "Please contact support to change it.");
		tap(R.id.contactSupport);
		SupportForEditTrip support = next(details, SupportForEditTrip.class);
		click(support, R.id.support_submit);
		// Submitting checks the type first, then the message, so each empty field gives its own
		// alert in turn.
		waitShown(support, "Choose any one of type to proceed.");
		tap(R.id.message_ok);
		CustomSpinner types = support.findViewById(R.id.support_spinner);
		// The spinner has no real popup here. Clicking the text of its dropdown row 1 selects
		// "Booking".
		click(types.getAdapter().getDropDownView(1, null, types).findViewById(R.id.spinner_row_text));
		waitShown(support, "Booking");
		click(support, R.id.support_submit);
		waitShown(support, "Provide message content.");
		tap(R.id.message_ok);
		type(support, R.id.support_msg, "Please move my pickup to 10:00.");
		click(support, R.id.support_submit);
		waitShown(support, "Our support team will contact you at xia@example.com about ride " + b.refId);
		// Store.outbox is keyed by recipient. The mail reads "<refId> (<type>) from <email>:
		// <message>".
		assertTrue(Store.outbox.get("support@bradarix.com").contains(b.refId + " (Booking) from xia@example.com: Please move my pickup to 10:00."));
		tap(R.id.message_ok);
		next(support, HomeFragmentActivity.class);
	}

	@Test
	public void editChecksShowTheirMessages() throws Exception {
		Store.Passenger p = passenger("yan@example.com", "secret123");
		Store.Booking b = booked(p, LocalDateTime.now().plusDays(2));
		b.pickupAddress = "780 S Airport Blvd, San Francisco";
		b.extra.put("airLineName", "United").put("airLineNumber", "UA 100");
		EditRideActivity edit = edit(signIn(p.email, "secret123"), "780 S Airport Blvd");
		waitShown(edit, "UA 100");
		// the app's own checks of the airline details
		type(edit, R.id.flightNumber_value, "");
		click(edit, R.id.edit_ride_confirm_button);
		waitShown(edit, "Please enter the flight number");
		tap(R.id.message_ok);
		CheckBox airline = edit.findViewById(R.id.airlineInfo_checkbox);
		// Toggling the box off and on leaves the airline fields needing input again, so the form
		// then asks for airline information. The third toggle below leaves the box the other way
		// round from its start, and the saved ride ends with no airline name.
		airline.performClick();
		airline.performClick();
		click(edit, R.id.edit_ride_confirm_button);
		waitShown(edit, "Please enter the airline information");
		tap(R.id.message_ok);
		type(edit, R.id.flightNumber_value, "UA 200");
		click(edit, R.id.edit_ride_confirm_button);
		waitShown(edit, "Please choose the airline name");
		tap(R.id.message_ok);
		airline.performClick();
		// A time an hour ago is refused on the device with "Invalid Time", before any request.
		pickTime(edit, LocalDateTime.now().minusHours(1));
		waitShown(edit, "Invalid Time");
		tap(R.id.message_ok);
		// the server's: the time, a card to charge, another zone
		pickTime(edit, LocalDateTime.now().plusMinutes(30));
		click(edit, R.id.edit_ride_confirm_button);
		waitShown(edit, "Please choose a pickup time at least 60 minutes from now.");
		tap(R.id.message_ok);
		LocalDateTime later = LocalDateTime.now().plusDays(1).withHour(18).withMinute(0);
		pickTime(edit, later);
		click(edit, R.id.edit_ride_confirm_button);
		// This passenger has no usable default card, so the server sends the app to the card
		// screen. Each read removes a started intent, so the wait keeps reading until
		// PaymentCardActivity comes up.
		waitFor("the card screen", () -> {
			Intent next = shadowOf(edit).getNextStartedActivity();
			return next != null && PaymentCardActivity.class.getName().equals(next.getComponent().getClassName());
		});
		// A Visa default lets the next confirm get past the card check.
		p.defaultCardType = "Visa";
		// The pickup field opens the search screen. Choosing a result returns a new edit screen
		// with the new pickup.
		click(edit, R.id.edit_ride_pickup_relative_layout);
		SearchActivity search = next(edit, SearchActivity.class);
		type(search, R.id.search_list_editbox, "oakland airport");
		waitShown(search, "Oakland International Airport");
		tapText(search.getWindow().getDecorView(), "Oakland International Airport");
		EditRideActivity moved = next(search, EditRideActivity.class);
		click(moved, R.id.edit_ride_confirm_button);
		// Oakland is a different zone from the booking's pickupCity, so the server asks for
		// confirmation, and okBtn gives it.
		waitShown(moved, "The new pickup is in Oakland, another zone than San Francisco");
		tap(R.id.okBtn);
		waitShown(moved, "is now a Sedan at");
		assertEquals("Oakland", b.extra.optString("pickupCity"));
		assertTrue(b.pickupAddress, b.pickupAddress.contains("1 Airport Dr"));
		assertTrue(!b.extra.has("airLineName"));
	}

	@Test
	public void tracksOnlyRidesADriverHasUntilTheyAreOver() {
		Store.Passenger p = passenger("zoe@example.com", "secret123");
		// None of these may be tracked: one ride is completed, one has no driver, and the third
		// belongs to another passenger.
		Store.Booking done = ride(p, "Completed", 0, "San Francisco City Hall", 37.7793, -122.4193);
		ride(p, "Booked", -1, "Asian Art Museum", 37.7802, -122.4162);
		ride(passenger("zed@example.com", "secret123"), "Accepted", 2, "1 Zoo Rd", 37.7330, -122.5030);
		HomeFragmentActivity home = home(p, done);
		menu(home, 5);
		waitShown(home, "You don't have any accepted rides.");
		// A started ride added while home is open is found on the next visit to the menu. Being
		// the only trackable ride, it opens straight on the track screen.
		Store.Booking onTrip = ride(p, "Started", 1, "Metreon Cinema", 37.7842, -122.4034);
		menu(home, 5);
		TrackDriverActivity track = next(home, TrackDriverActivity.class);
		// A started ride shows a drop ETA, where an accepted ride shows "Driver ETA" (see
		// track()). It also offers no cancelling.
		waitShown(track, "Drop ETA");
		assertTrue(shown(track), shown(track).contains("Lee Chan") && !shown(track).contains("Cancel booking"));
		onTrip.status = "Completed";
		// Refreshing after the server marks the ride completed shows the end message. Its OK
		// returns home.
		click(track, R.id.track_driver_header_refresh_img);
		waitShown(track, "This ride is completed. Thank you for riding with bradarix.");
		tap(R.id.message_ok);
		next(track, HomeFragmentActivity.class);
	}

	/** The track screen of the passenger's one accepted ride, opened from the menu. */
	TrackDriverActivity track(Store.Passenger p, Store.Booking b) {
		// This relies on b being the passenger's only trackable ride, so entry 5 skips the list
		// and opens the track screen.
		HomeFragmentActivity home = home(p, b);
		menu(home, 5);
		TrackDriverActivity track = next(home, TrackDriverActivity.class);
		waitShown(track, "Driver ETA");
		return track;
	}

	@Test
	public void aFailedPollOfTheDriverPanelIsMadeAgain() throws Exception {
		Store.Passenger p = passenger("ned@example.com", "secret123");
		Store.Booking b = ride(p, "Accepted", 0, "San Francisco City Hall", 37.7793, -122.4193);
		// the panel's first poll fails, once its default interval is down to a second
		Map<String, RideServer.Handler> routes = routes();
		RideServer.Handler estimate = routes.get("getRideEstimate.do");
		CountDownLatch shortened = new CountDownLatch(1);
		AtomicInteger polls = new AtomicInteger();
		routes.put("getRideEstimate.do", r -> {
			// The handler runs on server threads, hence the AtomicInteger. The first poll blocks
			// on the latch until the interval has been cut, then fails with 503. Later polls go to
			// the real handler.
			if (polls.incrementAndGet() == 1) {
				shortened.await();
				r.send(503, "text/plain", "Try again later");
			} else {
				estimate.handle(r);
			}
		});
		try {
			HomeFragmentActivity home = home(p, b);
			// The panel is reached through its static instance field. Setting mPollingTime to 1
			// before the latch opens makes the retry after the 503 come soon enough for the wait
			// below.
			Field panel = DriverDetailsLayoutUtils.class.getDeclaredField("mDriverDetailsLayoutUtils");
			panel.setAccessible(true);
			Field interval = DriverDetailsLayoutUtils.class.getDeclaredField("mPollingTime");
			interval.setAccessible(true);
			interval.setInt(panel.get(null), 1);
			shortened.countDown();
			waitShown(home, "Your driver arrives in");
		} finally {
			routes.put("getRideEstimate.do", estimate);
		}
	}

	@Test
	public void afterRefreshTheDriverIsStillFollowed() {
		Store.Passenger p = passenger("rex@example.com", "secret123");
		Store.Booking b = ride(p, "Accepted", 0, "San Francisco City Hall", 37.7793, -122.4193);
		TrackDriverActivity track = track(p, b);
		click(track, R.id.track_driver_header_refresh_img);
		// The refresh shows a dialog while it runs. The camera is read only after that dialog
		// closes.
		waitFor("the refreshed position", () -> !ShadowDialog.getLatestDialog().isShowing());
		LatLng refreshed = camera(track);
		// the next poll (the server asks for one every 15 s) moves the driver on the map
		waitFor("the next poll", () -> camera(track).latitude != refreshed.latitude);
	}

	@Test
	public void aPollAnsweredAfterBackLeavesTheClosedScreenQuiet() throws Exception {
		Store.Passenger p = passenger("lou@example.com", "secret123");
		Store.Booking b = ride(p, "Accepted", 0, "San Francisco City Hall", 37.7793, -122.4193);
		TrackDriverActivity track = track(p, b);
		// the server holds the next poll (15 s on) until the passenger has pressed Back
		synchronized (Store.bookings) {
			waitFor("the next poll", TrackJobsTest::polling);
			click(track, R.id.track_driver_header_back_img);
		}
		// Leaving the lock lets the server answer. The loop waits until no request is in flight,
		// which means the reply has reached the closed screen.
		while (polling()) {
			Thread.sleep(20);
		}
		// its answer reaches the closed screen; a poll from that screen would wait at the server
		synchronized (Store.bookings) {
			// With the server stalled again, about two seconds of main-looper runs give the closed
			// screen time to schedule a new poll. Any such poll would hang at the server and show
			// as in progress.
			for (int i = 0; i < 20; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			assertFalse("the closed screen polls", polling());
		}
	}

	private static boolean polling() {
		try {
			// A non-empty set of ALTDataRequestTask requests marked requestInProgress counts as
			// polling. Checked exceptions are wrapped so the method can serve as a waitFor
			// condition.
			return !requests(ALTDataRequestTask.class, "requestInProgress").isEmpty();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void aRideThatStartsWhileCancellingIsNotCancelled() {
		Store.Passenger p = passenger("ada@example.com", "secret123");
		Store.Booking b = ride(p, "Accepted", 0, "San Francisco City Hall", 37.7793, -122.4193);
		TrackDriverActivity track = track(p, b);
		click(track, R.id.track_driver_cancel_booking_button);
		waitShown(track, "Cancelling now costs a fee of $5.00");
		// The ride starts between the fee prompt and Yes. The server refuses the cancel and the
		// status stays Started.
		b.status = "Started";
		tap(R.id.cancel_booking_yes);
		waitShown(track, "Your ride has started, so it can no longer be cancelled.");
		assertEquals("Started", b.status);
	}

	@Test
	public void cancelTappedBeforeTheFirstTrackReplyAsksToCancel() {
		Store.Passenger p = passenger("kim@example.com", "secret123");
		Store.Booking b = ride(p, "Accepted", 0, "San Francisco City Hall", 37.7793, -122.4193);
		// Called only for its sign-in. The track screen is started directly below instead of
		// through the menu.
		home(p, b);
		TrackDriverActivity track;
		// the server answers nothing until the passenger has tapped Cancel booking
		synchronized (Store.bookings) {
			track = start(TrackDriverActivity.class, ScreenForwordUtils.TrackDriver("direct", b.refId, null));
			click(track, R.id.track_driver_cancel_booking_button);
		}
		waitShown(track, "Cancelling now costs a fee of $5.00");
	}

	@Test
	public void opensAFriendsRide() throws Exception {
		Store.Passenger me = passenger("bea@example.com", "secret123");
		// Fay shares her rides: InstaALERT on, with Bea a contact who has accepted
		Store.Passenger fay = passenger("fay@example.com", "secret123");
		fay.firstName = "Fay";
		fay.lastName = "Wong";
		fay.preference = new JSONObject().put("safetyAlert", true);
		// Bea is Fay's alert contact. Her list is a concurrent one, because the server reads it
		// while the test changes accepted.
		SettingsApi.Receiver bea = new SettingsApi.Receiver();
		bea.name = "Bea";
		bea.email = me.email;
		bea.mobile = "4155550177";
		SettingsApi.receivers.put(fay.id, new CopyOnWriteArrayList<>(List.of(bea)));
		Store.Booking b = ride(fay, "Accepted", 2, "Metreon Cinema, 135 4th St", 37.7842, -122.4034);
		ride(fay, "Completed", 0, "Asian Art Museum", 37.7802, -122.4162);
		// Ruth's car colour comes in a short form that Android's colour parser refuses
		Field cars = Class.forName("com.bradarix.stubserver.HistoryApi").getDeclaredField("CARS");
		cars.setAccessible(true);
		@SuppressWarnings("unchecked")
		String[] car = ((Map<String, String[]>) cars.get(null)).get("D3");
		String colour = car[3];
		car[3] = "#abc";
		HomeFragmentActivity home = home(me, null);
		// not shared until Bea accepts
		menu(home, 5);
		// Bea has not accepted yet, so Fay's rides are not shared with her.
		waitShown(home, "No rides have been started");
		bea.accepted = true;
		menu(home, 5);
		waitShown(home, "Fay Wong");
		// Only the accepted ride is listed; the completed one is not.
		assertFalse(shown(home).contains("Asian Art Museum"));
		assertTrue(shown(home), shown(home).contains("Pickup: Metreon Cinema"));
		tapText(home.getWindow().getDecorView(), "Fay Wong");
		TrackFriendsRideDetailActivity ride = next(home, TrackFriendsRideDetailActivity.class);
		waitShown(ride, "TRACK FAY'S RIDE");
		// The details screen must show the ride's refId, the drop address, the driver, the plate
		// and ride()'s 18.5 fare formatted as $18.50.
		for (String text : new String[]{b.refId, "1 Ferry Building", "Ruth Park", "5LUX789", "Estimated Fare", "$18.50"}) {
			assertTrue(text, shown(ride).contains(text));
		}
		ImageView map = ride.findViewById(R.id.track_friends_ride_details_map_image);
		waitFor("the ride's map", () -> map.getDrawable() != null);
		click(ride, R.id.track_friendsride_details_track_button);
		TrackDriverActivity track = next(ride, TrackDriverActivity.class);
		waitShown(track, "Ruth Park");
		// the reply that names the driver puts him on the map at once
		LatLng[] at = new LatLng[1];
		((MapFragment) track.getFragmentManager().findFragmentById(R.id.track_driver_map_view)).getMapAsync(m -> at[0] = m.getCameraPosition().target);
		// One main-looper run without waiting: the reply that names the driver must already have
		// moved the camera.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(37.7700, at[0].latitude, 0.001);
		// A friend tracking a ride is not offered cancelling.
		assertFalse(shown(track).contains("Cancel booking"));
		car[3] = colour;
	}
}

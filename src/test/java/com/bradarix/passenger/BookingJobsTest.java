/*
 * Drives the passenger app through booking journeys under Robolectric: choosing a pickup from the
 * search pages, by typing or on the map, choosing a vehicle, booking a ride now and following each
 * answer the app gets, with Store holding the server state that tests seed and inspect. Each test
 * signs a passenger in on the home screen, moves between screens by taking the next started
 * activity, and taps views found by their text through windows(), find() and tap(), which look in
 * open dialogs before the screen. The @Before step resets the app's static booking, location and
 * screen state, empties Store.bookings and shortens ride-status polling to one second; @After puts
 * twenty seconds back, so tests do not depend on their order. Reverse geocoding goes through
 * StandInGeocoder, so addresses shown after a map move come from the JSON its getFromLocation
 * reads.
 */
package com.bradarix.passenger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradarix.passenger.data.InstaRideBookingData;
import com.bradarix.passenger.database.RecentAddress;
import com.bradarix.passenger.database.RecentAddressHandler;
import com.bradarix.passenger.location.ALTLocationClient;
import com.bradarix.passenger.location.CurrentLocationDetails;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;

import com.bradarix.stubserver.SettingsApi;
import com.bradarix.stubserver.Store;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.draronor.altlib.ALTConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers StandInGeocoder as Robolectric's shadow of Geocoder, so every Geocoder.getFromLocation
 * call the app makes during these tests runs the method below instead.
 */
@Config(shadows = BookingJobsTest.StandInGeocoder.class)
public class BookingJobsTest extends AppTest {

	/** The device geocoder, answering from the stand-in's reverse geocoding. */
	@Implements(Geocoder.class)
	public static class StandInGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
			try {
				URL url = new URL(ALTConstants.GOOGLE_API_LOCATION_ZIPCODE + "latlng=" + lat + "," + lng + "&key=" + ALTConstants.GEOCODE_API_KEY);
				JSONArray results = new JSONObject(new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8)).optJSONArray("results");
				List<Address> found = new ArrayList<>();
				// Math.min caps the count: with max 1 and five results one Address comes back, and
				// with max 0 the list is empty.
				for (int i = 0; i < Math.min(max, results.length()); i++) {
					JSONObject result = results.optJSONObject(i);
					Address a = new Address(Locale.US);
					a.setAddressLine(0, result.optString("formatted_address"));
					JSONArray parts = result.optJSONArray("address_components");
					for (int j = 0; j < parts.length(); j++) {
						// Only the first entry of a component's types array is compared, so a
						// component that lists postal_code second fills nothing.
						String type = parts.optJSONObject(j).optJSONArray("types").optString(0), name = parts.optJSONObject(j).optString("long_name");
						if ("locality".equals(type)) a.setLocality(name);
						if ("administrative_area_level_1".equals(type)) a.setAdminArea(name);
						if ("postal_code".equals(type)) a.setPostalCode(name);
					}
					found.add(a);
				}
				return found;
			} catch (org.json.JSONException e) {
				throw new IOException(e);
			}
		}
	}

	/**
	 * The new InstaRideBookingData is discarded at once, so the call matters only for what its
	 * constructor does to the shared booking state.
	 */
	@Before
	public void freshBooking() throws Exception {
		// the app keeps the booking and the location client in static fields
		new InstaRideBookingData();
		// Clearing the location client and the current location keeps an earlier test's position
		// from carrying over into this test's home screen.
		ALTLocationClient.lcInstance = null;
		CurrentLocationDetails.setCurrentLocation(null);
		SearchAddressInMapActivity.mAddress = null;
		SearchAddressInMapActivity.mLocation = null;
		// Set back to true for every test, whatever an earlier test left in it.
		InstaRidePreBookingActivity.checkPreviousBooking = true;
		// no driver on a ride of an earlier test; the waiting screen asks every second, not every 20
		Store.bookings.clear();
		polling(1);
	}

	/**
	 * Runs after each test even when it fails, emptying the bookings again and restoring the
	 * twenty-second polling interval.
	 */
	@After
	public void driversFree() throws Exception {
		Store.bookings.clear();
		polling(20);
	}

	/**
	 * Writes InstaRidePreBookingActivity's private static field by reflection: setAccessible lifts
	 * the private check, and setInt takes null as its target because the field is static. If the
	 * field is renamed, getDeclaredField throws NoSuchFieldException and every test fails in
	 * setup.
	 */
	private static void polling(int seconds) throws Exception {
		Field field = InstaRidePreBookingActivity.class.getDeclaredField("mRideStatusPollingTimeInSeconds");
		field.setAccessible(true);
		field.setInt(null, seconds);
	}

	/** Chooses the vehicle in the home screen's vehicle panel. */
	private static void vehicle(HomeFragmentActivity home, String name) {
		// the panel closed as the screen opens empties itself once its slide-out is over
		long settled = System.currentTimeMillis() + home.getResources().getInteger(R.integer.config_vehicle_animtime) + 200;
		// The 200 ms added to the configured animation time is a margin, so the click below does
		// not land while the panel is still sliding out and about to empty itself.
		waitFor("the screen settled", () -> System.currentTimeMillis() > settled);
		click(home, R.id.book_ride_vehicle);
		// Waits for text from the open vehicle list, so the tap below finds its rows.
		waitShown(home, "Room for 6");
		tap(home, name);
		// Done only when the selected-vehicle label equals the name exactly; tapping SUV, for
		// example, is confirmed by the label reading SUV.
		waitFor(name + " chosen", () -> name.equals(((TextView) home.findViewById(R.id.book_ride_selected_vehicle_name)).getText().toString()));
	}

	/** Ride now: the screen waiting for a driver. */
	private static InstaRidePreBookingActivity rideNow(HomeFragmentActivity home) {
		click(home, R.id.book_ride_ride_now_button);
		// Returns the waiting screen that the ride-now button started; callers then wait on its
		// texts.
		return next(home, InstaRidePreBookingActivity.class);
	}

	/** The intent of the activity that the given one started, once it has. */
	private static Intent started(Activity from, Class<?> type) {
		// A one-slot array lets the lambda store the intent, since a lambda cannot assign a local
		// variable.
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// activity is returned once and the check keeps polling until one appears.
		waitFor(type.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		// Fails when the first activity started is of another class, for example the waiting
		// screen where the card screen was expected.
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	/** A passenger with a payment card on file, signed in on the home screen. */
	private HomeFragmentActivity home(String email) {
		Store.Passenger p = passenger(email, "secret123");
		// With a default card type set, ride-now goes straight to the waiting screen;
		// fareRepliesTheAppTellsApart shows that without one the card screen opens.
		p.defaultCardType = "basecommerce";
		return home(p);
	}

	/** The passenger signed in on the home screen, its pickup found. */
	private HomeFragmentActivity home(Store.Passenger p) {
		HomeFragmentActivity home = signIn(p.email, "secret123");
		// Waiting for the pickup address means the location lookup and its reverse geocoding have
		// finished before the test acts.
		waitShown(home, "1 Dr Carlton B Goodlett Pl");
		return home;
	}

	/** Opens the pickup search from the home screen, on the given page (0 recent ... 4 attractions). */
	private SearchActivity search(HomeFragmentActivity home, int page) {
		click(home, R.id.home_screen_action_bar_pickup_content_layout);
		SearchActivity search = next(home, SearchActivity.class);
		// The options row holds one column per page, so page is a child index from 0 to 4; outside
		// that range getChildAt returns null.
		click(((ViewGroup) search.findViewById(R.id.search_options_layout)).getChildAt(page));
		return search;
	}

	/** Taps the place shown in the search list and gives the home screen that the choice opens. */
	private HomeFragmentActivity choose(SearchActivity search, String place, String pickup) {
		waitShown(search, place);
		tap(search, place);
		// Choosing a place closes the search and starts a new home screen, which is returned so
		// that later steps act on the current one.
		HomeFragmentActivity home = next(search, HomeFragmentActivity.class);
		waitShown(home, pickup);
		return home;
	}

	/** The map that the map fragment shows. */
	static GoogleMap map(Object fragment) {
		// Holds the map that the asynchronous callback delivers.
		GoogleMap[] map = new GoogleMap[1];
		// Both fragment kinds are handled: the home screen's map sits in a support fragment under
		// the booking fragment, and the map search screen's map sits in a framework MapFragment.
		if (fragment instanceof SupportMapFragment) {
			((SupportMapFragment) fragment).getMapAsync(m -> map[0] = m);
		} else {
			((MapFragment) fragment).getMapAsync(m -> map[0] = m);
		}
		// getMapAsync calls back later, so the map is returned only after the callback has run.
		waitFor("the map", () -> map[0] != null);
		return map[0];
	}

	/** Drags the map to the place until the screen shows its address (a map just moved there waits a moment before it looks places up). */
	static void pan(Activity activity, GoogleMap map, double lat, double lng, String address) {
		waitFor(address, () -> {
			// The camera is moved again on every check, so a lookup that began before the map
			// settled is set off again until the address appears.
			map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
			return shown(activity).contains(address);
		});
	}

	/** The open dialogs, the latest first, then the screen. */
	private static List<View> windows(Activity activity) {
		List<View> windows = new ArrayList<>();
		// Dialogs that were shown and later dismissed can still be returned here; the isShowing
		// check leaves them out.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Inserting at index 0 reverses the order, so the most recent dialog is searched
			// first.
			if (dialog.isShowing()) windows.add(0, dialog.getWindow().getDecorView());
		}
		// The screen goes last, so text in a dialog wins over the same words on the screen behind
		// it.
		windows.add(activity.getWindow().getDecorView());
		return windows;
	}

	/** The texts shown on the screen and in all its open dialogs (a loader shown after a dialog hides it from shown()). */
	static String seen(Activity activity) {
		return windows(activity).stream().map(AppTest::texts).collect(Collectors.joining());
	}

	static void waitSeen(Activity activity, String text) {
		// The failure label names both the text and the screen class, such as "OK" on
		// RideDetailActivity.
		waitFor("\"" + text + "\" on " + activity.getClass().getSimpleName(), () -> seen(activity).contains(text));
	}

	/** Taps the view showing the text (the nearest clickable one holding it), in the open dialogs or on the screen. */
	static void tap(Activity activity, String text) {
		// Takes the first window in which find() succeeds, so while a dialog holds the text, a
		// matching view on the screen behind it is never chosen.
		View view = windows(activity).stream().map(w -> find(w, text)).filter(v -> v != null).findFirst().orElse(null);
		// Fails with the missing text when no visible view in any window contains it.
		assertNotNull("shown: " + text, view);
		// Climbs from the matched TextView to its nearest clickable ancestor, such as a list row
		// whose label is not clickable itself.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		// a check box has no listener of its own
		view.performClick();
		// Idling the main looper runs what the click posted, such as a dialog dismissal or an
		// activity start, before the test checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Searches depth-first in child order and returns the first visible TextView whose text
	 * contains the string; a view that is not VISIBLE hides its whole subtree, so text in gone or
	 * invisible panels is never matched.
	 */
	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) return null;
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void pickupFromEachSearchPage() {
		HomeFragmentActivity home = home("pages@example.com");
		SearchActivity airports = search(home, 2);
		// the tapped page's column is marked, and the row keeps one column a page
		assertEquals(5, ((ViewGroup) airports.findViewById(R.id.search_options_layout)).getChildCount());
		// Each choice returns a new home screen whose pickup line reads the place's name and then
		// its street.
		home = choose(airports, "San Francisco International Airport", "San Francisco International Airport, 780 S Airport Blvd");
		home = choose(search(home, 3), "Union Noodle House", "Union Noodle House, 340 Post St");
		// the pickup saved as a favourite from the home screen is offered on the favourites page
		click(home, R.id.book_ride_save_favourite);
		FavouriteActivity favourite = next(home, FavouriteActivity.class);
		type(favourite, R.id.favourite_address_title, "Office");
		click(favourite, R.id.favourite_save_button);
		waitShown(favourite, "Office is saved to your favourites.");
		// Dismissing the saved notice leads back to a new home screen.
		tap(favourite, "OK");
		home = next(favourite, HomeFragmentActivity.class);
		home = choose(search(home, 4), "Asian Art Museum", "Asian Art Museum, 200 Larkin St");
		// The favourite keeps the address it was saved with, so choosing Office sets the earlier
		// place as the pickup.
		home = choose(search(home, 1), "Office", "Union Noodle House, 340 Post St");
		// the places chosen are the recent ones, the latest first, each once
		SearchActivity search = search(home, 0);
		waitShown(search, "Asian Art Museum");
		// The recent page lists each place as a title followed by its street, most recent first:
		// Office, then the museum, then the airport.
		assertTrue(shown(search), shown(search).contains("Office\nUnion Noodle House, 340 Post St, San Francisco\nAsian Art Museum\n200 Larkin St, San Francisco\n"
				+ "San Francisco International Airport\n780 S Airport Blvd, San Francisco\n"));
		choose(search, "San Francisco International Airport", "San Francisco International Airport, 780 S Airport Blvd");
		// The postal code of the last chosen pickup is the one InstaRideBookingData keeps as its
		// zip code.
		assertEquals("94128", InstaRideBookingData.getZipcode());
	}

	@Test
	public void pickupByTypingAndOnTheMap() {
		HomeFragmentActivity home = home("typing@example.com");
		SearchActivity search = search(home, 0);
		// Typing part of a name is enough for the suggestion list to show the full place.
		type(search, R.id.search_list_editbox, "ferry build");
		home = choose(search, "Ferry Building Marketplace", "Ferry Building Marketplace, 1 Ferry Building");
		// the text search (the keyboard's Done) finds places by kind
		search = search(home, 0);
		type(search, R.id.search_list_editbox, "zoo");
		((EditText) search.findViewById(R.id.search_list_editbox)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		home = choose(search, "San Francisco Zoo", "San Francisco Zoo, 1 Zoo Rd");
		// moving the map under the marker picks the place there
		Fragment book = home.getSupportFragmentManager().findFragmentById(R.id.home_content_frame);
		// The map is reached through the booking fragment's child fragment manager, and the pan
		// waits for the address of the new map centre.
		pan(home, map(book.getChildFragmentManager().findFragmentById(R.id.book_ride_map_view)), 37.7842, -122.4034, "135 4th St, San Francisco");
		// The booking's zip code and coordinates both follow the map centre; the latitude is
		// compared within 1e-6.
		assertEquals("94103", InstaRideBookingData.getZipcode());
		assertEquals(37.7842, InstaRideBookingData.getLocation().getLatitude(), 1e-6);
	}

	@Test
	public void bookWaitAndSeeTheDriverAccept() {
		HomeFragmentActivity home = home("ride@example.com");
		vehicle(home, "Sedan");
		InstaRidePreBookingActivity waiting = rideNow(home);
		waitShown(waiting, "Waiting for a Sedan Driver to accept your ride request");
		waitShown(waiting, "Finding your driver");
		// With polling at one second, the waiting screen soon sees the acceptance and opens the
		// tracking screen.
		TrackDriverActivity track = next(waiting, TrackDriverActivity.class);
		waitShown(track, "Sam Ortiz");
		// The tracking screen's bookingRefId extra is the key of this ride in Store.bookings.
		Store.Booking ride = Store.bookings.get(track.getIntent().getStringExtra("bookingRefId"));
		assertEquals("Accepted", ride.status);
		// The booking stores the full formatted address from geocoding, which is longer than the
		// pickup line the screen shows.
		assertEquals("1 Dr Carlton B Goodlett Pl, San Francisco, CA 94102, USA", ride.pickupAddress);
	}

	@Test
	public void giveUpWaiting() {
		HomeFragmentActivity home = home("cancel@example.com");
		vehicle(home, "SUV");
		InstaRidePreBookingActivity waiting = rideNow(home);
		// cancel is offered once the ride is booked
		waitFor("cancel", () -> waiting.findViewById(R.id.instaride_prebooking_cancel_button).isEnabled());
		click(waiting, R.id.instaride_prebooking_cancel_button);
		// YES is in the confirmation dialog, which tap() searches before the screen.
		tap(waiting, "YES");
		waitShown(waiting, "has been cancelled.");
		tap(waiting, "OK");
		next(waiting, HomeFragmentActivity.class);
		// Store.bookings was emptied before the test, so its only booking is this ride.
		assertEquals("Cancelled", Store.bookings.values().iterator().next().status);
	}

	@Test
	public void giveUpWhenTheVehicleIsNotServed() {
		HomeFragmentActivity home = home("luxury@example.com");
		// the passenger prefers a vehicle that is only booked in advance
		AsterRideUtils.savePreferedVehicleStatus(mApp, true);
		AsterRideUtils.savePreferedVehicleType(mApp, "luxury");
		// Clearing the booking's vehicle type lets the saved preference decide the default
		// vehicle.
		InstaRideBookingData.setVehicleType("");
		// Choosing a place brings up a new home screen, which applies the preference and shows
		// Luxury.
		home = choose(search(home, 3), "Market Street Cafe", "Market Street Cafe, 801 Market St");
		waitShown(home, "Luxury");
		InstaRidePreBookingActivity waiting = rideNow(home);
		// it is offered the vehicles served now
		waitShown(waiting, "Sedan\nComfortable ride for up to 4\nSUV\nRoom for 6 and their bags\n");
		click(waiting, R.id.instaride_prebooking_vehicle_cancel_button);
		tap(waiting, "YES");
		next(waiting, HomeFragmentActivity.class);
		Store.Booking given = Store.bookings.values().iterator().next();
		// The declined booking is kept as Cancelled, with the preferred vehicle and the chosen
		// pickup.
		assertEquals("Cancelled luxury Market Street Cafe, 801 Market St, San Francisco",
				given.status + " " + given.vehicleType + " " + given.pickupAddress);
	}

	@Test
	public void estimateTheFareToADestinationPickedOnTheMap() {
		HomeFragmentActivity home = home("estimate@example.com");
		vehicle(home, "Sedan");
		// The ride is booked and accepted by a driver before the history is opened.
		TrackDriverActivity track = next(rideNow(home), TrackDriverActivity.class);
		waitShown(track, "Sam Ortiz");
		click(track, R.id.track_driver_header_back_img);
		home = next(track, HomeFragmentActivity.class);
		// the ride's details in the booking history offer an estimate to a destination
		click(home, R.id.home_screen_menu_toggle_image);
		waitShown(home, "Booking History");
		ListView menu = home.findViewById(R.id.home_menu_list);
		// performItemClick with the booking-history position and no row view opens that page
		// directly.
		menu.performItemClick(null, AsterRideConstant.FRAGMENT_MENU_BOOKING_HISTORY, 0);
		waitShown(home, "Pickup : 1 Dr Carlton B Goodlett Pl");
		tap(home, "Pickup : 1 Dr Carlton B Goodlett Pl");
		RideDetailActivity details = next(home, RideDetailActivity.class);
		click(details, R.id.ride_details_destination_layout);
		SearchActivity search = next(details, SearchActivity.class);
		click(search, R.id.search_header_map_img);
		SearchAddressInMapActivity pick = next(search, SearchAddressInMapActivity.class);
		// On this screen the map is a framework MapFragment, found through getFragmentManager.
		pan(pick, map(pick.getFragmentManager().findFragmentById(R.id.search_driver_in_map_map_view)), 37.7955, -122.3937, "1 Ferry Building");
		// Tapping the marker confirms the map centre as the destination and returns to the ride
		// details.
		click(pick, R.id.search_driver_in_map_marker_image);
		details = next(pick, RideDetailActivity.class);
		// 1.8 miles in a sedan: $3.00 + 1.8 x $2.00
		waitSeen(details, "$6.58");
		assertTrue(seen(details), seen(details).contains("1 Ferry Building, San Francisco, CA 94111, USA"));
	}

	@Test
	public void mistakesShowTheirMessage() {
		HomeFragmentActivity home = home("slips@example.com");
		// a favourite needs a title other than home
		click(home, R.id.book_ride_save_favourite);
		FavouriteActivity favourite = next(home, FavouriteActivity.class);
		click(favourite, R.id.favourite_save_button);
		waitSeen(favourite, "Please Provide title");
		tap(favourite, "OK");
		type(favourite, R.id.favourite_address_title, "Home");
		click(favourite, R.id.favourite_save_button);
		waitSeen(favourite, "Your Home Address can only be updated through our Profile setting");
		tap(favourite, "OK");
		click(favourite, R.id.favourite_header_close_img);
		home = next(favourite, HomeFragmentActivity.class);
		// a place nobody knows
		SearchActivity search = search(home, 0);
		type(search, R.id.search_list_editbox, "qwerty nowhere");
		waitSeen(search, "No results for \"qwerty nowhere\"");
		click(search, R.id.search_header_back_img);
		home = next(search, HomeFragmentActivity.class);
		// no network
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(home, R.id.book_ride_vehicle);
		waitSeen(home, ALTConstants.NETWORK_ERR_MSG);
	}

	@Test
	public void recentAddressesKeepTheLatestTwentyEachOnce() {
		RecentAddressHandler recent = new RecentAddressHandler(mApp);
		recent.open();
		// Adds 21 places, one more than the list keeps.
		for (int i = 1; i <= 21; i++) {
			recent.addResendAddress("Place " + i, "Street " + i, "Place " + i + ", Street " + i);
		}
		// The oldest, Place 1, has been dropped, so the list runs from Place 21 down to Place 2.
		assertEquals(20, recent.getAllComments().size());
		// chosen again (in any case) it moves to the top; with the list full the oldest goes too
		recent.addResendAddress("Place 5", "Street 5", "PLACE 5, STREET 5");
		List<String> names = recent.getAllComments().stream().map(RecentAddress::getName).collect(Collectors.toList());
		// The count works out as 20, minus the old Place 5 entry, minus the oldest entry Place 2,
		// plus Place 5 on top, giving 19.
		assertEquals(19, names.size());
		assertEquals(List.of("Place 5", "Place 21", "Place 20"), names.subList(0, 3));
		// Positions 16 to 18 show the gap left by Place 5 and that Place 3 is now the oldest.
		assertEquals(List.of("Place 6", "Place 4", "Place 3"), names.subList(16, 19));
		recent.close();
	}

	@Test
	public void theVehicleOfferedFirstAndTheVehiclesServed() {
		HomeFragmentActivity home = home("choice@example.com");
		// with the preference on, the preferred vehicle is the default
		AsterRideUtils.savePreferedVehicleStatus(mApp, true);
		AsterRideUtils.savePreferedVehicleType(mApp, "luxury");
		// Clearing the chosen vehicle lets the saved preference apply.
		InstaRideBookingData.setVehicleType("");
		SearchActivity search = search(home, 0);
		// Going to the search and back opens a new home screen, which works out the default
		// vehicle again.
		click(search, R.id.search_header_back_img);
		home = next(search, HomeFragmentActivity.class);
		waitShown(home, "Luxury");
		// the panel offers what insta rides serve here (not luxury, booked in advance only)
		vehicle(home, "SUV");
		// The luxury description is absent because the panel lists only the vehicles served now.
		assertFalse(shown(home), shown(home).contains("Premium cars"));
		// the vehicle chosen for this booking wins over the preference
		search = search(home, 0);
		click(search, R.id.search_header_back_img);
		home = next(search, HomeFragmentActivity.class);
		waitShown(home, "SUV");
		// no preference and no choice: the first vehicle
		AsterRideUtils.savePreferedVehicleStatus(mApp, false);
		InstaRideBookingData.setVehicleType("");
		search = search(home, 0);
		click(search, R.id.search_header_back_img);
		home = next(search, HomeFragmentActivity.class);
		waitShown(home, "Sedan");
	}

	@Test
	public void fareRepliesTheAppTellsApart() {
		Store.Passenger p = passenger("fares@example.com", "secret123");
		HomeFragmentActivity home = home(p);
		vehicle(home, "Sedan");
		// 6: no payment card on file, so the card screen opens
		started(rideNow(home), PaymentCardActivity.class);
		p.defaultCardType = "basecommerce";
		// 2: a passenger on hold is asked to call support, a phone with a SIM offering the call
		p.blocked = true;
		// With a ready SIM, the on-hold dialog offers a Call button.
		shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		InstaRidePreBookingActivity onHold = rideNow(home);
		waitSeen(onHold, "Invalid Booking\nYour account is on hold. Please call us at 415-555-0199 to book a ride.");
		tap(onHold, "Call");
		// The call intent's tel: URI holds the support number with its dashes removed.
		assertEquals("tel:4155550199", shadowOf(onHold).getNextStartedActivity().getDataString());
		tap(onHold, "Done");
		p.blocked = false;
		// 3: no insta rides at a pickup far away (the map moved to Los Angeles)
		Fragment book = home.getSupportFragmentManager().findFragmentById(R.id.home_content_frame);
		// The pan waits until the address the geocoder gives for these coordinates appears on the
		// home screen.
		pan(home, map(book.getChildFragmentManager().findFragmentById(R.id.book_ride_map_view)), 34.0522, -118.2437, "1 Airport Dr, Oakland");
		InstaRidePreBookingActivity waiting = rideNow(home);
		waitSeen(waiting, "InstaRIDE is not available at your pickup. Please book in advance.");
		tap(waiting, "OK");
		home = next(waiting, HomeFragmentActivity.class);
		// 4: an airport pickup has a notice to agree to before the ride is booked
		home = choose(search(home, 2), "Oakland International Airport", "Oakland International Airport, 1 Airport Dr");
		waiting = rideNow(home);
		waitSeen(waiting, "Your driver meets you at the arrivals curb.");
		tap(waiting, "Accept");
		// Pressing Accept without ticking the agreement shows this message and books nothing.
		waitSeen(waiting, "Please agree our information before accept to book a ride.");
		tap(waiting, "OK");
		// Ticking the agreement lets the second Accept go through.
		tap(waiting, "I agree");
		tap(waiting, "Accept");
		// Store.bookings stays empty until the notice is accepted, so its first entry is this
		// ride.
		waitFor("booked", () -> !Store.bookings.isEmpty());
		assertEquals("Pending Oakland International Airport, 1 Airport Dr, Oakland", Store.bookings.values().iterator().next().status
				+ " " + Store.bookings.values().iterator().next().pickupAddress);
	}

	@Test
	public void aCardAddedWhenBookingLeadsOnToTheRide() {
		Store.Passenger p = passenger("card@example.com", "secret123");
		HomeFragmentActivity home = home(p);
		vehicle(home, "Sedan");
		// no card on file: the card screen, whose card the gateway keeps
		PaymentCardActivity add = start(PaymentCardActivity.class, started(rideNow(home), PaymentCardActivity.class));
		PaymentLetsRideActivity card;
		try {
			// The test gateway is switched on only while the card is added; the finally block
			// switches it off even when a step fails, so other tests see the normal gateway.
			SettingsApi.setTestGateway(true);
			SettingsJobsTest.fillCard(add, "4111111111111111", "12" + SettingsJobsTest.NEXT_YEAR, "123");
			click(add, R.id.payment_card_authorize_button);
			card = next(add, PaymentLetsRideActivity.class);
		} finally {
			SettingsApi.setTestGateway(false);
		}
		waitShown(card, "Visa ending with 1111");
		click(card, R.id.payment_lets_ride_button);
		waitShown(next(card, InstaRidePreBookingActivity.class), "Waiting for a Sedan Driver to accept your ride request");
		waitFor("booked", () -> !Store.bookings.isEmpty());
		// Adding the card sets the passenger's default card type to the card's brand.
		assertEquals("Visa", p.defaultCardType);
	}

	@Test
	public void bookingRepliesTheAppTellsApart() {
		HomeFragmentActivity home = home("again@example.com");
		vehicle(home, "Sedan");
		TrackDriverActivity track = next(rideNow(home), TrackDriverActivity.class);
		click(track, R.id.track_driver_header_back_img);
		home = next(track, HomeFragmentActivity.class);
		// 2: a ride is under way; the passenger books another all the same
		home = choose(search(home, 3), "Union Noodle House", "Union Noodle House, 340 Post St");
		InstaRidePreBookingActivity waiting = rideNow(home);
		waitSeen(waiting, "You already have ride");
		tap(waiting, "CONTINUE");
		// 5: the only sedan driver is busy, an SUV is offered and booked instead
		waitShown(waiting, "Room for 6 and their bags");
		// Tapping the offered SUV books it instead of the sedan, and a different driver accepts
		// the ride.
		tap(waiting, "SUV");
		track = next(waiting, TrackDriverActivity.class);
		waitShown(track, "Lee Chan");
		click(track, R.id.track_driver_header_back_img);
		home = next(track, HomeFragmentActivity.class);
		// 3: no driver is free at all
		waiting = rideNow(home);
		waitSeen(waiting, "You already have ride");
		tap(waiting, "CONTINUE");
		waitSeen(waiting, "No drivers are available right now.");
		tap(waiting, "OK");
		next(waiting, HomeFragmentActivity.class);
	}
}

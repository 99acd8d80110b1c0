package com.bradarix.passenger;

import android.view.View;
import android.view.ViewGroup;

import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.stubserver.Store;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TrackJobsTest extends AppTest {

	/** A ride the booking flow has left: booked by p, with the driver (a Store.DRIVERS row) when one has it. */
	static Store.Booking ride(Store.Passenger p, String status, int driver, String pickup, double lat, double lng) {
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
		b.driver = driver < 0 ? null : Store.DRIVERS[driver];
		return b;
	}

	/** Home with the passenger signed in, the ride's acceptance saved as the booking screens save it. */
	HomeFragmentActivity home(Store.Passenger p, Store.Booking accepted) {
		if (accepted != null) {
			AsterRideUtils.saveLastAcceptedRideId(mApp, accepted.refId);
			AsterRideUtils.saveLastAcceptedRidePassengerEmail(mApp, p.email);
		}
		return signIn(p.email, "secret123");
	}

	static void menu(HomeFragmentActivity home, int position) {
		HomeFragmentActivity.mDrawerList.performItemClick(null, position, position);
	}

	/** The row of a list that shows the text. */
	static View row(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		}
		throw new AssertionError("no row with " + text + " in " + texts(list));
	}

	static LatLng camera(TrackDriverActivity track) {
		LatLng[] at = new LatLng[1];
		((MapFragment) track.getFragmentManager().findFragmentById(R.id.track_driver_map_view)).getMapAsync(m -> at[0] = m.getCameraPosition().target);
		waitFor("the map", () -> at[0] != null && at[0].latitude != 0);
		return at[0];
	}

	@Test
	public void tracksEachOfTwoRidesAndSeesItsDriver() {
		Store.Passenger p = passenger("tia@example.com", "secret123");
		Store.Booking first = ride(p, "Accepted", 0, "San Francisco City Hall", 37.7793, -122.4193);
		ride(p, "Accepted", 1, "Asian Art Museum", 37.7802, -122.4162);
		HomeFragmentActivity home = home(p, first);
		menu(home, 5);
		waitShown(home, "Asian Art Museum");
		ViewGroup list = home.findViewById(R.id.track_ride_content_layout);
		click(row(list, "San Francisco City Hall").findViewById(R.id.track_driver_track_driver));
		TrackDriverActivity track = next(home, TrackDriverActivity.class);
		waitShown(track, "Sam Ortiz");
		assertTrue(shown(track), shown(track).contains("7ABC123"));
		LatLng driver = camera(track);
		// the driver comes from where he was towards the pickup
		assertEquals(37.7790, driver.latitude, 0.001);
		assertEquals(-122.4170, driver.longitude, 0.001);
		click(track, R.id.track_driver_header_back_img);
		home = next(track, HomeFragmentActivity.class);
		menu(home, 5);
		waitShown(home, "Asian Art Museum");
		list = home.findViewById(R.id.track_ride_content_layout);
		click(row(list, "Asian Art Museum").findViewById(R.id.track_driver_track_driver));
		track = next(home, TrackDriverActivity.class);
		waitShown(track, "Lee Chan");
		assertEquals(37.7810, camera(track).latitude, 0.001);
	}
}

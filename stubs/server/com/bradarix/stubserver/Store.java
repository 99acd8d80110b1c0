// Stand-in for the app's ride backend (and Google's web APIs): the server's in-memory state shared
// by the areas. An area keeps state only it uses in maps of its own file.
package com.bradarix.stubserver;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

public class Store {

	public static class Passenger {
		public String id, customerId, referralCode, referredBy;
		public String firstName = "", lastName = "", email = "", mobile = "", address = "", imageUrl = "";
		/** The MD5 hex the app sends. */
		public String password = "";
		public String facebookId, regId = "";
		/** Pending activation or password-reset code, null when none. */
		public String code;
		public int wrongCodes;
		public boolean active, tipOffered;
		/** Set by the server's staff (e.g. for unpaid fares): getFare then asks the passenger to call support. */
		public boolean blocked;
		/** Set by the areas that own them; login reports them. */
		public JSONObject preference;
		public String defaultTip, defaultCardType;
	}

	/**
	 * A ride booked by a passenger (instant or advance). The booking area creates them; tracking,
	 * history and bills read and change them. Fields an area alone needs go into extra.
	 * status: "Pending" (insta ride waiting for a driver), "Booked" (advance booking, no driver
	 * yet), "Accepted" (driver set), "Started" (passenger picked up), "Completed", "Cancelled"
	 * (by the passenger, also a request given up before booking), "Unavailable" (no driver found).
	 * Pending, Booked, Accepted and Started are active (BookingApi.active); a driver on an active
	 * booking is busy. extra.bookedAt: when booked (ms); BookingApi.ride(b) is the ride as the
	 * ride screens read it (driver fields included).
	 */
	public static class Booking {
		public String refId, passengerId, type, status, vehicleType, pickupAddress, dropAddress, pickupTime, promoCode;
		public double pickupLat, pickupLng, dropLat, dropLng, fare;
		/** The driver assigned to it, one of DRIVERS, null until one accepts. */
		public String[] driver;
		public final JSONObject extra = new JSONObject();
	}

	/** Bookings by reference id, in the order made. */
	public static final Map<String, Booking> bookings = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<>());
	private static final AtomicInteger sRefIds = new AtomicInteger(5000);

	/** Drivers: id, name, mobile, vehicle number, vehicle type, referral code, lat, lng. */
	public static final String[][] DRIVERS = {
			{"D1", "Sam Ortiz", "4155550111", "7ABC123", "sedan", "DRV100", "37.7790", "-122.4170"},
			{"D2", "Lee Chan", "4155550122", "8XYZ456", "suv", "DRV200", "37.7810", "-122.4110"},
			{"D3", "Ruth Park", "4155550133", "5LUX789", "luxury", "DRV300", "37.7700", "-122.4300"}};

	public static Booking newBooking(String passengerId) {
		Booking b = new Booking();
		b.refId = "BR" + sRefIds.incrementAndGet();
		b.passengerId = passengerId;
		bookings.put(b.refId, b);
		return b;
	}

	/** Passengers by id. */
	public static final Map<String, Passenger> passengers = new ConcurrentHashMap<>();
	/** Session cookie -> signed-in passenger id ("" for none). */
	public static final Map<String, String> sessions = new ConcurrentHashMap<>();
	/** Last message "sent" (mail/SMS) to an email address, e.g. activation and reset codes. */
	public static final Map<String, String> outbox = new ConcurrentHashMap<>();
	private static final AtomicInteger sIds = new AtomicInteger(1000);

	/** Vehicle types served: type, name, capacity, mode (0 all, 1 advance booking only, 2 insta ride only), message. */
	public static final String[][] VEHICLES = {
			{"sedan", "Sedan", "4", "0", "Comfortable ride for up to 4"},
			{"suv", "SUV", "6", "0", "Room for 6 and their bags"},
			{"luxury", "Luxury", "4", "1", "Premium cars, booked in advance"}};
	/** Where insta rides are served (degrees, km); advance booking is served anywhere. */
	public static final double INSTA_LAT = 37.7749, INSTA_LNG = -122.4194, INSTA_RADIUS_KM = 40;
	public static final String[] TIP_OPTIONS = {"10%", "15%", "20%", "Custom Tip Amount"};

	public static Passenger newPassenger(String email) {
		Passenger p = new Passenger();
		p.id = String.valueOf(sIds.incrementAndGet());
		p.customerId = "C" + p.id;
		p.email = email;
		passengers.put(p.id, p);
		return p;
	}

	public static Passenger byEmail(String email) {
		return passengers.values().stream().filter(p -> p.email.equalsIgnoreCase(email)).findFirst().orElse(null);
	}

	/** Records a message as sent to the address and prints it, as the mail/SMS gateway would. */
	public static void send(String to, String text) {
		outbox.put(to.toLowerCase(), text);
		System.out.println("[RideServer] to " + to + ": " + text);
	}

	public static String newCode() {
		return String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
	}

	/** Great-circle distance in km. */
	public static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}
}

// Stand-in for the app's ride backend: instant-ride booking (vehicles, frequent places, airports, fares, bookings and their status).
package com.bradarix.stubserver;

import com.bradarix.stubserver.Store.Booking;
import com.bradarix.stubserver.Store.Passenger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Bookings are Store.Booking; their status is one of Store.Booking's comment. Fares: base fare plus
 * a rate per mile of the straight-line trip, by vehicle type. A pending ride is accepted, at a
 * status poll, by the nearest free driver of its type once it has waited ACCEPT_AFTER_MS.
 */
public class BookingApi {

	/** Vehicle type, base fare, rate per mile (dollars). */
	static final Object[][] RATES = {{"sedan", 3.0, 2.0}, {"suv", 4.5, 2.75}, {"luxury", 8.0, 4.0}};
	/** How long a driver takes to accept a pending ride. */
	static final long ACCEPT_AFTER_MS = 3000;
	/** Saved places ("frequent") by passenger id: id, type (the title given), location. */
	static final Map<String, List<String[]>> FREQUENT = new ConcurrentHashMap<>();
	private static final AtomicInteger sFrequentIds = new AtomicInteger(100);

	static void register(Map<String, RideServer.Handler> routes) {
		routes.put("getAvailableVehicles.do", BookingApi::availableVehicles);
		routes.put("frequent.do", BookingApi::frequent);
		routes.put("getAirports.do", BookingApi::airports);
		routes.put("getEstimatedFare.do", BookingApi::estimatedFare);
		routes.put("getFare.do", BookingApi::fare);
		routes.put("bookRide.do", BookingApi::bookRide);
		routes.put("astercabRideStatus.do", BookingApi::rideStatus);
		routes.put("addCancelledRide.do", BookingApi::cancelledRide);
	}

	/** appType 0 (instant): the types served as insta rides, at a pickup in the insta area; 1 (advance): those booked in advance. */
	static void availableVehicles(Req r) throws Exception {
		r.passenger();
		boolean insta = !"1".equals(r.p("appType"));
		double[] at = GoogleApi.latLng(r.p("pLatLng"));
		if (insta && at != null && !instaArea(at)) {
			r.message("3", "InstaRIDE is not available at your pickup. Please book in advance.");
			return;
		}
		JSONArray types = new JSONArray();
		served(insta).forEach(v -> types.put(insta ? v[0] : Req.obj("vehicleType", v[0], "name", v[1], "message", v[4])));
		r.reply("1", Req.obj("vehicleTypes", types, "message", ""));
	}

	/** mode get: home (the profile address) and the saved places; Add: saves a place by title; delete: removes one. */
	static void frequent(Req r) throws Exception {
		Passenger p = r.passenger();
		List<String[]> saved = FREQUENT.computeIfAbsent(p.id, k -> java.util.Collections.synchronizedList(new ArrayList<>()));
		String mode = r.p("mode");
		if ("Add".equalsIgnoreCase(mode)) {
			String title = r.p("type").trim(), location = r.p("location").trim();
			if (title.isEmpty() || location.isEmpty() || "home".equalsIgnoreCase(title)) {
				r.message("2", "Please give the place a title other than home, and an address.");
			} else if (saved.stream().anyMatch(f -> f[1].equalsIgnoreCase(title))) {
				r.message("2", "You already have a favourite named " + title + ".");
			} else {
				saved.add(new String[]{"F" + sFrequentIds.incrementAndGet(), title, location});
				r.reply("1", Req.obj("message", title + " is saved to your favourites.", "home", p.address.isEmpty() ? null : p.address));
			}
			return;
		}
		if ("delete".equalsIgnoreCase(mode) && !saved.removeIf(f -> f[0].equals(r.p("frequentId")))) {
			r.message("2", "This favourite was removed already.");
			return;
		}
		JSONArray list = new JSONArray();
		if (!p.address.isEmpty()) list.put(Req.obj("id", "home", "type", "home", "location", p.address));
		synchronized (saved) {
			saved.forEach(f -> list.put(Req.obj("id", f[0], "type", f[1], "location", f[2])));
		}
		r.reply("1", Req.obj("frequent", list));
	}

	/** The airports within 150 km of cLatLng, nearest first. */
	static void airports(Req r) throws Exception {
		r.passenger();
		double[] at = GoogleApi.latLng(r.p("cLatLng"));
		List<GoogleApi.Place> near = at == null ? List.of() : GoogleApi.PLACES.stream().filter(p -> p.types.contains("airport"))
				.filter(p -> Store.km(p.lat, p.lng, at[0], at[1]) <= 150)
				.sorted(Comparator.comparingDouble(p -> Store.km(p.lat, p.lng, at[0], at[1]))).collect(Collectors.toList());
		if (near.isEmpty()) {
			r.reply("2", Req.obj("title", "Airports", "message", "We found no airport near your location."));
			return;
		}
		JSONArray list = new JSONArray();
		near.forEach(p -> list.put(Req.obj("name", p.name, "address", p.street + ", " + p.city, "city", p.city, "state", "California", "zipcode", p.zip)));
		r.reply("1", Req.obj("airports", list));
	}

	/** The fare of a trip from the pickup (pLatLng, the booking's, or from) to the address to. */
	static void estimatedFare(Req r) throws Exception {
		Passenger p = r.passenger();
		Booking b = booking(p, r.p("bookingRefId"));
		double[] from = b != null ? new double[]{b.pickupLat, b.pickupLng} : locate(r, r.p("pLatLng"), r.p("from"));
		double[] to = locate(r, "", r.p("to"));
		Object[] rate = rate(r.p("vehicleType"));
		if (rate == null || from == null || to == null) {
			r.reply("3", Req.obj("title", "Estimate Fare", "message", rate == null ? "Please choose a vehicle."
					: "We could not find the " + (from == null ? "pickup" : "destination") + " address. Please choose another."));
			return;
		}
		r.reply("1", fareJson(rate, from, to));
	}

	/**
	 * Checks a booking before it is made. 3: unknown vehicle, or an insta ride outside the insta
	 * area; 5: the vehicle is not served for this kind of booking (the served ones are listed); 6:
	 * no payment card on file (checkCard); 5 too: an advance booking of a Luxury with too little
	 * notice (AdvanceApi.tooSoon); 4: the airport notice (AdvanceApi.notice) to agree to;
	 * 1: the rates (and the estimate when to is sent). Before all of these, 2: a blocked passenger
	 * (Passenger.blocked) is asked to call support (contactNo), or to mail it (padMessage, for a
	 * device that can't call).
	 */
	static void fare(Req r) throws Exception {
		Passenger p = r.passenger();
		boolean insta = !"1".equals(r.p("appType"));
		Object[] rate = rate(r.p("vehicleType"));
		double[] from = locate(r, r.p("pLatLng"), r.p("from")), to = locate(r, "", r.p("to"));
		JSONObject tooSoon = insta || rate == null ? null : AdvanceApi.tooSoon((String) rate[0], r.p("pickupTime"));
		if (p.blocked) {
			r.reply("2", Req.obj("title", "Invalid Booking", "contactNo", AccountApi.SUPPORT_PHONE,
					"phoneMessage", "Your account is on hold. Please call us at " + AccountApi.SUPPORT_PHONE + " to book a ride.",
					"padMessage", "Your account is on hold. Please mail us at " + AccountApi.SUPPORT_MAIL + " to book a ride."));
		} else if (rate == null || from == null || insta && !instaArea(from)) {
			r.reply("3", Req.obj("title", "Book Ride", "message", rate == null ? "Please choose a vehicle."
					: from == null ? "We could not find your pickup address." : "InstaRIDE is not available at your pickup. Please book in advance."));
		} else if (served(insta).noneMatch(v -> v[0].equals(rate[0]))) {
			r.reply("5", Req.obj("message", "A " + name(rate) + " can't be booked " + (insta ? "now" : "in advance") + " here. Please choose another vehicle.",
					"supportedVehicles", new JSONArray(served(insta).map(v -> v[0]).collect(Collectors.toList()))));
		} else if (tooSoon != null) {
			r.reply("5", tooSoon);
		} else if ("true".equals(r.p("checkCard")) && (p.defaultCardType == null || p.defaultCardType.isEmpty())) {
			r.message("6", "Please add a payment card before you book a ride.");
		} else {
			JSONObject data = to == null ? new JSONObject() : fareJson(rate, from, to);
			data.put("pricing", Req.obj("type", String.format(Locale.US, "%s per mile", money((double) rate[2])), "value", money((double) rate[1])));
			data.put("mainText", "Waiting for a <b>" + name(rate) + " Driver</b> to accept your ride request");
			data.put("hint", name(rate) + ": " + money((double) rate[1]) + " base fare + " + money((double) rate[2]) + " per mile");
			JSONObject notice = AdvanceApi.notice(p, from[0], from[1]);
			if (notice != null) {
				data.put("EstimatedDistance", data.opt("estimatedDistance"));
				for (java.util.Iterator<String> k = notice.keys(); k.hasNext(); ) {
					String key = k.next();
					data.put(key, notice.get(key));
				}
			}
			r.reply(notice != null ? "4" : "1", data);
		}
	}

	/**
	 * Makes a booking (appType 0: Pending, 1: Booked at pickupTime) and answers its reference id;
	 * with bookingRefId the passenger's pending ride is sent again with the vehicle now chosen. 2:
	 * the passenger has an active ride of the same kind (unless checkPreviousBookings is false).
	 */
	static void bookRide(Req r) throws Exception {
		Passenger p = r.passenger();
		boolean insta = !"1".equals(r.p("appType"));
		Object[] rate = rate(r.p("vehicleType"));
		Booking again = booking(p, r.p("bookingRefId"));
		double[] from = locate(r, r.p("pLatLng"), r.p("from")), to = locate(r, "", r.p("to"));
		if (rate == null || from == null || !insta && r.p("pickupTime").isEmpty()) {
			r.message("3", rate == null ? "Please choose a vehicle." : from == null ? "We could not find your pickup address." : "Please choose a pickup time.");
			return;
		}
		if (again != null && ("Pending".equals(again.status) || "Unavailable".equals(again.status))) {
			again.vehicleType = (String) rate[0];
			again.status = "Pending";
			again.extra.put("bookedAt", System.currentTimeMillis());
			r.reply("1", Req.obj("bookingRefId", again.refId, "pickupTime", again.pickupTime, "message", "Your ride is booked."));
			return;
		}
		String type = insta ? "AsterCab" : "AsterLimo";
		Booking active = Store.bookings.values().stream().filter(x -> p.id.equals(x.passengerId) && type.equals(x.type) && active(x)).findFirst().orElse(null);
		if (active != null && !"false".equals(r.p("checkPreviousBookings"))) {
			r.message("2", "You already have ride " + active.refId + " from " + active.pickupAddress + " (" + active.status + "). Do you want to book another ride?");
			return;
		}
		Booking b = Store.newBooking(p.id);
		b.type = type;
		b.status = insta ? "Pending" : "Booked";
		b.vehicleType = (String) rate[0];
		b.pickupAddress = r.p("from");
		b.dropAddress = r.p("to");
		b.pickupLat = from[0];
		b.pickupLng = from[1];
		if (to != null) {
			b.dropLat = to[0];
			b.dropLng = to[1];
		}
		b.pickupTime = insta ? new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()) : r.p("pickupTime");
		b.fare = to == null ? 0 : total(rate, from, to);
		b.promoCode = r.params.get("couponId");
		b.extra.put("bookedAt", System.currentTimeMillis()).put("pickupCity", r.p("pickupCity"))
				.put("airlineName", r.p("airlineName")).put("flightNumber", r.p("flightNumber")).put("bookingType", r.p("bookingType"));
		r.reply("1", Req.obj("bookingRefId", b.refId, "pickupTime", b.pickupTime, "message", insta ? "Your ride is booked."
				: "Your " + name(rate) + " is booked for " + b.pickupTime + ". Booking reference " + b.refId + "."));
	}

	/**
	 * 1: a driver has the ride (the ride with its driver); 2: still waiting; 5: no free driver of
	 * its type but of others (listed); 3: no driver free at all (Unavailable); 4: cancelled or over.
	 */
	static void rideStatus(Req r) throws Exception {
		Booking b = booking(r.passenger(), r.p("bookingRefId"));
		if (b == null) {
			r.message("4", "We could not find this ride.");
			return;
		}
		if ("Pending".equals(b.status)) {
			String[] driver = freeDrivers(b, b.vehicleType).findFirst().orElse(null);
			if (driver == null) {
				List<String> others = served(true).map(v -> v[0]).filter(t -> freeDrivers(b, t).findAny().isPresent()).collect(Collectors.toList());
				if (!others.isEmpty()) {
					r.reply("5", Req.obj("message", "No " + name(rate(b.vehicleType)) + " driver is free near you. Please choose another vehicle.",
							"supportedVehicles", new JSONArray(others)));
					return;
				}
				b.status = "Unavailable";
			} else if (System.currentTimeMillis() - b.extra.optLong("bookedAt") >= ACCEPT_AFTER_MS) {
				b.driver = driver;
				b.status = "Accepted";
			}
		}
		switch (b.status) {
			case "Accepted":
			case "Started":
				r.reply("1", ride(b));
				break;
			case "Pending":
			case "Booked":
				r.message("2", "Waiting for a driver to accept your ride.");
				break;
			case "Unavailable":
				r.message("3", "No drivers are available right now. Please try again in a few minutes.");
				break;
			default:
				r.message("4", "This ride is " + b.status.toLowerCase(Locale.US) + ".");
		}
	}

	/** A ride request given up before it was booked, kept as a cancelled ride. */
	static void cancelledRide(Req r) throws Exception {
		Passenger p = r.passenger();
		double[] from = locate(r, r.p("pLatLng"), r.p("from"));
		Booking b = Store.newBooking(p.id);
		b.type = "1".equals(r.p("appType")) ? "AsterLimo" : "AsterCab";
		b.status = "Cancelled";
		b.vehicleType = r.p("vehicleType");
		b.pickupAddress = r.p("from");
		b.dropAddress = r.p("to");
		if (from != null) {
			b.pickupLat = from[0];
			b.pickupLng = from[1];
		}
		b.pickupTime = r.params.getOrDefault("pickupTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
		b.extra.put("cancelledBefore", "booking");
		r.message("1", "Your ride request is cancelled.");
	}

	/** A booking as the ride screens read it, with its driver once one has it. */
	static JSONObject ride(Booking b) {
		String[] d = b.driver, car = d == null ? new String[4] : HistoryApi.CARS.get(d[0]);
		return Req.obj("bookingRefId", b.refId, "type", b.type, "status", b.status, "pickup", b.pickupAddress, "pickUp", b.pickupAddress,
				"destination", b.dropAddress, "pickupTime", b.pickupTime, "pickUpTime", b.pickupTime, "pLatLng", b.pickupLat + "," + b.pickupLng,
				"vehicleType", b.vehicleType, "vehicleName", name(rate(b.vehicleType)), "fare", money(b.fare),
				"driverId", d == null ? null : d[0], "driverName", d == null ? null : d[1], "driverMobile", d == null ? null : d[2],
				"driverVehicleRegNo", d == null ? null : d[3], "driverLoc", d == null ? null : d[6] + "," + d[7], "driverImageUrl", "",
				"driverVehicleYear", car[0], "driverVehicleMake", car[1], "driverVehicleModel", car[2], "driverVehicleColor", car[3]);
	}

	/** Active: a ride waiting for, assigned to or driven by a driver. */
	static boolean active(Booking b) {
		return Stream.of("Pending", "Booked", "Accepted", "Started").anyMatch(s -> s.equals(b.status));
	}

	/** Drivers of the type on no active ride, nearest to the booking's pickup first. */
	private static Stream<String[]> freeDrivers(Booking b, String type) {
		List<Booking> all;
		synchronized (Store.bookings) {
			all = new ArrayList<>(Store.bookings.values());
		}
		return Stream.of(Store.DRIVERS).filter(d -> d[4].equals(type))
				.filter(d -> all.stream().noneMatch(x -> x.driver != null && x.driver[0].equals(d[0]) && active(x)))
				.sorted(Comparator.comparingDouble(d -> Store.km(b.pickupLat, b.pickupLng, Double.parseDouble(d[6]), Double.parseDouble(d[7]))));
	}

	private static Booking booking(Passenger p, String refId) {
		Booking b = Store.bookings.get(refId);
		return b != null && p.id.equals(b.passengerId) ? b : null;
	}

	/** The vehicles served: insta rides (mode 0 or 2) or advance booking (mode 0 or 1). */
	private static Stream<String[]> served(boolean insta) {
		return Stream.of(Store.VEHICLES).filter(v -> !v[3].equals(insta ? "1" : "2"));
	}

	private static boolean instaArea(double[] at) {
		return Store.km(at[0], at[1], Store.INSTA_LAT, Store.INSTA_LNG) <= Store.INSTA_RADIUS_KM;
	}

	/** "lat,lng" when sent, else the place the address names (as the geocoder finds it), else null. */
	private static double[] locate(Req r, String latLng, String address) {
		double[] at = GoogleApi.latLng(latLng);
		if (at != null || address.trim().isEmpty()) return at;
		GoogleApi.Place place = GoogleApi.search(r, address, false).stream().findFirst().orElse(null);
		return place == null ? null : new double[]{place.lat, place.lng};
	}

	private static Object[] rate(String type) {
		return Stream.of(RATES).filter(x -> x[0].equals(type)).findFirst().orElse(null);
	}

	private static String name(Object[] rate) {
		return rate == null ? "" : Stream.of(Store.VEHICLES).filter(v -> v[0].equals(rate[0])).findFirst().map(v -> v[1]).orElse((String) rate[0]);
	}

	private static double miles(double[] from, double[] to) {
		return Store.km(from[0], from[1], to[0], to[1]) * 0.621371;
	}

	private static double total(Object[] rate, double[] from, double[] to) {
		return Math.round(((double) rate[1] + (double) rate[2] * miles(from, to)) * 100) / 100.0;
	}

	private static JSONObject fareJson(Object[] rate, double[] from, double[] to) {
		return Req.obj("estimatedAmount", money(total(rate, from, to)), "baseFare", money((double) rate[1]),
				"estimatedDistance", String.format(Locale.US, "%.1f miles", miles(from, to)));
	}

	private static String money(double dollars) {
		return String.format(Locale.US, "$%.2f", dollars);
	}
}

// Stand-in for the app's ride backend: advance booking (airlines, the airport pickup notice and its
// acknowledgement, the notice a Luxury needs) and the ride estimate shown in the driver details
// panel of an accepted ride.
package com.bradarix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AdvanceApi {

	/** Airlines a passenger can name for an airport pickup. */
	static final String[] AIRLINES = {"Air Canada", "Alaska Airlines", "American Airlines", "British Airways",
			"Delta Air Lines", "Hawaiian Airlines", "JetBlue", "Lufthansa", "Southwest Airlines", "United Airlines"};
	/** The notice a passenger must accept before an airport pickup is booked. */
	public static final String AIRPORT_NOTICE_TITLE = "Airport pickup",
			AIRPORT_NOTICE = "Your driver meets you at the arrivals curb. Waiting beyond 30 minutes after your flight lands is charged"
					+ " at $0.50 a minute, and airport fees are added to the fare.";
	/** Passenger id -> the last answer to the airport notice: "accept" or "cancel". */
	public static final Map<String, String> sNoticeAnswers = new ConcurrentHashMap<>();
	/** Hours of notice a vehicle served only by advance booking (mode 1, the Luxury) needs. */
	static final int NOTICE_HOURS = 12;
	/** Average speed in town (km/h), for the minutes shown in a ride's estimate. */
	static final double SPEED_KMH = 30;

	static void register(Map<String, RideServer.Handler> routes) {
		routes.put("getAirlineName.do", r -> {
			r.passenger();
			r.reply("1", Req.obj("airlineName", new JSONArray(AIRLINES)));
		});
		routes.put("passengerAcknowledgeBookingNotice.do", AdvanceApi::acknowledge);
		routes.put("getRideEstimate.do", AdvanceApi::rideEstimate);
	}

	/**
	 * The notice getFare answers (status 4) for a pickup at an airport, until the passenger has
	 * accepted it; null when none is due.
	 */
	public static JSONObject notice(Store.Passenger p, double lat, double lng) {
		boolean airport = GoogleApi.PLACES.stream().anyMatch(x -> x.types.contains("airport") && Store.km(x.lat, x.lng, lat, lng) < 2);
		return airport && !"accept".equals(sNoticeAnswers.get(p.id))
				? Req.obj("title", AIRPORT_NOTICE_TITLE, "message", AIRPORT_NOTICE, "showAgreeCheckBox", true) : null;
	}

	/**
	 * getFare's status 5 for an advance booking of a vehicle that needs notice, at a pickup time
	 * (as the app sends it) sooner than that: the vehicles to choose instead. Null when it may be booked.
	 */
	static JSONObject tooSoon(String type, String pickupTime) {
		String[] v = Stream.of(Store.VEHICLES).filter(x -> x[0].equals(type) && "1".equals(x[3])).findFirst().orElse(null);
		try {
			if (v == null || LocalDateTime.parse(pickupTime, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")).isAfter(LocalDateTime.now().plusHours(NOTICE_HOURS))) {
				return null;
			}
		} catch (DateTimeParseException e) {
			return null;
		}
		return Req.obj("message", "A " + v[1] + " needs " + NOTICE_HOURS + " hours' notice. Please choose another vehicle for this pickup time.",
				"supportedVehicles", new JSONArray(Stream.of(Store.VEHICLES).filter(x -> "0".equals(x[3])).map(x -> x[0]).collect(Collectors.toList())));
	}

	static void acknowledge(Req r) throws Exception {
		Store.Passenger p = r.passenger();
		if (!"accept".equals(r.p("status")) && !"cancel".equals(r.p("status"))) {
			r.message("-2", "Please accept or cancel the booking notice.");
			return;
		}
		sNoticeAnswers.put(p.id, r.p("status"));
		r.message("1", "accept".equals(r.p("status")) ? "Thank you for accepting the notice." : "The booking was not made.");
	}

	/**
	 * A booking of the passenger with a driver assigned and not yet over: the driver (and ride,
	 * when needDriverDetails) and the minutes until the driver arrives at the pickup, or for a
	 * started ride until the drop; status 2 otherwise.
	 */
	static void rideEstimate(Req r) throws Exception {
		Store.Passenger p = r.passenger();
		Store.Booking b = Store.bookings.get(r.p("bookingRefId"));
		if (b == null || !p.id.equals(b.passengerId) || b.driver == null || !BookingApi.active(b)) {
			r.message("2", "This ride is over.");
			return;
		}
		boolean started = "Started".equals(b.status);
		double lat = Double.parseDouble(b.driver[6]), lng = Double.parseDouble(b.driver[7]);
		double km = started ? Store.km(b.pickupLat, b.pickupLng, b.dropLat, b.dropLng) : Store.km(lat, lng, b.pickupLat, b.pickupLng);
		JSONObject data = Req.obj("pollTiming", 30, "estimateDetails", Req.obj("labelName", started ? "Reaching your destination in" : "Your driver arrives in",
				"labelValue", String.valueOf(Math.max(1, Math.round(km / SPEED_KMH * 60))), "valueSufix", "min"));
		if (!"false".equals(r.p("needDriverDetails"))) {
			data.put("driverDetails", driverDetails(b.driver));
			data.put("rideDetails", Req.obj("bookingRefId", b.refId, "pickup", b.pickupAddress, "pickupTime", b.pickupTime,
					"vehicleType", b.vehicleType, "vehicleName", vehicleName(b.vehicleType)));
		}
		r.reply("1", data);
	}

	/** What the app shows of a driver and the car. */
	static JSONObject driverDetails(String[] driver) {
		String[] car = HistoryApi.CARS.get(driver[0]);
		return Req.obj("driverName", driver[1], "driverImageUrl", "", "driverVehicleRegNo", driver[3], "driverVehicleYear", car[0],
				"driverVehicleMake", car[1], "driverVehicleModel", car[2], "driverVehicleColor", car[3]);
	}

	static String vehicleName(String type) {
		for (String[] v : Store.VEHICLES) {
			if (v[0].equals(type)) return v[1];
		}
		return type;
	}
}

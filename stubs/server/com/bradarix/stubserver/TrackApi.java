// Stand-in for the app's ride backend: tracking rides (started rides, the driver, cancelling, editing a ride, friends' rides).
package com.bradarix.stubserver;

import com.bradarix.stubserver.Store.Booking;
import com.bradarix.stubserver.Store.Passenger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * A driver who has accepted a ride drives from where he was towards the pickup, and once the ride
 * has started towards the drop, at SPEED_KMH; his position moves on each time the ride is tracked.
 * Cancelling a ride whose driver is on the way costs CANCEL_FEE.
 */
class TrackApi {

	static final double SPEED_KMH = 30, CANCEL_FEE = 5;
	/** Seconds between the app's polls of a tracked ride. */
	static final int POLL_SECONDS = 15;
	/** A ride's pickup time can be changed until this many minutes before it. */
	static final int EDIT_LEAD_MINUTES = 60;
	static final DateTimeFormatter SENT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"),
			SHOWN = DateTimeFormatter.ofPattern("MMM dd/yyyy hh:mm a", Locale.US);
	/** Where each ride's driver is: lat, lng, and the time (ms) he was there. */
	private static final Map<String, double[]> sDriverAt = new ConcurrentHashMap<>();

	static void register(Map<String, RideServer.Handler> routes) {
		routes.put("getStartRide.do", TrackApi::startRides);
		routes.put("trackRide.do", TrackApi::trackRide);
		routes.put("bradarixCancelContent.do", TrackApi::cancelContent);
		routes.put("cancelBooking.do", TrackApi::cancelBooking);
		routes.put("editTripDetails.do", TrackApi::editTrip);
		routes.put("editTripSupport.do", TrackApi::editTripSupport);
		routes.put("getFriendsRide.do", TrackApi::friendsRides);
		routes.put("getRideLocMap.do", TrackApi::rideMap);
	}

	static String state(Booking b) {
		return b.status == null ? "" : b.status.toLowerCase(Locale.US);
	}

	/** A driver has the ride and it is not over: on his way to the pickup, or on the trip. */
	static boolean tracked(Booking b) {
		return b.driver != null && ("accepted".equals(state(b)) || "started".equals(state(b)));
	}

	static Booking own(Passenger p, String refId) {
		Booking b = Store.bookings.get(refId);
		return b != null && p.id.equals(b.passengerId) ? b : null;
	}

	/** The passenger's rides that a driver has, to track. */
	static void startRides(Req r) throws Exception {
		Passenger p = r.passenger();
		JSONArray rides = new JSONArray();
		for (Booking b : bookings()) {
			if (p.id.equals(b.passengerId) && tracked(b)) {
				rides.put(Req.obj("bookingRefId", b.refId, "pickup", b.pickupAddress, "Date", shown(b.pickupTime),
						"driverName", b.driver[1], "driverMobile", b.driver[2], "mDriverSlogan", "VEH NO : " + b.driver[3]));
			}
		}
		r.reply("1", Req.obj("startRides", rides));
	}

	/**
	 * 1: where the driver is (with the ride and driver when asked), whether it may be cancelled and
	 * when to ask again; 2: the ride is over; 3: no driver to track. Friends of its passenger may track it too.
	 */
	static void trackRide(Req r) throws Exception {
		Passenger p = r.passenger();
		Booking b = Store.bookings.get(r.p("bookingRefId"));
		if (b == null || !p.id.equals(b.passengerId) && !friends(p).contains(b.passengerId)) {
			r.message("3", "We could not find this ride.");
		} else if (b.driver == null && !over(b)) {
			r.message("3", "No driver has accepted this ride yet.");
		} else if (!tracked(b)) {
			sDriverAt.remove(b.refId);
			r.message("2", "This ride is " + state(b) + ". Thank you for riding with bradarix.");
		} else {
			double[] at = drive(b);
			boolean started = "started".equals(state(b));
			double km = Store.km(at[0], at[1], started ? b.dropLat : b.pickupLat, started ? b.dropLng : b.pickupLng);
			JSONObject location = Req.obj("latitude", at[0], "longitude", at[1], "driverLoc", String.format(Locale.US, "%.1f km away", km),
					"estimateDetails", Req.obj("labelName", started ? "Drop ETA" : "Driver ETA",
							"labelValue", String.valueOf(Math.round(Math.ceil(km / SPEED_KMH * 60))), "valueSufix", "min"));
			if ("true".equals(r.p("needRideDetails"))) {
				driver(location, b).put("bookingRefId", b.refId).put("pickup", b.pickupAddress).put("pickupTime", shown(b.pickupTime))
						.put("pLatLng", b.pickupLat + "," + b.pickupLng).put("vehicleType", b.vehicleType).put("vehicleName", vehicleName(b.vehicleType));
			}
			r.reply("1", Req.obj("locationDetails", location, "showCancel", !started && p.id.equals(b.passengerId), "pollTiming", POLL_SECONDS));
		}
	}

	/** The warning the passenger confirms before cancelling; -2 when the ride can't be cancelled. */
	static void cancelContent(Req r) throws Exception {
		Booking b = own(r.passenger(), r.p("bookingRefId"));
		String why = b == null ? "We could not find this booking." : cannotCancel(b);
		if (why != null) {
			r.message("-2", why);
		} else {
			r.reply("1", Req.obj("bookingRefId", b.refId, "message", b.driver == null ? "Are you sure you want to cancel booking " + b.refId + "?"
					: b.driver[1] + " is on the way to you. Cancelling now costs a fee of " + money(CANCEL_FEE) + ". Do you want to cancel?"));
		}
	}

	/** 1: cancelled (with the fee when a driver was on the way); 2: not found or already over; 3: started. */
	static void cancelBooking(Req r) throws Exception {
		Booking b = own(r.passenger(), r.p("bookingRefId"));
		String why = b == null ? "We could not find this booking." : cannotCancel(b);
		if (why != null) {
			r.message(b != null && "started".equals(state(b)) ? "3" : "2", why);
			return;
		}
		boolean fee = b.driver != null;
		b.status = "Cancelled";
		b.fare = fee ? CANCEL_FEE : 0;
		b.driver = null;
		sDriverAt.remove(b.refId);
		r.message("1", "Your booking " + b.refId + " has been cancelled." + (fee ? " A cancellation fee of " + money(CANCEL_FEE) + " has been charged." : ""));
	}

	static String cannotCancel(Booking b) {
		return "started".equals(state(b)) ? "Your ride has started, so it can no longer be cancelled."
				: over(b) ? "This booking is already " + state(b) + "." : null;
	}

	static boolean over(Booking b) {
		return Arrays.asList("completed", "cancelled", "rejected", "unavailable", "un available", "no show").contains(state(b));
	}

	/**
	 * Changes an advance booking no driver has yet: 1 done; 2 it can't be changed; 3 a value is
	 * wrong; 4 no card to charge (checkCard); 5 the new pickup is in another city's zone (until crossZone).
	 */
	static void editTrip(Req r) throws Exception {
		Passenger p = r.passenger();
		Booking b = own(p, r.p("bookingRefId"));
		LocalDateTime when = parse(r.p("pickupTime"));
		double[] at = GoogleApi.latLng(r.p("pLatLng"));
		String[] vehicle = Arrays.stream(Store.VEHICLES).filter(v -> v[0].equals(r.p("vehicleType"))).findFirst().orElse(null);
		if (b == null || over(b) || "started".equals(state(b)) || !"AsterLimo".equals(b.type)) {
			r.message("2", "This ride can no longer be changed.");
		} else if (b.driver != null) {
			r.message("2", b.driver[1] + " has already accepted this ride. Please contact support to change it.");
		} else if (when == null || when.isBefore(LocalDateTime.now().plusMinutes(EDIT_LEAD_MINUTES))) {
			r.message("3", "Please choose a pickup time at least " + EDIT_LEAD_MINUTES + " minutes from now.");
		} else if (vehicle == null || "2".equals(vehicle[3])) {
			r.message("3", "Please choose a vehicle that can be booked in advance.");
		} else if (r.p("from").isEmpty() || r.p("to").isEmpty() || at == null) {
			r.message("3", "Please provide the pickup and destination addresses.");
		} else if (r.p("airlineName").isEmpty() != r.p("flightNumber").isEmpty()) {
			r.message("3", "Please provide both the airline and the flight number.");
		} else if ("true".equals(r.p("checkCard")) && (p.defaultCardType == null || p.defaultCardType.isEmpty())) {
			r.message("4", "Please add a payment card to change this ride.");
		} else if (!b.extra.optString("pickupCity").isEmpty() && !b.extra.optString("pickupCity").equalsIgnoreCase(r.p("pickupCity"))
				&& !"true".equals(r.p("crossZone"))) {
			r.message("5", "The new pickup is in " + r.p("pickupCity") + ", another zone than " + b.extra.optString("pickupCity")
					+ ", so the fare of this ride will change. Do you want to continue?");
		} else {
			b.pickupAddress = r.p("from");
			b.dropAddress = r.p("to");
			b.pickupLat = at[0];
			b.pickupLng = at[1];
			b.pickupTime = SENT.format(when);
			b.vehicleType = vehicle[0];
			if (!r.p("couponCode").isEmpty()) b.promoCode = r.p("couponCode");
			b.extra.put("pickupCity", r.p("pickupCity")).put("airLineName", r.p("airlineName")).put("airLineNumber", r.p("flightNumber"));
			if (r.p("airlineName").isEmpty()) {
				b.extra.remove("airLineName");
				b.extra.remove("airLineNumber");
			}
			r.message("1", "Your ride " + b.refId + " is now a " + vehicle[1] + " at " + SHOWN.format(when) + ".");
		}
	}

	/** Passes a request to change a ride to support, who answer by mail. */
	static void editTripSupport(Req r) throws Exception {
		Passenger p = r.passenger();
		Booking b = own(p, r.p("bookingRefId"));
		if (b == null || r.p("subject").isEmpty() || r.p("message").trim().isEmpty()) {
			r.message("2", b == null ? "We could not find this booking." : "Please choose a type and write your message.");
			return;
		}
		Store.send("support@bradarix.com", "Change of ride " + b.refId + " (" + r.p("subject") + ") from " + p.email + ": " + r.p("message"));
		Store.send(p.email, "We have your request about ride " + b.refId + " (" + r.p("subject") + ") and will answer within a day.");
		r.message("1", "Thank you. Our support team will contact you at " + p.email + " about ride " + b.refId + ".");
	}

	/** Passengers who share their rides with p (p is one of their InstaALERT contacts), each with the rides they are on. */
	static void friendsRides(Req r) throws Exception {
		Passenger p = r.passenger();
		JSONArray friends = new JSONArray();
		for (String id : friends(p)) {
			Passenger f = Store.passengers.get(id);
			JSONArray rides = new JSONArray();
			for (Booking b : bookings()) {
				if (id.equals(b.passengerId) && !over(b)) {
					rides.put(HistoryApi.row(b).put("Date", shown(b.pickupTime)));
				}
			}
			friends.put(Req.obj("firstName", f.firstName, "lastName", f.lastName, "name", f.firstName + " " + f.lastName,
					"imageUrl", f.imageUrl, "rides", rides));
		}
		r.reply("1", Req.obj("safetyAlertNotifiers", friends));
	}

	/**
	 * Ids of the passengers who share their rides with p: their InstaALERT is on and p (by email)
	 * is one of their contacts who has accepted.
	 */
	static List<String> friends(Passenger p) {
		List<String> ids = new ArrayList<>();
		SettingsApi.receivers.forEach((id, contacts) -> {
			Passenger f = Store.passengers.get(id);
			if (f != null && f.preference != null && f.preference.optBoolean("safetyAlert")
					&& contacts.stream().anyMatch(x -> x.accepted && x.email.equalsIgnoreCase(p.email))) {
				ids.add(id);
			}
		});
		return ids;
	}

	/**
	 * A PNG map (imageSize WxH at mapZoom) around the ride: pickup green, drop red, and with
	 * checkInfoTable the driver blue while he has the ride.
	 */
	static void rideMap(Req r) throws Exception {
		Booking b = Store.bookings.get(r.p("bookingRefId"));
		String[] size = r.p("imageSize").split("x");
		int w = size.length == 2 && size[0].matches("[0-9]+") ? Math.min(Integer.parseInt(size[0]), 1280) : 640;
		int h = size.length == 2 && size[1].matches("[0-9]+") ? Math.min(Integer.parseInt(size[1]), 1280) : 320;
		if (b == null || w == 0 || h == 0) {
			r.send(404, "text/plain", "No map for this ride.");
			return;
		}
		double scale = 256 * Math.pow(2, r.p("mapZoom").matches("[0-9]+") ? Integer.parseInt(r.p("mapZoom")) : 12);
		boolean drop = b.dropAddress != null && !b.dropAddress.isEmpty();
		double[] c = mercator(drop ? (b.pickupLat + b.dropLat) / 2 : b.pickupLat, drop ? (b.pickupLng + b.dropLng) / 2 : b.pickupLng, scale);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xEDE9E0));
		g.fillRect(0, 0, w, h);
		double[] from = mercator(b.pickupLat, b.pickupLng, scale), to = mercator(b.dropLat, b.dropLng, scale);
		int fx = (int) (from[0] - c[0] + w / 2.0), fy = (int) (from[1] - c[1] + h / 2.0);
		int tx = (int) (to[0] - c[0] + w / 2.0), ty = (int) (to[1] - c[1] + h / 2.0);
		if (drop) {
			g.setColor(new Color(0x4A90E2));
			g.setStroke(new BasicStroke(4));
			g.drawLine(fx, fy, tx, ty);
			dot(g, tx, ty, Color.RED);
		}
		dot(g, fx, fy, new Color(0x7BC143));
		double[] driverAt = sDriverAt.get(b.refId);
		if ("true".equals(r.p("checkInfoTable")) && tracked(b) && driverAt != null) {
			double[] d = mercator(driverAt[0], driverAt[1], scale);
			dot(g, (int) (d[0] - c[0] + w / 2.0), (int) (d[1] - c[1] + h / 2.0), Color.BLUE);
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		r.send(200, "image/png", png.toByteArray());
	}

	private static void dot(Graphics2D g, int x, int y, Color color) {
		g.setColor(color);
		g.fillOval(x - 8, y - 8, 16, 16);
	}

	/** Web Mercator pixel x, y of a point at a world size of scale pixels. */
	private static double[] mercator(double lat, double lng, double scale) {
		double s = Math.sin(Math.toRadians(lat));
		return new double[]{(lng + 180) / 360 * scale, (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * scale};
	}

	/** Moves the ride's driver on from where he was, at SPEED_KMH, towards the pickup (or, once started, the drop). */
	static double[] drive(Booking b) {
		long now = System.currentTimeMillis();
		boolean started = "started".equals(state(b));
		double[] at = sDriverAt.computeIfAbsent(b.refId, k -> new double[]{Double.parseDouble(b.driver[6]), Double.parseDouble(b.driver[7]), now});
		double toLat = started ? b.dropLat : b.pickupLat, toLng = started ? b.dropLng : b.pickupLng;
		double left = Store.km(at[0], at[1], toLat, toLng), step = SPEED_KMH * (now - at[2]) / 3600000;
		double f = left <= step ? 1 : step / left;
		double[] next = {at[0] + (toLat - at[0]) * f, at[1] + (toLng - at[1]) * f, now};
		sDriverAt.put(b.refId, next);
		return next;
	}

	/** Adds the ride's driver and car, as the ride screens read them. */
	static JSONObject driver(JSONObject o, Booking b) throws Exception {
		if (b.driver != null) {
			JSONObject d = AdvanceApi.driverDetails(b.driver);
			for (java.util.Iterator<String> keys = d.keys(); keys.hasNext(); ) {
				String key = keys.next();
				o.put(key, d.get(key));
			}
			o.put("driverMobile", b.driver[2]).put("driverVehicleRegLabel", "License Plate");
		}
		return o;
	}

	static String vehicleName(String type) {
		return Arrays.stream(Store.VEHICLES).filter(v -> v[0].equals(type)).map(v -> v[1]).findFirst().orElse(type);
	}

	static List<Booking> bookings() {
		synchronized (Store.bookings) {
			return new ArrayList<>(Store.bookings.values());
		}
	}

	static String money(double amount) {
		return String.format(Locale.US, "$%.2f", amount);
	}

	static LocalDateTime parse(String time) {
		for (DateTimeFormatter f : new DateTimeFormatter[]{SENT, SHOWN}) {
			try {
				return LocalDateTime.parse(time, f);
			} catch (Exception e) {
				// the other form
			}
		}
		return null;
	}

	/** A pickup time as the app shows it. */
	static String shown(String time) {
		LocalDateTime t = parse(time == null ? "" : time);
		return t == null ? time : SHOWN.format(t);
	}
}

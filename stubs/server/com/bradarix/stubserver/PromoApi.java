// Stand-in for the app's ride backend: promo codes, referrals and earnings, rate card, preferred drivers and support.
package com.bradarix.stubserver;

import com.bradarix.stubserver.Store.Passenger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class PromoApi {

	/**
	 * Promo codes the server keeps: code, what it gives, last day valid. The code is also its
	 * coupon id, which a booking sends back (Booking.promoCode holds the code).
	 */
	static final String[][] COUPONS = {
			{"WELCOME10", "10% off your next ride", "2099-12-31"},
			{"RIDE5", "$5 off your next ride", "2099-12-31"},
			{"AIRPORT20", "$20 off a ride to or from the airport", "2099-12-31"},
			{"SUMMER15", "15% off summer rides", "2020-09-30"}};
	/** Passenger id -> the code applied from Promotions, waiting for the passenger's next ride. */
	static final Map<String, String> sHeld = new ConcurrentHashMap<>();
	/** What a passenger earns for each friend who signed up with their referral code, and what the friend gets. */
	static final double REFERRAL_CREDIT = 5;
	/** Passenger id -> ids of the passenger's preferred drivers (Store.DRIVERS), in the order added. */
	static final Map<String, List<String>> sPreferred = new ConcurrentHashMap<>();
	/** Support requests received: passenger email, subject, message. */
	static final List<String[]> sSupport = new CopyOnWriteArrayList<>();

	static void register(Map<String, RideServer.Handler> routes) {
		routes.put("validateCoupon.do", PromoApi::validateCoupon);
		routes.put("getReferralContent.do", PromoApi::referralContent);
		routes.put("getPassengerEarnings.do", PromoApi::earnings);
		routes.put("rateCard.do", PromoApi::rateCard);
		routes.put("getDriverDetailsFromCode.do", PromoApi::driverFromCode);
		routes.put("managePreferredDrivers.do", PromoApi::managePreferredDrivers);
		routes.put("support.do", PromoApi::support);
	}

	/** The coupon row of the code, null when none. */
	static String[] coupon(String code) {
		for (String[] c : COUPONS) {
			if (c[0].equalsIgnoreCase(code)) return c;
		}
		return null;
	}

	/**
	 * Checks couponCode: unknown, expired or already used on one of the passenger's bookings is 2.
	 * With bookingRefId it is applied to that booking; with editTrip it is only checked (the edit
	 * sends it); else it is held for the next ride, and a held other code asks (3) whether to keep
	 * it (keep=true resends the held code) or replace it (keep=false sends the new one).
	 */
	static void validateCoupon(Req r) throws Exception {
		Passenger p = r.passenger();
		String code = r.p("couponCode").trim();
		String[] c = coupon(code);
		if (code.isEmpty()) {
			r.message("-2", "Please enter a promo code.");
		} else if (c == null) {
			r.message("2", code + " is not a valid promo code.");
		} else if (LocalDate.now().isAfter(LocalDate.parse(c[2]))) {
			r.message("2", "The promo code " + c[0] + " expired on " + c[2] + ".");
		} else if (used(p, c[0])) {
			r.message("2", "You have already used the promo code " + c[0] + ".");
		} else if (!r.p("bookingRefId").isEmpty()) {
			Store.Booking b = Store.bookings.get(r.p("bookingRefId"));
			if (b == null || !p.id.equals(b.passengerId)) {
				r.message("2", "This ride was not found.");
			} else if (b.promoCode != null && !b.promoCode.isEmpty()) {
				r.message("2", "The promo code " + b.promoCode + " is already applied to this ride.");
			} else {
				b.promoCode = c[0];
				applied(r, c);
			}
		} else if ("true".equals(r.p("editTrip")) || !r.p("keep").isEmpty()) {
			if (!r.p("keep").isEmpty()) sHeld.put(p.id, c[0]);
			applied(r, c);
		} else if (sHeld.containsKey(p.id) && !sHeld.get(p.id).equals(c[0]) && !used(p, sHeld.get(p.id))) {
			r.reply("3", Req.obj("message", "Your promo code " + sHeld.get(p.id) + " is waiting for your next ride. Replace it with " + c[0] + "?",
					"existingCouponCode", sHeld.get(p.id), "newCouponCode", c[0]));
		} else {
			sHeld.put(p.id, c[0]);
			applied(r, c);
		}
	}

	private static boolean used(Passenger p, String code) {
		return Store.bookings.values().stream().anyMatch(b -> p.id.equals(b.passengerId) && code.equals(b.promoCode));
	}

	private static void applied(Req r, String[] c) throws IOException {
		r.reply("1", Req.obj("couponId", c[0], "couponCode", c[0], "message", "Promo code " + c[0] + " applied: " + c[1] + "."));
	}

	/** The passenger's referral code and the invite texts for each channel, carrying that code. */
	static void referralContent(Req r) throws Exception {
		Passenger p = r.passenger();
		if (p.referralCode == null) {
			p.referralCode = (p.firstName.replaceAll("[^A-Za-z]", "") + "RIDE").substring(0, 4).toUpperCase() + p.id;
		}
		String credit = String.format("$%.2f", REFERRAL_CREDIT), code = p.referralCode;
		String invite = "Ride with bradarix! Sign up with my referral code " + code + " and get " + credit + " off your first ride.";
		r.reply("1", Req.obj("referralCode", code,
				"dispalyMessage", "Give your friends <b>" + credit + "</b> off their first ride and earn <b>" + credit + "</b> for each friend who joins.",
				"inviteMessage", Req.obj("sms", invite, "whatsApp", invite, "twitter", invite,
						"mailSubject", p.firstName + " invites you to bradarix",
						"mailContent", "<p>Hi,</p><p>" + invite + "</p><ul><li>Install bradarix</li><li>Sign up with the code <b>" + code
								+ "</b></li><li>Book your first ride</li></ul><p>" + p.firstName + " " + p.lastName + "</p>")));
	}

	/** What the passenger earned: a credit for each active passenger who signed up with their code. */
	static void earnings(Req r) throws Exception {
		Passenger p = r.passenger();
		List<Passenger> friends = Store.passengers.values().stream()
				.filter(f -> f.active && p.referralCode != null && p.referralCode.equalsIgnoreCase(f.referredBy))
				.sorted((a, b) -> Integer.compare(Integer.parseInt(a.id), Integer.parseInt(b.id))).collect(Collectors.toList());
		if (friends.isEmpty()) {
			r.message("2", "You have no earnings yet. Invite your friends and earn " + String.format("$%.2f", REFERRAL_CREDIT) + " for each friend who joins.");
			return;
		}
		List<String> rows = new ArrayList<>();
		for (Passenger f : friends) {
			rows.add("<b>" + f.firstName + " " + f.lastName + "</b> joined: " + String.format("$%.2f", REFERRAL_CREDIT));
		}
		r.reply("1", Req.obj("earnings", String.format("$%.2f", REFERRAL_CREDIT * friends.size()), "referredPassenger", new JSONArray(rows)));
	}

	/** The rate card page the app shows in a web view: the fares the booking area charges, for the city sent. */
	static void rateCard(Req r) throws Exception {
		Passenger p;
		try {
			p = r.passenger();
		} catch (Req.NotSignedIn e) {
			r.send(200, "text/html; charset=UTF-8", "<html><body><p>Please sign in again to see the rate card.</p></body></html>");
			return;
		}
		StringBuilder html = new StringBuilder("<html><body><h3>Rate card for ")
				.append(r.p("cCity").isEmpty() ? "your area" : esc(r.p("cCity"))).append("</h3><table>")
				.append("<tr><th>Vehicle</th><th>Base fare</th><th>Per mile</th></tr>");
		for (Object[] rate : BookingApi.RATES) {
			String name = rate[0].toString();
			for (String[] v : Store.VEHICLES) {
				if (v[0].equals(rate[0])) name = v[1];
			}
			html.append(String.format("<tr><td>%s</td><td>$%.2f</td><td>$%.2f</td></tr>", name, rate[1], rate[2]));
		}
		html.append("</table><p>Pickups at an airport add a $5.00 airport fee.</p>");
		if (sHeld.containsKey(p.id) && !used(p, sHeld.get(p.id))) {
			String[] c = coupon(sHeld.get(p.id));
			html.append("<p>Your promo code ").append(c[0]).append(" gives ").append(c[1]).append(".</p>");
		}
		r.send(200, "text/html; charset=UTF-8", html.append("</body></html>").toString());
	}

	/** The driver whose referral code is sent. */
	static void driverFromCode(Req r) throws Exception {
		r.passenger();
		String[] d = driver(5, r.p("referralCode").trim());
		if (d == null) {
			r.message("2", "No driver has the referral code " + r.p("referralCode").trim() + ".");
		} else {
			r.reply("1", Req.obj("preferredDriverDetails", driverJson(d)));
		}
	}

	/** type SHOW lists the passenger's preferred drivers, ADD adds driverId, DELETE removes it; ADD answers a message, the others the list. */
	static void managePreferredDrivers(Req r) throws Exception {
		Passenger p = r.passenger();
		List<String> ids = sPreferred.computeIfAbsent(p.id, k -> new CopyOnWriteArrayList<>());
		String[] d = driver(0, r.p("driverId"));
		String type = r.p("type");
		if ("ADD".equals(type) || "DELETE".equals(type)) {
			if (d == null) {
				r.message("2", "This driver was not found.");
				return;
			} else if ("ADD".equals(type) && ids.contains(d[0])) {
				r.message("2", d[1] + " is already your preferred driver.");
				return;
			} else if ("ADD".equals(type)) {
				ids.add(d[0]);
				r.message("1", d[1] + " is now your preferred driver.");
				return;
			}
			ids.remove(d[0]);
		} else if (!"SHOW".equals(type)) {
			r.message("-2", "Unknown request.");
			return;
		}
		List<JSONObject> drivers = new ArrayList<>();
		for (String id : ids) {
			drivers.add(driverJson(driver(0, id)));
		}
		r.reply("1", Req.obj("preferredDriverDetails", new JSONArray(drivers),
				"message", "You have no preferred drivers. Add one with your driver's referral code.",
				"showAsterrideDrivers", !drivers.isEmpty(),
				"checkAsterrideDrivers", p.preference != null && p.preference.optBoolean("checkAsterrideDrivers")));
	}

	/** Keeps the passenger's support request and mails it to support, with a copy to the passenger. */
	static void support(Req r) throws Exception {
		Passenger p = r.passenger();
		if (r.p("subject").isEmpty() || r.p("message").trim().isEmpty()) {
			r.message("2", "Please choose a type and write your message.");
			return;
		}
		sSupport.add(new String[]{p.email, r.p("subject"), r.p("message")});
		String ticket = "S" + (1000 + sSupport.size());
		Store.send("support@bradarix.example", "Request " + ticket + " from " + p.email + " (" + r.p("subject") + "): " + r.p("message"));
		Store.send(p.email, "We have received your request " + ticket + " about " + r.p("subject") + ".");
		r.message("1", "Thank you. Your request " + ticket + " about " + r.p("subject") + " has been sent. We will reply to " + p.email + ".");
	}

	/** The row of Store.DRIVERS whose field (0 id, 5 referral code) is the value given, null when none. */
	static String[] driver(int field, String value) {
		for (String[] d : Store.DRIVERS) {
			if (d[field].equalsIgnoreCase(value)) return d;
		}
		return null;
	}

	private static JSONObject driverJson(String[] d) {
		String vehicle = d[4];
		for (String[] v : Store.VEHICLES) {
			if (v[0].equals(d[4])) vehicle = v[1];
		}
		return Req.obj("driverId", d[0], "name", d[1], "vehicleName", vehicle + " " + d[3], "vehicleType", d[4], "driverImageUrl", "");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

// Stand-in for the app's ride backend: promo codes, referrals and earnings, rate card, preferred drivers and support.
package com.bradarix.stubserver;

import com.bradarix.stubserver.Store.Passenger;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PromoApi {

	/** Promo codes the server keeps: coupon id, code, what it gives, last day valid. */
	static final String[][] COUPONS = {
			{"CP1", "WELCOME10", "10% off your next ride", "2099-12-31"},
			{"CP2", "RIDE5", "$5 off your next ride", "2099-12-31"},
			{"CP3", "SUMMER15", "15% off summer rides", "2020-09-30"}};
	/** Passenger id -> the code applied from Promotions, waiting for the passenger's next ride. */
	static final Map<String, String> sHeld = new ConcurrentHashMap<>();

	static void register(Map<String, RideServer.Handler> routes) {
		routes.put("validateCoupon.do", PromoApi::validateCoupon);
	}

	/** The coupon row whose code or coupon id is the one given, null when none. */
	static String[] coupon(String codeOrId) {
		for (String[] c : COUPONS) {
			if (c[0].equalsIgnoreCase(codeOrId) || c[1].equalsIgnoreCase(codeOrId)) return c;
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
		} else if (LocalDate.now().isAfter(LocalDate.parse(c[3]))) {
			r.message("2", "The promo code " + c[1] + " expired on " + c[3] + ".");
		} else if (used(p, c[1])) {
			r.message("2", "You have already used the promo code " + c[1] + ".");
		} else if (!r.p("bookingRefId").isEmpty()) {
			Store.Booking b = Store.bookings.get(r.p("bookingRefId"));
			if (b == null || !p.id.equals(b.passengerId)) {
				r.message("2", "This ride was not found.");
			} else if (b.promoCode != null && !b.promoCode.isEmpty()) {
				r.message("2", "The promo code " + b.promoCode + " is already applied to this ride.");
			} else {
				b.promoCode = c[1];
				applied(r, c);
			}
		} else if ("true".equals(r.p("editTrip")) || !r.p("keep").isEmpty()) {
			if (!r.p("keep").isEmpty()) sHeld.put(p.id, c[1]);
			applied(r, c);
		} else if (sHeld.containsKey(p.id) && !sHeld.get(p.id).equals(c[1]) && !used(p, sHeld.get(p.id))) {
			r.reply("3", Req.obj("message", "Your promo code " + sHeld.get(p.id) + " is waiting for your next ride. Replace it with " + c[1] + "?",
					"existingCouponCode", sHeld.get(p.id), "newCouponCode", c[1]));
		} else {
			sHeld.put(p.id, c[1]);
			applied(r, c);
		}
	}

	private static boolean used(Passenger p, String code) {
		return Store.bookings.values().stream().anyMatch(b -> p.id.equals(b.passengerId) && code.equals(b.promoCode));
	}

	private static void applied(Req r, String[] c) throws IOException {
		r.reply("1", Req.obj("couponId", c[0], "couponCode", c[1], "message", "Promo code " + c[1] + " applied: " + c[2] + "."));
	}
}

// Stand-in for the app's ride backend: push acknowledgements and the push dialogs' endpoints (the
// safety alert question and answer, the reached-safely answer, the driver tip of a ride).
package com.bradarix.stubserver;

import com.bradarix.stubserver.Store.Booking;
import com.bradarix.stubserver.Store.Passenger;

import org.json.JSONArray;

import java.util.Arrays;
import java.util.Map;

public class PushApi {

	static void register(Map<String, RideServer.Handler> routes) {
		routes.put("passengerAcknowledgePush.do", PushApi::acknowledge);
		routes.put("getSafetyAlertContent.do", PushApi::safetyAlertContent);
		routes.put("setNotifyBookingStatus.do", PushApi::notifyStatus);
		routes.put("sendSafelyReachedMail.do", PushApi::reachedSafely);
		routes.put("updateTip.do", PushApi::updateTip);
	}

	/**
	 * The app's receiver posts this without a session when it shows a push as a notification: the
	 * push type is kept on the ride in extra "acks".
	 */
	static void acknowledge(Req r) throws Exception {
		Passenger p = Store.passengers.get(r.p("passengerId"));
		Booking b = Store.bookings.get(r.p("bookingRefId"));
		if (p == null || b == null || !p.id.equals(b.passengerId)) {
			r.message("2", "No such ride for this passenger.");
			return;
		}
		synchronized (b) {
			JSONArray acks = b.extra.optJSONArray("acks");
			b.extra.put("acks", (acks == null ? new JSONArray() : acks).put(r.p("pushType")));
		}
		r.message("1", "Acknowledged.");
	}

	/** The question a safety alert (type safetyAlert) or a reached-safely push (type reachedSafely) asks. */
	static void safetyAlertContent(Req r) throws Exception {
		Booking b = ride(r);
		if (b == null) return;
		if ("reachedSafely".equals(r.p("type"))) {
			r.message("1", "Have you reached " + b.dropAddress + " safely?");
		} else if ("safetyAlert".equals(r.p("type"))) {
			r.message("1", "Do you want your InstaALERT contacts to follow ride " + b.refId + " from " + b.pickupAddress
					+ " to " + b.dropAddress + "?");
		} else {
			r.message("2", "Unknown alert type " + r.p("type") + ".");
		}
	}

	/** yes: the passenger's InstaALERT contacts are kept told of the ride's status; no: they are not. */
	static void notifyStatus(Req r) throws Exception {
		Booking b = ride(r);
		if (b == null || !answer(r, "yes", "no")) return;
		b.extra.put("notifyStatus", r.p("action"));
		r.message("1", "yes".equals(r.p("action")) ? "Your InstaALERT contacts will be told how ride " + b.refId + " goes."
				: "Your InstaALERT contacts will not be told about ride " + b.refId + ".");
	}

	/** safe or distress: kept on the ride and mailed to the passenger (copied to the InstaALERT contacts). */
	static void reachedSafely(Req r) throws Exception {
		Booking b = ride(r);
		if (b == null || !answer(r, "safe", "distress")) return;
		Passenger p = Store.passengers.get(b.passengerId);
		b.extra.put("reachedSafely", r.p("action"));
		boolean safe = "safe".equals(r.p("action"));
		Store.send(p.email, p.firstName + (safe ? " has reached " + b.dropAddress + " safely." : " may need help: ride " + b.refId
				+ " to " + b.dropAddress + " was reported in distress."));
		r.message("1", safe ? "Glad you are safe. We have let your InstaALERT contacts know."
				: "We have alerted your InstaALERT contacts and our support team.");
	}

	/** A tip in percent for the ride's driver; isDefault keeps it as the passenger's default tip. */
	static void updateTip(Req r) throws Exception {
		Booking b = ride(r);
		if (b == null) return;
		double tip;
		try {
			tip = Double.parseDouble(r.p("driverTip"));
		} catch (NumberFormatException e) {
			tip = -1;
		}
		if (tip < 0 || tip > 100) {
			r.message("2", "Please enter a tip between 0 and 100%.");
			return;
		}
		b.extra.put("driverTip", r.p("driverTip"));
		if ("true".equals(r.p("isDefault"))) r.passenger().defaultTip = r.p("driverTip");
		r.message("1", "Thank you! A tip of " + r.p("driverTip") + "% has been added for "
				+ (b.driver == null ? "your driver" : b.driver[1]) + ".");
	}

	/** The signed-in passenger's ride bookingRefId, or null after answering 2. */
	private static Booking ride(Req r) throws Exception {
		Passenger p = r.passenger();
		Booking b = Store.bookings.get(r.p("bookingRefId"));
		if (b == null || !p.id.equals(b.passengerId)) {
			r.message("2", "We could not find ride " + r.p("bookingRefId") + ".");
			return null;
		}
		return b;
	}

	private static boolean answer(Req r, String... actions) throws Exception {
		if (!Arrays.asList(actions).contains(r.p("action"))) {
			r.message("2", "Unknown answer " + r.p("action") + ".");
			return false;
		}
		return true;
	}
}

// Stand-in for the app's ride backend: booking history, ride details and taxi bills.
package com.bradarix.stubserver;

import com.bradarix.stubserver.Store.Booking;
import com.bradarix.stubserver.Store.Passenger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A ride's history row is made from its Booking. Its bill is kept in Booking.extra: "itemizedBill"
 * (labelName, labelValue rows, the last the total) once known; an instant (taxi) ride finished
 * without one waits for the passenger to fill in the taxi bill (TAXI_BILL) from the meter.
 */
class HistoryApi {

	/** Rides a history page holds; the app appends pages from the index of the rides it has. */
	static final int PAGE = 10;
	/** Statuses of a ride not started yet (it can still be changed); TrackApi.over tells one that is over. */
	static final List<String> OPEN = Arrays.asList("pending", "booked", "accepted");
	/** Taxi bill items: label, editable (the passenger copies it from the meter), counts toward the total, may be zero, value. */
	static final Object[][] TAXI_BILL = {{"Meter Fare", true, true, false, 0.0}, {"Tolls", true, true, true, 0.0},
			{"Booking Fee", false, true, true, 1.5}};
	/** Cars of Store.DRIVERS by driver id: year, make, model, colour. */
	static final Map<String, String[]> CARS = Map.of("D1", new String[]{"2019", "Toyota", "Camry", "#2b4c7e"},
			"D2", new String[]{"2020", "Honda", "Pilot", "#3d3d3d"}, "D3", new String[]{"2021", "Lexus", "LS 500", "#101010"});

	static void register(Map<String, RideServer.Handler> routes) {
		routes.put("bookingHistory.do", HistoryApi::bookingHistory);
		routes.put("getTaxiBill.do", HistoryApi::getTaxiBill);
		routes.put("updateTaxiBill.do", HistoryApi::updateTaxiBill);
	}

	/** The passenger's rides, newest first, a page from index; with editIcon, whether one may be edited. */
	static void bookingHistory(Req r) throws Exception {
		Passenger p = r.passenger();
		if ("true".equals(r.p("editIcon"))) {
			editIcon(r, TrackApi.own(p, r.p("bookingRefId")));
			return;
		}
		List<Booking> rides = TrackApi.bookings();
		rides.removeIf(b -> !p.id.equals(b.passengerId));
		Collections.reverse(rides);
		int from = Math.min(r.p("index").matches("[0-9]+") ? Integer.parseInt(r.p("index")) : 0, rides.size());
		JSONArray history = new JSONArray();
		for (Booking b : rides.subList(from, Math.min(from + PAGE, rides.size()))) {
			history.put(row(b));
		}
		r.reply("1", Req.obj("history", history, "showMore", from + PAGE < rides.size()));
	}

	/** 1: the booking to edit; 3: a driver has it, so support changes it; 2: it can't be changed. */
	static void editIcon(Req r, Booking b) throws Exception {
		if (b == null || !OPEN.contains(TrackApi.state(b)) || !"AsterLimo".equals(b.type)) {
			r.message("2", "This ride can no longer be edited.");
		} else if (b.driver != null) {
			r.message("3", "A driver has already accepted this ride. Please contact support to change it.");
		} else {
			JSONObject o = row(b);
			r.reply("1", o.put("formattedDateAndTime", TrackApi.shown(b.pickupTime)).put("promocodeMessage", b.promoCode == null ? "" : "Promo code applied")
					.put("hasAirLineDetails", b.extra.has("airLineName")).put("airlineCheckBox", b.extra.has("airLineName"))
					.put("airLineName", b.extra.optString("airLineName")).put("airLineNumber", b.extra.optString("airLineNumber")));
		}
	}

	/** The fields RideDetailActivity and the history row read, and what the ride details offer. */
	static JSONObject row(Booking b) throws Exception {
		String state = TrackApi.state(b);
		boolean finished = TrackApi.over(b), open = OPEN.contains(state), dest = b.dropAddress != null && !b.dropAddress.isEmpty();
		JSONObject o = Req.obj("bookingRefId", b.refId, "type", b.type, "status", b.status, "pickup", b.pickupAddress,
				"destination", dest ? b.dropAddress : null, "pickupTime", TrackApi.shown(b.pickupTime), "vehicleType", b.vehicleType, "vehicleName", TrackApi.vehicleName(b.vehicleType),
				"appliedPromo", b.promoCode, "showApplyPromo", open && (b.promoCode == null || b.promoCode.isEmpty()),
				"showCancel", open, "editTripButton", open && "AsterLimo".equals(b.type), "showOrderAgain", finished,
				"trackDriver", b.driver != null && !finished, "showEstimateFare", !finished && !dest, "showBill", taxiBillDue(b));
		if (b.extra.has("itemizedBill")) {
			o.put("itemizedBill", b.extra.getJSONArray("itemizedBill"));
		} else if (b.fare > 0) {
			o.put("fare", TrackApi.money(b.fare));
		}
		if (b.driver != null) {
			String[] d = b.driver, car = CARS.getOrDefault(d[0], new String[4]);
			TrackApi.driver(o, b).put("driverEmail", d[1].toLowerCase(Locale.US).replace(' ', '.') + "@drivers.bradarix.com")
					.putOpt("driverVehicleYear", car[0]).putOpt("driverVehicleMake", car[1]).putOpt("driverVehicleModel", car[2])
					.putOpt("driverVehicleColor", car[3]);
			if ("completed".equals(state)) {
				o.put("showUpdateTip", true).put("driverTip", Req.obj("title", "Driver Tip", "message",
						"Add a tip for " + d[1] + ".", "tips", new JSONArray(Arrays.asList(Store.TIP_OPTIONS))));
			}
		}
		return o;
	}

	/** The items of a due taxi bill, as the billing form shows them: the last is the total it works out. */
	static void getTaxiBill(Req r) throws Exception {
		Booking b = TrackApi.own(r.passenger(), r.p("bookingRefId"));
		if (b == null || !taxiBillDue(b)) {
			r.message("-2", b == null ? "We could not find this ride." : "There is no taxi bill to update for this ride.");
			return;
		}
		JSONArray items = new JSONArray();
		for (Object[] item : TAXI_BILL) {
			items.put(Req.obj("labelName", item[0], "editable", item[1], "calculateType", item[2], "acceptZero", item[3],
					"discountType", false, "labelValue", TrackApi.money((Double) item[4])));
		}
		// the total: worked out by the form from the items above
		items.put(Req.obj("labelName", "Total", "editable", false, "calculateType", true, "acceptZero", true,
				"discountType", false, "labelValue", TrackApi.money(0)));
		r.reply("1", Req.obj("billingParams", items));
	}

	/**
	 * Takes the amounts of the editable items from billingData (keyed by the form's "label : "),
	 * checks them and the total sent as amount, and keeps the bill as the ride's itemized bill.
	 */
	static void updateTaxiBill(Req r) throws Exception {
		Booking b = TrackApi.own(r.passenger(), r.p("bookingRefId"));
		if (b == null || !taxiBillDue(b)) {
			r.message("2", b == null ? "We could not find this ride." : "The bill of this ride has already been updated.");
			return;
		}
		JSONObject sent = new JSONObject(r.p("billingData").isEmpty() ? "{}" : r.p("billingData"));
		JSONArray itemized = new JSONArray();
		double total = 0;
		for (Object[] item : TAXI_BILL) {
			double value = (Double) item[4];
			if ((Boolean) item[1]) {
				Double typed = amount(sent.optString(item[0] + " : "));
				if (typed == null) {
					r.message("2", "Please enter the " + item[0] + " as an amount.");
					return;
				}
				value = typed;
			}
			if (!(Boolean) item[3] && value == 0) {
				r.message("2", "The " + item[0] + " of a taxi ride can not be $0.00.");
				return;
			}
			total += (Boolean) item[2] ? value : 0;
			itemized.put(Req.obj("labelName", item[0], "labelValue", TrackApi.money(value)));
		}
		Double amount = amount(r.p("amount"));
		if (amount == null || Math.abs(amount - total) > 0.005) {
			r.message("2", "The total " + r.p("amount") + " does not match the items of the bill (" + TrackApi.money(total) + ").");
			return;
		}
		itemized.put(Req.obj("labelName", "Total", "labelValue", TrackApi.money(total)));
		b.extra.put("itemizedBill", itemized);
		b.fare = total;
		r.message("1", "Thank you, your bill of " + TrackApi.money(total) + " for ride " + b.refId + " has been updated.");
	}

	/** A taxi bill is due for a finished instant ride whose bill is not known yet. */
	static boolean taxiBillDue(Booking b) {
		return "AsterCab".equals(b.type) && "completed".equals(TrackApi.state(b)) && !b.extra.has("itemizedBill");
	}

	/** "$12.50" or "12.50" as 12.5; null when it is no amount. */
	static Double amount(String text) {
		String s = text.replace("$", "").replace(",", "").trim();
		return s.matches("-?[0-9]+(\\.[0-9]*)?") ? Double.valueOf(s) : null;
	}
}

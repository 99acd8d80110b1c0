// Stand-in for the app's ride backend (and Google's web APIs): the account endpoints, i.e. sign-up
// with activation code, sign-in (direct and Facebook mode), password reset and change, profile,
// legal page, support for activation, sign-out, push registration id, content/vehicle sync and
// supported ride types.
package com.bradarix.stubserver;

import com.bradarix.stubserver.Store.Passenger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AccountApi {

	/** Where the activation support form's requests are sent. */
	public static final String SUPPORT_MAIL = "support@bradarix.example";
	/** The support line a blocked passenger is asked to call. */
	public static final String SUPPORT_PHONE = "415-555-0199";
	/** Versions of the vehicle list and of the slide content; a client holding others syncs. */
	static final String VEHICLE_VERSION = "2", CONTENT_VERSION = "2";
	/** App releases: one older than the oldest still served must update; one older than the newest may. */
	public static String oldestAppVersion = "1.0", newestAppVersion = "1.0";
	/** Slide content by screen name: image, content, sub content. */
	private static final Object[][] SLIDES = {
			{"vehiclePreference", new String[][]{
					{"vehichle_preference", "Choose the vehicle you like best: Sedan, SUV or Luxury.", ""},
					{"vehichle_preference", "Your preferred vehicle is offered first whenever you book a ride.", ""},
					{"vehichle_preference", "Change it any time under Settings > Vehicle Preference.", ""}}},
			{"instaAlert", new String[][]{
					{"insta_alert", "InstaALERT lets the people you trust follow your ride.", ""},
					{"insta_alert", "Your contacts get a link to track your ride live.", ""},
					{"insta_alert", "They are told again once you have reached safely.", ""}}},
			{"searchDriver", new String[][]{
					{"hourglass", "Finding your driver", "We are asking the drivers closest to you."},
					{"hourglass", "Hang on", "Most rides are accepted within two minutes."},
					{"hourglass", "Still searching", "You can cancel at no charge until a driver accepts."}}}};

	static void register(Map<String, RideServer.Handler> routes) {
		routes.put("signIn.do", AccountApi::signIn);
		routes.put("signUp.do", AccountApi::signUp);
		routes.put("passengerActivationCode.do", AccountApi::activate);
		routes.put("resendPassengerActivationCode.do", AccountApi::resendCode);
		routes.put("forgetPassword.do", AccountApi::forgetPassword);
		routes.put("passengerActivationSupport.do", AccountApi::activationSupport);
		routes.put("changePassword.do", AccountApi::changePassword);
		routes.put("updatePassenger.do", AccountApi::updatePassenger);
		routes.put("getLegalUrl.do", r -> r.reply("1", Req.obj("url", r.base() + "legal.html")));
		routes.put("legal.html", r -> r.send(200, "text/html; charset=UTF-8", "<html><body><h3>Terms and Conditions</h3>"
				+ "<p>Rides are booked with independent drivers. Fares, tips and cancellations are charged to the card on file."
				+ " Your location is shared with your driver and, with InstaALERT, with the contacts you choose.</p></body></html>"));
		routes.put("signOut.do", AccountApi::signOut);
		routes.put("updatePassengerRegId.do", AccountApi::updateRegId);
		routes.put("syncData.do", AccountApi::syncData);
		routes.put("getSupportedRideType.do", AccountApi::supportedRideType);
	}

	/** mode 1: email and password; mode 2: Facebook user, signed up on first use with a mobile. */
	static void signIn(Req r) throws IOException {
		Passenger p = Store.byEmail(r.p("email"));
		if ("2".equals(r.p("mode"))) {
			p = Store.passengers.values().stream().filter(x -> r.p("userId").equals(x.facebookId)).findFirst()
					.orElse(r.p("email").isEmpty() ? null : p);
			if (p == null && r.p("mobile").isEmpty()) {
				r.reply("2", Req.obj("firstName", r.p("firstName"), "lastName", r.p("lastName"), "userId", r.p("userId"),
						"accessToken", r.p("accessToken"), "email", r.p("email"), "message", "Please add your mobile number to sign up."));
				return;
			}
			if (p == null) {
				if (!referralOk(r)) return;
				p = Store.newPassenger(r.p("email"));
				details(p, r);
			}
			p.facebookId = r.p("userId");
			p.active = true;
		} else if (p == null || !p.password.equals(r.p("password")) && p.code == null) {
			r.message("3", "Invalid email or password.");
			return;
		} else if (!p.active || !p.password.equals(r.p("password"))) {
			// Not activated yet, or a password reset is pending: a new password with the code sent.
			sendCode(p);
			r.reply("6", Req.obj("passengerMail", p.email, "passengerPassword", r.p("password"), "showActivationPopUp", true,
					"activationScreenMessage", "Enter the code we have sent to " + p.email + " and choose a password."));
			return;
		}
		// An app older than the oldest release served must update (-6: the app offers only Update);
		// one older than the newest is asked to (-5: the app offers Cancel too).
		String app = r.p("appVersion");
		if (older(app, newestAppVersion)) {
			boolean must = older(app, oldestAppVersion);
			r.reply(must ? "-6" : "-5", Req.obj("title", must ? "Update required" : "Update available",
					"message", "Version " + newestAppVersion + " of the app is out. Please update to go on."));
			return;
		}
		p.code = null;
		p.regId = r.p("regId");
		loggedIn(r, p, "Login Success.");
	}

	/** Keeps a new passenger, inactive until the code sent is entered; overRide/keep settle a re-sign-up. */
	static void signUp(Req r) throws IOException {
		Passenger p = Store.byEmail(r.p("email"));
		if (p != null && p.active) {
			r.message("-2", "An account already exists for " + p.email + ". Please sign in.");
			return;
		}
		if (p == null && (r.p("firstName").isEmpty() || r.p("email").isEmpty()) || r.p("password").isEmpty()) {
			r.message("-2", "Please provide all of the required information.");
			return;
		}
		if (!referralOk(r)) return;
		boolean keep = "true".equals(r.p("keep"));
		if (p != null && !keep && !"true".equals(r.p("overRide")) && !(p.firstName.equalsIgnoreCase(r.p("firstName"))
				&& p.lastName.equalsIgnoreCase(r.p("lastName")) && digits(p.mobile).equals(digits(r.p("mobile"))))) {
			r.reply("3", Req.obj("showKeepOverridePopup", true, "firstName", p.firstName, "lastName", p.lastName,
					"mobile", mobile(p), "message", "This email was signed up before with other details."));
			return;
		}
		if (p == null) p = Store.newPassenger(r.p("email"));
		if (!keep) details(p, r);
		p.password = r.p("password");
		p.regId = r.p("regId");
		sendCode(p);
		// The code goes by mail only, so that it proves the address.
		r.reply("6", Req.obj("passengerMail", p.email, "passengerPassword", p.password, "showActivationPopUp", true, "activationScreenMessage",
				"We have sent an activation code to " + p.email + ". Enter it to activate your account."));
	}

	/** Checks the code sent; with conformPassword (sign-in mode) it also sets the new password. */
	static void activate(Req r) throws IOException {
		Passenger p = Store.byEmail(r.p("email"));
		if (p == null || p.code == null) {
			r.message("3", p == null ? "No account found for " + r.p("email") + "." : "Your account is active. Please sign in.");
		} else if (p.wrongCodes >= 5) {
			r.message("4", "Too many wrong codes. Please contact support.");
		} else if (!p.code.equals(r.p("activationCode").trim())) {
			p.wrongCodes++;
			r.message("2", "The activation code is not valid.");
		} else if (!r.p("conformPassword").isEmpty() && !r.p("conformPassword").equals(r.p("password"))) {
			r.message("3", "Passwords do not match.");
		} else {
			boolean newPassword = !r.p("conformPassword").isEmpty();
			if (newPassword) p.password = r.p("password");
			p.code = null;
			p.active = true;
			loggedIn(r, p, newPassword ? "Your password has been set." : "Your account is activated.");
		}
	}

	static void resendCode(Req r) throws IOException {
		Passenger p = Store.byEmail(r.p("email"));
		if (p == null || p.code == null) {
			r.message("3", p == null ? "No account found for " + r.p("email") + "." : "Your account is active. Please sign in.");
			return;
		}
		sendCode(p);
		r.reply("1", Req.obj("message", "The code has been sent again to " + p.email + ".", "resendActivation", true));
	}

	/** Sends a reset code; the next sign-in then asks for it and a new password. */
	static void forgetPassword(Req r) throws IOException {
		Passenger p = Store.byEmail(r.p("email"));
		if (p == null) {
			r.message("2", "We could not find an account for " + r.p("email") + ".");
			return;
		}
		sendCode(p);
		r.message("1", "We have sent a code to " + p.email + ". Sign in with your email to set a new password with it.");
	}

	/** Passes the request of a passenger who can't activate on to support. */
	static void activationSupport(Req r) throws IOException {
		Passenger p = Store.byEmail(r.p("passengerEmail"));
		if (p == null) {
			r.message("2", "No account found for " + r.p("passengerEmail") + ".");
		} else if (r.p("subject").isEmpty() || r.p("message").trim().isEmpty()) {
			r.message("2", "Please provide all of the required information.");
		} else {
			Store.send(SUPPORT_MAIL, "From " + p.email + " [" + r.p("subject") + "]: " + r.p("message"));
			r.message("1", "Thank you. Our support team will contact you at " + p.email + ".");
		}
	}

	static void changePassword(Req r) throws Exception {
		Passenger p = r.passenger();
		if (!p.password.equals(r.p("oldPassword"))) {
			r.message("2", "Invalid current password.");
		} else if (r.p("newPassword").isEmpty()) {
			r.message("2", "Please enter new password.");
		} else {
			p.password = r.p("newPassword");
			r.message("1", "Your password has been changed successfully.");
		}
	}

	static void updatePassenger(Req r) throws Exception {
		Passenger p = r.passenger();
		if (r.p("firstName").isEmpty() || r.p("lastName").isEmpty() || r.p("mobile").isEmpty()) {
			r.message("2", "Please provide all of the required information.");
			return;
		}
		details(p, r);
		if (r.params.containsKey("address")) p.address = r.p("address");
		r.reply("1", Req.obj("message", "Your profile has been updated.", "passengerDetails", Req.obj("passengerId", p.id,
				"firstName", p.firstName, "lastName", p.lastName, "email", p.email, "mobile", mobile(p), "address", p.address)));
	}

	static void signOut(Req r) throws Exception {
		r.passenger().regId = "";
		r.signIn(null);
		r.message("1", "You have been signed out.");
	}

	static void updateRegId(Req r) throws Exception {
		r.passenger().regId = r.p("regId");
		r.message("1", "Push registration updated.");
	}

	/** Vehicles and slides when asked for (vehicleSync/contentSync) or when the client's version is another. */
	static void syncData(Req r) throws Exception {
		r.passenger();
		List<JSONObject> vehicles = new ArrayList<>(), content = new ArrayList<>();
		if ("true".equals(r.p("vehicleSync")) || !VEHICLE_VERSION.equals(r.p("vehicleVersion"))) {
			for (String[] v : Store.VEHICLES) {
				vehicles.add(Req.obj("type", v[0], "name", v[1], "capacity", v[2], "mode", v[3], "message", v[4],
						"tabImage", "vehicle_pin", "selectedImage", "vehicle_pin", "activeImage", "vehicle_pin",
						"normalImage", "vehicle_pin", "maskImage", "vehicle_pin"));
			}
		}
		if ("true".equals(r.p("contentSync")) || !CONTENT_VERSION.equals(r.p("contentVersion"))) {
			for (Object[] screen : SLIDES) {
				List<JSONObject> slides = new ArrayList<>();
				for (String[] s : (String[][]) screen[1]) {
					slides.add(Req.obj("sequence", String.valueOf(slides.size() + 1), "imageUrl", s[0], "content", s[1], "subContent", s[2]));
				}
				content.add(Req.obj("screenName", screen[0], "slides", new JSONArray(slides)));
			}
		}
		r.reply("1", Req.obj("vehicle", vehicles.isEmpty() ? null : new JSONArray(vehicles), "vehicleVersion", VEHICLE_VERSION,
				"showClove", true, "showLove", false, "content", content.isEmpty() ? null : new JSONArray(content),
				"contentVersion", CONTENT_VERSION));
	}

	/** As CommonServerUtils reads it: 1 insta rides and advance booking at cLatLng; 2 advance booking only (outside the insta area). */
	static void supportedRideType(Req r) throws Exception {
		r.passenger();
		double[] at = GoogleApi.latLng(r.p("cLatLng"));
		boolean insta = at != null && Store.km(at[0], at[1], Store.INSTA_LAT, Store.INSTA_LNG) <= Store.INSTA_RADIUS_KM;
		r.message(insta ? "1" : "2", insta ? "Insta rides and advance booking are available here."
				: "Only advance booking is available at your location.");
	}

	/** Signs the passenger in on this session and answers the login reply CommonServerUtils reads. */
	static void loggedIn(Req r, Passenger p, String message) throws IOException {
		r.signIn(p);
		boolean offerTip = p.defaultTip == null && !p.tipOffered;
		p.tipOffered = true;
		r.reply("1", Req.obj("message", message, "passengerId", p.id, "customerId", p.customerId, "firstName", p.firstName,
				"lastName", p.lastName, "email", p.email, "mobile", mobile(p), "address", p.address, "imageUrl", p.imageUrl,
				"environment", "sandbox", "defaultCardType", p.defaultCardType, "referralCode", p.referralCode,
				"vehicleSync", !VEHICLE_VERSION.equals(r.p("vehicleVersion")), "contentSync", !CONTENT_VERSION.equals(r.p("contentVersion")),
				"preferenceExist", String.valueOf(p.preference != null), "preference", p.preference,
				"driverTip", offerTip ? Req.obj("title", "Driver Tip", "message", "Choose the tip added to your rides by default.",
						"tips", new JSONArray(Arrays.asList(Store.TIP_OPTIONS))) : null));
	}

	/** Compares dotted versions number by number; an empty one counts as current. */
	private static boolean older(String version, String than) {
		if (version.isEmpty()) return false;
		String[] a = version.split("\\."), b = than.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) return x < y;
		}
		return false;
	}

	private static void details(Passenger p, Req r) {
		p.firstName = r.p("firstName");
		p.lastName = r.p("lastName");
		p.mobile = r.p("mobile");
		if (!r.p("referralCode").isEmpty()) p.referredBy = r.p("referralCode");
		if (p.referralCode == null) p.referralCode = (p.firstName.replaceAll("[^A-Za-z]", "") + "RIDE").substring(0, 4).toUpperCase() + p.id;
	}

	/** A referral code sent must be another active passenger's; else the reply is 4. */
	private static boolean referralOk(Req r) throws IOException {
		String code = r.p("referralCode");
		if (code.isEmpty() || Store.passengers.values().stream().anyMatch(x -> x.active && code.equalsIgnoreCase(x.referralCode))) {
			return true;
		}
		r.message("4", "The referral code " + code + " is not valid.");
		return false;
	}

	/** Sends the pending code, a new one when none is pending or it is locked by wrong tries. */
	private static void sendCode(Passenger p) {
		if (p.code == null || p.wrongCodes >= 5) {
			p.code = Store.newCode();
			p.wrongCodes = 0;
		}
		Store.send(p.email, "Your bradarix code is " + p.code);
	}

	/** The mobile as the app's fields take it (EditProfileActivity wants 12 characters): 415-555-0100. */
	private static String mobile(Passenger p) {
		String d = digits(p.mobile);
		return d.length() == 10 ? d.substring(0, 3) + "-" + d.substring(3, 6) + "-" + d.substring(6) : p.mobile;
	}

	private static String digits(String s) {
		return s.replaceAll("[^0-9]", "");
	}
}

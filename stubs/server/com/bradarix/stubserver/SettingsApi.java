// Stand-in for the app's ride backend: settings (vehicle preference, payment cards, InstaALERT contacts, driver tip,
// privacy policy), and for BaseCommerce's card key service (cipherpay .../pcms/?f=generateCipherPayKey), which the
// app reaches on this server through the "serverUrl" setting. No payment gateway is reached: a BaseCommerce card is
// decrypted and checked, then refused as unpaid unless a test has turned on setTestGateway, which keeps it; a
// Braintree card is added only for a sandbox nonce ("fake-valid-<type>-nonce"), which the Braintree stand-in hands
// out only when a test sets it.
package com.bradarix.stubserver;

import com.bradarix.stubserver.Store.Passenger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public class SettingsApi {

	/** A card on file; a passenger's first card is the default one. */
	public static class Card {
		public final String token = "tok" + sIds.incrementAndGet(), type, last4;

		Card(String type, String last4) {
			this.type = type;
			this.last4 = last4;
		}
	}

	/** An InstaALERT contact: pending until it opens the link sent to it, then accepted. */
	public static class Receiver {
		public final String id = String.valueOf(sIds.incrementAndGet()), code = UUID.randomUUID().toString();
		public String name, mobile, email;
		public boolean accepted;
	}

	static final int MAX_RECEIVERS = 3;
	/** Cards and InstaALERT contacts by passenger id. */
	public static final Map<String, List<Card>> cards = new ConcurrentHashMap<>();
	public static final Map<String, List<Receiver>> receivers = new ConcurrentHashMap<>();
	/** BaseCommerce key uuid -> the private key of the public key handed out with it. */
	private static final Map<String, PrivateKey> sKeys = new ConcurrentHashMap<>();
	private static final AtomicInteger sIds = new AtomicInteger(100);
	/** Whether a valid BaseCommerce card is kept (setTestGateway) rather than refused. */
	private static volatile boolean sTestGateway;
	/** Braintree's sandbox nonces, fake-valid-<name>-nonce: card type and last digits. */
	private static final Map<String, String[]> NONCES = Map.of("visa", new String[]{"Visa", "1881"},
			"mastercard", new String[]{"MasterCard", "4444"}, "amex", new String[]{"American Express", "0005"},
			"discover", new String[]{"Discover", "1117"}, "jcb", new String[]{"JCB", "0000"});
	private static final String PRIVACY = "<html><body><h3>Privacy Policy</h3><p>We keep your name, email, mobile number and"
			+ " the places of your rides to book and bill them. Your location is shared with your driver during a ride and,"
			+ " with InstaALERT, with the contacts you choose. Card numbers go to the payment provider and are not kept by us.</p>"
			+ "<p>You can ask for a copy of this policy by email at any time.</p></body></html>";

	static void register(Map<String, RideServer.Handler> routes) {
		routes.put("setPreference.do", SettingsApi::setPreference);
		routes.put("cardDetails.do", SettingsApi::cardDetails);
		routes.put("bcCardDetails.do", SettingsApi::cardDetails);
		routes.put("getClientToken.do", r -> {
			r.passenger();
			r.reply("1", Req.obj("clientToken", "sandbox_" + UUID.randomUUID()));
		});
		routes.put("addCard.do", SettingsApi::addCard);
		routes.put("pcms/", SettingsApi::cipherPayKey);
		routes.put("addCardBaseCommerce.do", SettingsApi::addCardBaseCommerce);
		routes.put("getSafetyAlertReceiver.do", r -> receiverList(r, r.passenger(), null));
		routes.put("handleSafetyAlertReceiver.do", SettingsApi::handleReceiver);
		routes.put("resendSafetyAlertRequest.do", SettingsApi::resendLink);
		routes.put("safetyAlertAccept.do", SettingsApi::acceptLink);
		routes.put("getDefaultDriverTip.do", SettingsApi::getTip);
		routes.put("addDefaultDriverTip.do", SettingsApi::addTip);
		routes.put("getPrivacyPolicyUrl.do", r -> {
			r.passenger();
			r.reply("1", Req.obj("url", r.base() + "privacy.html"));
		});
		routes.put("privacy.html", r -> r.send(200, "text/html; charset=UTF-8", PRIVACY));
		routes.put("sentPassengerLegal.do", r -> {
			Passenger p = r.passenger();
			Store.send(p.email, "The bradarix privacy policy: " + r.base() + "privacy.html");
			r.message("1", "We have sent the privacy policy to " + p.email + ".");
		});
	}

	/** Any of vehicleType (a vehicle offered for all bookings), safetyAlert (true needs a contact), check (YES/NO). */
	static void setPreference(Req r) throws Exception {
		Passenger p = r.passenger();
		String type = r.p("vehicleType");
		String[] vehicle = Arrays.stream(Store.VEHICLES).filter(v -> v[0].equals(type) && "0".equals(v[3])).findFirst().orElse(null);
		if (r.params.containsKey("vehicleType") && vehicle == null) {
			r.message("2", "Please choose one of the vehicles listed.");
			return;
		}
		if ("true".equals(r.p("safetyAlert")) && receivers(p).isEmpty()) {
			r.message("2", "Add a contact before you turn on InstaALERT.");
			return;
		}
		JSONObject pref = p.preference != null ? p.preference : Req.obj("preferedVehicleType", "", "autoShare", false, "safetyAlert", false);
		if (vehicle != null) pref.put("preferedVehicleType", type);
		if (r.params.containsKey("safetyAlert")) pref.put("safetyAlert", "true".equals(r.p("safetyAlert")));
		if (r.params.containsKey("check")) pref.put("checkAsterrideDrivers", "YES".equals(r.p("check")));
		p.preference = pref;
		r.reply("1", Req.obj("message", vehicle != null ? "Your preferred vehicle is now " + vehicle[1] + "." : "Your preference has been saved.",
				"preference", pref));
	}

	/** type get, default (token) or delete (token; asked to confirm with 4 until deleteCard is true). */
	static void cardDetails(Req r) throws Exception {
		Passenger p = r.passenger();
		List<Card> list = cards(p);
		Card card = list.stream().filter(c -> c.token.equals(r.p("token"))).findFirst().orElse(null);
		if (!"get".equals(r.p("type")) && card == null) {
			r.message("2", "This card is no longer on file.");
			return;
		}
		if ("default".equals(r.p("type"))) {
			list.remove(card);
			list.add(0, card);
		} else if ("delete".equals(r.p("type")) && !"true".equals(r.p("deleteCard"))) {
			r.message("4", "Remove the " + card.type + " card ending in " + card.last4 + "?"
					+ (list.size() > 1 && list.get(0) == card ? " The card ending in " + list.get(1).last4 + " will be your default card." : ""));
			return;
		} else if ("delete".equals(r.p("type"))) {
			list.remove(card);
		}
		List<JSONObject> out = new ArrayList<>();
		for (Card c : list) out.add(json(p, c));
		p.defaultCardType = list.isEmpty() ? "" : list.get(0).type;
		r.reply("1", Req.obj("cards", new JSONArray(out), "defaultCardType", p.defaultCardType));
	}

	/** Braintree: the nonce of a card tokenized by the app. */
	static void addCard(Req r) throws Exception {
		Passenger p = r.passenger();
		Matcher m = Pattern.compile("fake-valid-(\\w+)-nonce").matcher(r.p("paymentNonce"));
		String[] card = m.matches() ? NONCES.get(m.group(1)) : null;
		if (card == null) {
			r.message("2", "Unknown or expired payment method nonce.");
		} else if (cards(p).stream().anyMatch(c -> c.type.equals(card[0]) && c.last4.equals(card[1]))) {
			r.message("2", "The " + card[0] + " card ending in " + card[1] + " is already on file.");
		} else {
			JSONObject added = json(p, addCard(p, card[0], card[1]));
			p.defaultCardType = cards(p).get(0).type;
			r.reply("1", Req.obj("message", "Your card has been added.", "cards", new JSONArray(List.of(added))));
		}
	}

	public static Card addCard(Passenger p, String type, String last4) {
		Card c = new Card(type, last4);
		cards(p).add(c);
		return c;
	}

	/** BaseCommerce's key service: an RSA public key (X.509, Base64) and the uuid to send with what it encrypts. */
	static void cipherPayKey(Req r) throws Exception {
		if (!"generateCipherPayKey".equals(r.p("f"))) {
			r.send(404, "text/plain", "Unknown function " + r.p("f"));
			return;
		}
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		String uuid = UUID.randomUUID().toString();
		sKeys.put(uuid, keys.getPrivate());
		r.json(Req.obj("cipher_pay_key", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()), "cipher_pay_uuid", uuid));
	}

	/**
	 * Only a test calls this (as BraintreeFragment.setTestNonce), and turns it off again when done:
	 * while on, a valid BaseCommerce card is kept as if the gateway had vaulted it.
	 */
	public static void setTestGateway(boolean on) {
		sTestGateway = on;
	}

	/** BaseCommerce: the card number and CVV encrypted with the key of uuid, month, year (YY), zipcode, holder, cardType. */
	static void addCardBaseCommerce(Req r) throws Exception {
		Passenger p = r.passenger();
		String number, cvv;
		try {
			number = decrypt(r.p("uuid"), r.p("encryptCardNumber"));
			cvv = decrypt(r.p("uuid"), r.p("encryptCvv"));
		} catch (Exception e) {
			r.message("2", "Your card details could not be read. Please try again.");
			return;
		}
		int month = Integer.parseInt("0" + r.p("month").replaceAll("\\D", "")), year = 2000 + Integer.parseInt("0" + r.p("year").replaceAll("\\D", ""));
		if (!luhn(number)) {
			r.message("2", "The card number ending in " + number.substring(Math.max(0, number.length() - 4)) + " is not valid.");
		} else if (month < 1 || month > 12 || YearMonth.of(year, month).isBefore(YearMonth.now())) {
			r.message("2", "This card has expired.");
		} else if (!cvv.matches("\\d{3,4}") || r.p("cardHolderName").isBlank() || r.p("zipcode").isBlank()) {
			r.message("2", "Please check the security code, card holder name and zip code.");
		} else if (!sTestGateway) {
			// no payment gateway here: the card is not vaulted
			r.message("2", "Card payments are not available.");
		} else {
			JSONObject added = json(p, addCard(p, r.p("cardType"), number.substring(number.length() - 4)));
			p.defaultCardType = cards(p).get(0).type;
			r.reply("1", Req.obj("message", "Your card has been added.", "cards", new JSONArray(List.of(added))));
		}
	}

	/** method add (name, mobile, email) or delete (id); answers the contacts. */
	static void handleReceiver(Req r) throws Exception {
		Passenger p = r.passenger();
		List<Receiver> list = receivers(p);
		if ("delete".equals(r.p("method"))) {
			if (!list.removeIf(x -> x.id.equals(r.p("id")))) {
				r.message("2", "This contact is no longer in your InstaALERT setup.");
				return;
			}
			if (list.isEmpty() && p.preference != null) p.preference.put("safetyAlert", false);
			receiverList(r, p, "The contact has been removed.");
			return;
		}
		String name = r.p("name").trim(), email = r.p("email").trim(), mobile = digits(r.p("mobile"));
		String error = name.isEmpty() || mobile.length() < 10 || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
				? "Please enter the contact's name, a 10 digit mobile number and a valid email."
				: email.equalsIgnoreCase(p.email) || mobile.equals(digits(p.mobile)) ? "You cannot add yourself as an InstaALERT contact."
				: list.size() >= MAX_RECEIVERS ? "You can add up to " + MAX_RECEIVERS + " InstaALERT contacts."
				: list.stream().anyMatch(x -> x.email.equalsIgnoreCase(email) || digits(x.mobile).equals(mobile))
				? "That email or mobile number is already one of your InstaALERT contacts." : null;
		if (error != null) {
			r.message("2", error);
			return;
		}
		Receiver x = new Receiver();
		x.name = name;
		x.mobile = r.p("mobile").trim();
		x.email = email;
		list.add(x);
		invite(r, p, x);
		receiverList(r, p, x.name + " has been sent a link to accept.");
	}

	static void resendLink(Req r) throws Exception {
		Passenger p = r.passenger();
		Receiver x = receivers(p).stream().filter(c -> c.id.equals(r.p("id"))).findFirst().orElse(null);
		if (x == null || x.accepted) {
			r.message("2", x == null ? "This contact is no longer in your InstaALERT setup." : x.name + " has already accepted.");
			return;
		}
		invite(r, p, x);
		r.message("1", "We have sent the InstaALERT link to " + x.email + " again.");
	}

	/** The link a contact opens from the mail. */
	static void acceptLink(Req r) throws Exception {
		Receiver x = receivers.values().stream().flatMap(List::stream).filter(c -> c.code.equals(r.p("code"))).findFirst().orElse(null);
		if (x != null) x.accepted = true;
		r.send(x == null ? 404 : 200, "text/html; charset=UTF-8", x == null ? "<html><body>This link is no longer valid.</body></html>"
				: "<html><body>Thank you, " + x.name + ". You will get InstaALERT ride notices.</body></html>");
	}

	static void getTip(Req r) throws Exception {
		Passenger p = r.passenger();
		List<String> tips = new ArrayList<>();
		if (p.defaultTip != null) tips.add(p.defaultTip + "%");
		for (String t : Store.TIP_OPTIONS) {
			if (!tips.contains(t)) tips.add(t);
		}
		r.reply("1", Req.obj("driverTip", Req.obj("title", "Driver Tip", "isDefault", p.defaultTip != null, "tips", new JSONArray(tips),
				"message", p.defaultTip == null ? "Choose the tip added to your rides by default." : "Your default tip is " + p.defaultTip + "%.")));
	}

	/** defaultTip: a percentage from 0 to 100. */
	static void addTip(Req r) throws Exception {
		Passenger p = r.passenger();
		BigDecimal tip;
		try {
			tip = new BigDecimal(r.p("defaultTip").trim());
		} catch (NumberFormatException e) {
			tip = BigDecimal.valueOf(-1);
		}
		if (tip.signum() < 0 || tip.compareTo(BigDecimal.valueOf(100)) > 0) {
			r.message("-2", "Please enter a tip from 0 to 100%.");
			return;
		}
		p.defaultTip = tip.stripTrailingZeros().toPlainString();
		r.message("1", "Your default tip is now " + p.defaultTip + "%.");
	}

	static List<Card> cards(Passenger p) {
		return cards.computeIfAbsent(p.id, k -> new CopyOnWriteArrayList<>());
	}

	static List<Receiver> receivers(Passenger p) {
		return receivers.computeIfAbsent(p.id, k -> new CopyOnWriteArrayList<>());
	}

	/** A card as the app reads it. */
	private static JSONObject json(Passenger p, Card c) {
		return Req.obj("number", "XXXX XXXX XXXX " + c.last4, "token", c.token, "cardType", c.type, "customerId", p.customerId,
				"isDefault", cards(p).indexOf(c) == 0, "lastNumbers", c.last4);
	}

	private static void receiverList(Req r, Passenger p, String message) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (Receiver x : receivers(p)) {
			out.add(Req.obj("id", x.id, "name", x.name, "mobile", x.mobile, "email", x.email, "statusId", x.accepted ? 2 : 1,
					"statusName", x.accepted ? "Accepted" : "Pending", "showReason", false, "reason", "", "showResendLink", !x.accepted));
		}
		r.reply("1", Req.obj("message", message, "safetyReceivers", new JSONArray(out)));
	}

	private static void invite(Req r, Passenger p, Receiver x) {
		Store.send(x.email, p.firstName + " " + p.lastName + " would like you to follow their rides with InstaALERT. Accept: "
				+ r.base() + "safetyAlertAccept.do?code=" + x.code);
	}

	private static String decrypt(String uuid, String base64) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, sKeys.get(uuid));
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), "UTF-8");
	}

	private static boolean luhn(String number) {
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int d = number.charAt(number.length() - 1 - i) - '0';
			sum += i % 2 == 0 ? d : d * 2 > 9 ? d * 2 - 9 : d * 2;
		}
		return number.matches("\\d{12,19}") && sum % 10 == 0;
	}

	private static String digits(String s) {
		return s.replaceAll("\\D", "");
	}
}

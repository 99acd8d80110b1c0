// Stand-in for the app's ride backend (and Google's web APIs): one request to the stand-in server,
// with its form/query parameters, its session cookie and the reply helpers.
package com.bradarix.stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

public class Req {

	/** Thrown by passenger() when the session holds no signed-in passenger; answered with -1. */
	public static class NotSignedIn extends Exception {
	}

	/** ALTConstants.magicNumber, the first int of every framed reply. */
	static final int MAGIC = 1258727836;
	static final String COOKIE = "JSESSIONID";

	public final String path;
	public final Map<String, String> params = new HashMap<>();
	private final HttpExchange mExchange;
	private String mSession;

	Req(HttpExchange exchange) throws IOException {
		mExchange = exchange;
		String p = exchange.getRequestURI().getPath();
		path = p.startsWith(RideServer.BASE) ? p.substring(RideServer.BASE.length()) : p.substring(1);
		parse(exchange.getRequestURI().getRawQuery());
		parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		for (String c : cookies == null ? new String[0] : cookies.split(";\\s*")) {
			if (c.startsWith(COOKIE + "=") && Store.sessions.containsKey(c.substring(COOKIE.length() + 1))) {
				mSession = c.substring(COOKIE.length() + 1);
			}
		}
	}

	private void parse(String form) {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** A parameter, "" when absent. */
	public String p(String name) {
		return params.getOrDefault(name, "");
	}

	/** This server's base address as the client reached it, e.g. http://127.0.0.1:8099/asterride/. */
	public String base() {
		return "http://" + mExchange.getRequestHeaders().getFirst("Host") + RideServer.BASE;
	}

	/** The passenger signed in on this session; a passengerId sent must be that passenger's. */
	public Store.Passenger passenger() throws NotSignedIn {
		Store.Passenger passenger = mSession == null ? null : Store.passengers.get(Store.sessions.get(mSession));
		if (passenger == null || !(p("passengerId").isEmpty() || passenger.id.equals(p("passengerId")))) {
			throw new NotSignedIn();
		}
		return passenger;
	}

	/** Binds the session to the passenger (null signs it out). */
	public void signIn(Store.Passenger passenger) {
		session();
		Store.sessions.put(mSession, passenger == null ? "" : passenger.id);
	}

	private void session() {
		if (mSession == null) {
			mSession = UUID.randomUUID().toString();
			Store.sessions.put(mSession, "");
			mExchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + mSession + "; Path=/");
		}
	}

	/** Builds a JSON object from key, value pairs; null values are left out. */
	public static JSONObject obj(Object... keyValues) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < keyValues.length; i += 2) {
				o.putOpt((String) keyValues[i], keyValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	/** The app's reply: {"status": status, "data": data}, framed as ALTDataRequestTask reads it. */
	public void reply(String status, JSONObject data) throws IOException {
		session();
		byte[] json = obj("status", status, "data", data).toString().getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String encoding = mExchange.getRequestHeaders().getFirst("Accept-Encoding");
		boolean gzip = encoding != null && encoding.contains("gzip");
		try (DataOutputStream out = new DataOutputStream(gzip ? new GZIPOutputStream(body) : body)) {
			out.writeInt(MAGIC);
			out.writeInt(json.length);
			out.write(json);
		}
		if (gzip) mExchange.getResponseHeaders().add("Content-Encoding", "gzip");
		send(200, "application/octet-stream", body.toByteArray());
	}

	/** A reply whose data holds only a message. */
	public void message(String status, String message) throws IOException {
		reply(status, obj("message", message));
	}

	/** Plain JSON, as Google's web APIs answer. */
	public void json(JSONObject o) throws IOException {
		send(200, "application/json; charset=UTF-8", o.toString());
	}

	public void send(int code, String contentType, String body) throws IOException {
		send(code, contentType, body.getBytes(StandardCharsets.UTF_8));
	}

	void send(int code, String contentType, byte[] body) throws IOException {
		mExchange.getResponseHeaders().set("Content-Type", contentType);
		mExchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = mExchange.getResponseBody()) {
			out.write(body);
		}
	}
}

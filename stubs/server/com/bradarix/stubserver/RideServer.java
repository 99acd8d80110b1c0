// Stand-in for the app's ride backend (AsterRideConstant.URL, the *.do paths) and for Google's web
// APIs (ALTConstants' maps.googleapis.com URLs), which the app reaches through the "serverUrl"
// setting in assets/constant_property.json. Plain JDK HTTP server on 127.0.0.1, state in memory.
package com.bradarix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * The server: one context on "/", a registry of path -> handler filled by the area classes, and
 * the start/stop used by main() and by tests in the same JVM. A path is keyed without its leading
 * "/asterride/" (e.g. "signIn.do") or, for other paths, without its leading "/" (e.g.
 * "maps/api/geocode/json").
 */
public class RideServer {

	public interface Handler {
		void handle(Req r) throws Exception;
	}

	public static final int PORT = 8099;
	public static final String BASE = "/asterride/";
	static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();

	/** Each area registers its endpoints; a new area appends its register method here. */
	static final List<Consumer<Map<String, Handler>>> AREAS = List.of(
			AccountApi::register,
			GoogleApi::register,
			BookingApi::register,
			AdvanceApi::register,
			TrackApi::register,
			HistoryApi::register,
			SettingsApi::register,
			PromoApi::register,
			PushApi::register);

	private static HttpServer mServer;

	public static void main(String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		System.out.println("RideServer listening on http://127.0.0.1:" + port + BASE);
	}

	/** Starts the server once (a second call keeps the running one) and gives its port. */
	public static synchronized int start(int port) throws IOException {
		if (mServer == null) {
			AREAS.forEach(area -> area.accept(ROUTES));
			mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			mServer.createContext("/", RideServer::serve);
			mServer.setExecutor(Executors.newCachedThreadPool());
			mServer.start();
		}
		return mServer.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mServer = null;
		}
	}

	private static void serve(HttpExchange exchange) throws IOException {
		try {
			Req r = new Req(exchange);
			Handler handler = ROUTES.get(r.path);
			if (handler == null) {
				r.send(404, "text/plain", "No endpoint " + r.path);
				return;
			}
			try {
				handler.handle(r);
			} catch (Req.NotSignedIn e) {
				// The app shows this message in its logout dialog.
				r.message("-1", "Some internal problem please logout and login again");
			}
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}
}

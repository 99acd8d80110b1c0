// Stand-in for the app's ride backend: booking history, ride details and taxi bills.
package com.bradarix.stubserver;

import java.util.Map;

class HistoryApi {

	static void register(Map<String, RideServer.Handler> routes) {
	}
}

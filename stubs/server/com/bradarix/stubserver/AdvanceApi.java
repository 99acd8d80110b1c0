// Stand-in for the app's ride backend: advance booking (airlines, promo-coded fares, booking notices).
package com.bradarix.stubserver;

import java.util.Map;

class AdvanceApi {

	static void register(Map<String, RideServer.Handler> routes) {
	}
}

// Stand-in for the app's ride backend: instant-ride booking (vehicles, frequent places, airports, fares, bookings and their status).
package com.bradarix.stubserver;

import java.util.Map;

class BookingApi {

	static void register(Map<String, RideServer.Handler> routes) {
	}
}

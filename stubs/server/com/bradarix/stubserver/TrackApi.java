// Stand-in for the app's ride backend: tracking rides (started rides, the driver, cancelling, editing a ride, friends' rides).
package com.bradarix.stubserver;

import java.util.Map;

class TrackApi {

	static void register(Map<String, RideServer.Handler> routes) {
	}
}

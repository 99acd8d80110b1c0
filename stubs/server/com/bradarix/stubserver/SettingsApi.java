// Stand-in for the app's ride backend: settings (vehicle preference, payment cards, InstaALERT contacts, driver tip, privacy policy).
package com.bradarix.stubserver;

import java.util.Map;

class SettingsApi {

	static void register(Map<String, RideServer.Handler> routes) {
	}
}

// Stand-in for the app's ride backend: promo codes, referrals and earnings, rate card, preferred drivers and support.
package com.bradarix.stubserver;

import java.util.Map;

class PromoApi {

	static void register(Map<String, RideServer.Handler> routes) {
	}
}

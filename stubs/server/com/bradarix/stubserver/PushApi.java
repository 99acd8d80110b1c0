// Stand-in for the app's ride backend: push acknowledgements and the push dialogs' endpoints.
package com.bradarix.stubserver;

import java.util.Map;

class PushApi {

	static void register(Map<String, RideServer.Handler> routes) {
	}
}

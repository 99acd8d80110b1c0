// Stand-in for the Facebook SDK (com.facebook.FacebookSdk).
package com.facebook;

public final class FacebookSdk {
	/**
	 * Empty body, so nothing is cleared.
	 */
	public static void clearLoggingBehaviors() {
	}
}

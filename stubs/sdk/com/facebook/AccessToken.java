// Stand-in for the Facebook SDK (com.facebook.AccessToken): the token of the signed-in user, if any.
package com.facebook;

public final class AccessToken {
	private static AccessToken sCurrent;
	private final String mToken;

	public AccessToken(String token) {
		mToken = token;
	}

	public static AccessToken getCurrentAccessToken() {
		return sCurrent;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		// Kept only in memory, while the real SDK also caches the current token in storage.
		sCurrent = token;
	}

	public String getToken() {
		return mToken;
	}
}

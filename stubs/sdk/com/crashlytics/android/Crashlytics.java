// Stand-in for Crashlytics crash reporting (com.crashlytics.android.Crashlytics): reports nothing.
package com.crashlytics.android;

public class Crashlytics {
	public static void logException(Throwable throwable) {
	}
}

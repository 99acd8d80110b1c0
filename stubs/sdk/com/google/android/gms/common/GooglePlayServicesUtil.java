// Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesUtil): the services are
// always present.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}

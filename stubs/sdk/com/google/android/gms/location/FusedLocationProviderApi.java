// Stand-in for Google Play services location (com.google.android.gms.location.FusedLocationProviderApi): hands
// on to Android's own LocationManager, so the device location can be set through it (e.g. ShadowLocationManager).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {

	/** The newest last known location of the enabled providers, or null if none has one. */
	public Location getLastLocation(GoogleApiClient client) {
		// This works whether or not the client is connected, while Play services throws
		// IllegalStateException when it is not connected yet.
		LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (last == null || location.getTime() > last.getTime()))
				last = location;
		}
		return last;
	}
}

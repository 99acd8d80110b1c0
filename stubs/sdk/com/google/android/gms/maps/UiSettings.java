// Stand-in for Google Play services maps (com.google.android.gms.maps.UiSettings): keeps the switches the app sets.
package com.google.android.gms.maps;

public final class UiSettings {
	/**
	 * Zoom controls start off here, while Play services starts them on.
	 */
	boolean mZoomControls, mZoomGestures = true, mCompass = true, mMyLocationButton = true, mAllGestures = true;

	public void setZoomControlsEnabled(boolean enabled) { mZoomControls = enabled; }
	public void setZoomGesturesEnabled(boolean enabled) { mZoomGestures = enabled; }
	public void setCompassEnabled(boolean enabled) { mCompass = enabled; }
	public void setMyLocationButtonEnabled(boolean enabled) { mMyLocationButton = enabled; }
	public void setAllGesturesEnabled(boolean enabled) { mAllGestures = mZoomGestures = enabled; }
}

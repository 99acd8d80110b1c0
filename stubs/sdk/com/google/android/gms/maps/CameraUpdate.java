// Stand-in for Google Play services maps (com.google.android.gms.maps.CameraUpdate): a move of the camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	private final LatLng mTarget;
	private final Float mZoom;

	CameraUpdate(LatLng target, Float zoom) {
		mTarget = target;
		mZoom = zoom;
	}

	/** The camera after this move from the given one; a move without zoom keeps the zoom. */
	CameraPosition applyTo(CameraPosition from) {
		return new CameraPosition(mTarget != null ? mTarget : from.target, mZoom != null ? mZoom : from.zoom);
	}
}

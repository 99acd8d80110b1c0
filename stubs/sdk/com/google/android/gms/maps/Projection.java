// Stand-in for Google Play services maps (com.google.android.gms.maps.Projection): a linear mapping between
// degrees and screen pixels around the camera target, which sits at the centre of the map view.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
	private final CameraPosition mCamera;
	private final int mCenterX, mCenterY;
	private final double mPixelsPerDegree;

	Projection(CameraPosition camera, int width, int height) {
		mCamera = camera;
		mCenterX = width / 2;
		mCenterY = height / 2;
		// 256 pixels span the 360 degrees of the world at zoom 0, twice as many at each zoom level.
		mPixelsPerDegree = 256 * Math.pow(2, camera.zoom) / 360d;
	}

	/**
	 * Latitude is scaled like longitude here, where the Mercator projection of Google Maps
	 * stretches it away from the equator.
	 */
	public Point toScreenLocation(LatLng location) {
		return new Point(mCenterX + (int) Math.round((location.longitude - mCamera.target.longitude) * mPixelsPerDegree),
				mCenterY - (int) Math.round((location.latitude - mCamera.target.latitude) * mPixelsPerDegree));
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(mCamera.target.latitude - (point.y - mCenterY) / mPixelsPerDegree,
				mCamera.target.longitude + (point.x - mCenterX) / mPixelsPerDegree);
	}
}

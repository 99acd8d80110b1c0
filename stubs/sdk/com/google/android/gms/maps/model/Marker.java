// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker): a marker on the map, copied from its options.
package com.google.android.gms.maps.model;

public final class Marker {
	private LatLng mPosition;
	final BitmapDescriptor mIcon;
	final String mTitle, mSnippet;

	public Marker(MarkerOptions options) {
		mPosition = options.mPosition;
		mIcon = options.mIcon;
		mTitle = options.mTitle;
		mSnippet = options.mSnippet;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}
}

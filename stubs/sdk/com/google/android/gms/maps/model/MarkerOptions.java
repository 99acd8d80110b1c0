// Stand-in for Google Play services maps (com.google.android.gms.maps.model.MarkerOptions): what a marker is made from.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng mPosition;
	BitmapDescriptor mIcon;
	String mTitle, mSnippet;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		mSnippet = snippet;
		return this;
	}
}

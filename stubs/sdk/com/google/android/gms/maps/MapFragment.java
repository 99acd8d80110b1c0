// Stand-in for Google Play services maps (com.google.android.gms.maps.MapFragment): a plain android.app.Fragment
// showing a blank view, whose map is handed out by getMapAsync.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
	private FrameLayout mMapView;
	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMapView = new FrameLayout(inflater.getContext());
		if (mMap != null)
			mMap.mView = mMapView;
		return mMapView;
	}

	public void getMapAsync(final OnMapReadyCallback callback) {
		if (mMap == null)
			mMap = new GoogleMap(mMapView);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(mMap);
			}
		});
	}
}

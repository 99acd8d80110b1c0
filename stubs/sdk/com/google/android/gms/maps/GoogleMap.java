// Stand-in for Google Play services maps (com.google.android.gms.maps.GoogleMap): draws nothing, but keeps the
// camera, markers, listeners and settings the app sets. A camera move is applied at once; as on a real map,
// the callback and the camera listeners hear of it afterwards, on the main looper.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnCameraIdleListener {
		void onCameraIdle();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	View mView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2f);
	private int mMapType = MAP_TYPE_NORMAL;
	private boolean mMyLocationEnabled;
	private OnCameraIdleListener mIdleListener;
	private OnCameraChangeListener mChangeListener;

	GoogleMap(View view) {
		mView = view;
	}

	public void setMapType(int type) {
		mMapType = type;
	}

	public int getMapType() {
		return mMapType;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	/**
	 * The value is only stored; Play services throws SecurityException when location permission
	 * has not been granted.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public void setOnCameraIdleListener(OnCameraIdleListener listener) {
		mIdleListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mChangeListener = listener;
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public Projection getProjection() {
		return new Projection(mCamera, mView != null ? mView.getWidth() : 0, mView != null ? mView.getHeight() : 0);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	public void clear() {
		mMarkers.clear();
	}

	public void moveCamera(CameraUpdate update) {
		animateCamera(update, 0, null);
	}

	public void animateCamera(CameraUpdate update) {
		animateCamera(update, 0, null);
	}

	/**
	 * durationMs is ignored and the camera jumps at once, where Play services animates over that
	 * time; onCancel is never called, even when a later move overrides this one.
	 */
	public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
		mCamera = update.applyTo(mCamera);
		final CameraPosition moved = mCamera;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null)
					callback.onFinish();
				if (mChangeListener != null)
					mChangeListener.onCameraChange(moved);
				if (mIdleListener != null)
					mIdleListener.onCameraIdle();
			}
		});
	}
}

// Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps.GoogleMap): keeps markers, camera and
// listeners; draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
	private OnMarkerClickListener mOnMarkerClickListener = null;
	private OnInfoWindowClickListener mOnInfoWindowClickListener = null;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + mMarkers.size(), options, this);
		mMarkers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		mCameraPosition = update.mPosition;
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	/**
	 * The stand-in's own: the markers added so far, in order.
	 */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(mMarkers);
	}

	/**
	 * The stand-in's own: a user's tap on the marker. The marker click listener is told; unless it
	 * returns true, the map does its default: centres the camera on the marker and shows its info window.
	 */
	public void performMarkerClick(Marker marker) {
		if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker)) {
			return;
		}
		mCameraPosition = new CameraPosition(marker.getPosition(), mCameraPosition.zoom, mCameraPosition.tilt, mCameraPosition.bearing);
		marker.showInfoWindow();
	}

	/**
	 * The stand-in's own: a user's tap on the marker's info window. Only a shown info window can be
	 * tapped: the info window click listener is told only when the marker's info window is shown.
	 */
	public void performInfoWindowClick(Marker marker) {
		if (marker.isInfoWindowShown() && mOnInfoWindowClickListener != null) {
			mOnInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}
}

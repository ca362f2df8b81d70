// Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps.model.Marker): a marker kept by the
// stand-in GoogleMap (id, position, title, snippet, whether its info window is shown); draws nothing.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final String mId;
	private final LatLng mPosition;
	private final String mTitle;
	private final String mSnippet;
	private final GoogleMap mMap;
	private boolean mInfoWindowShown = false;

	/**
	 * The stand-in's own constructor, used by GoogleMap.addMarker (the real library has no public one).
	 */
	public Marker(String id, MarkerOptions options, GoogleMap map) {
		mId = id;
		mPosition = options.getPosition();
		mTitle = options.getTitle();
		mSnippet = options.getSnippet();
		mMap = map;
	}

	public String getId() {
		return mId;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	/**
	 * Makes this marker the map's shown info window; a map shows one at a time.
	 */
	public void showInfoWindow() {
		for (Marker m : mMap.getMarkers()) {
			m.mInfoWindowShown = false;
		}
		mInfoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return mInfoWindowShown;
	}
}

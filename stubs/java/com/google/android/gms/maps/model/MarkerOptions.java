// Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps.model.MarkerOptions): a marker's settings;
// keeps what the stand-in map keeps (position, title, snippet) and accepts the drawing settings without using them.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng mPosition = null;
	private String mTitle = null;
	private String mSnippet = null;

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions flat(boolean flat) {
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		mSnippet = snippet;
		return this;
	}

	public MarkerOptions rotation(float rotation) {
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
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
}

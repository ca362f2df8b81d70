// Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps.model.BitmapDescriptor): a marker image handle; this renderer draws nothing, so it holds nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}

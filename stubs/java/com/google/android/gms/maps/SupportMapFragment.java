// Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps.SupportMapFragment): a support-v4 fragment
// holding one stand-in GoogleMap; its view is a plain empty View, as the map draws nothing.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private final GoogleMap mMap = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}

	public final GoogleMap getMap() {
		return mMap;
	}
}

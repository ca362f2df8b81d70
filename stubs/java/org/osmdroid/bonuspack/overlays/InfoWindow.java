// Stand-in for OSMBonusPack's InfoWindow (org.osmdroid.bonuspack.overlays.InfoWindow): a bubble view inflated from a
// layout and shown over an osmdroid 4.3 MapView at a geo position (MapView.LayoutParams, BOTTOM_CENTER).
package org.osmdroid.bonuspack.overlays;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public abstract class InfoWindow {

	protected View mView;
	private final MapView mMapView;
	private boolean mIsOpen = false;

	public InfoWindow(int layoutResId, MapView mapView) {
		mMapView = mapView;
		mView = LayoutInflater.from(mapView.getContext()).inflate(layoutResId, mapView, false);
	}

	/**
	 * Shows the bubble over the map, its bottom centre at the position moved by the offsets (pixels),
	 * then calls onOpen(item).
	 */
	public void open(Object item, GeoPoint position, int offsetX, int offsetY) {
		close();
		MapView.LayoutParams lp = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				position, MapView.LayoutParams.BOTTOM_CENTER, offsetX, offsetY);
		mMapView.addView(mView, lp);
		mIsOpen = true;
		onOpen(item);
	}

	public void close() {
		if (mIsOpen) {
			mIsOpen = false;
			mMapView.removeView(mView);
			onClose();
		}
	}

	public boolean isOpen() {
		return mIsOpen;
	}

	public View getView() {
		return mView;
	}

	public abstract void onOpen(Object item);

	public abstract void onClose();
}

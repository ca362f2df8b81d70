// Stand-in for OSMBonusPack's Marker (org.osmdroid.bonuspack.overlays.Marker): an osmdroid 4.3 overlay that draws an
// icon at a geo position (anchored) and opens its InfoWindow when shown or when its icon is tapped.
package org.osmdroid.bonuspack.overlays;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class Marker extends Overlay {

	public static final float ANCHOR_CENTER = 0.5f;
	public static final float ANCHOR_BOTTOM = 1.0f;

	private Drawable mIcon = null;
	private float mAnchorU = ANCHOR_CENTER;
	private float mAnchorV = ANCHOR_CENTER;
	private GeoPoint mPosition = null;
	private String mTitle = null;
	private InfoWindow mInfoWindow = null;

	public Marker(MapView mapView) {
		super(mapView.getContext());
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	/**
	 * The point of the icon that sits on the position, as fractions of its width and height.
	 */
	public void setAnchor(float anchorU, float anchorV) {
		mAnchorU = anchorU;
		mAnchorV = anchorV;
	}

	public void setPosition(GeoPoint position) {
		mPosition = position;
	}

	public GeoPoint getPosition() {
		return mPosition;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setInfoWindow(InfoWindow infoWindow) {
		mInfoWindow = infoWindow;
	}

	/**
	 * Opens the info window (if any) above the icon, passing this marker to its onOpen.
	 */
	public void showInfoWindow() {
		if (mInfoWindow == null) {
			return;
		}
		int offsetX = 0;
		int offsetY = 0;
		if (mIcon != null) {
			offsetX = (int) ((ANCHOR_CENTER - mAnchorU) * mIcon.getIntrinsicWidth());
			offsetY = -(int) (mAnchorV * mIcon.getIntrinsicHeight());
		}
		mInfoWindow.open(this, mPosition, offsetX, offsetY);
	}

	public void hideInfoWindow() {
		if (mInfoWindow != null) {
			mInfoWindow.close();
		}
	}

	// The icon's bounds around the anchor, which is at (0, 0).
	private Rect iconBounds() {
		int w = mIcon.getIntrinsicWidth();
		int h = mIcon.getIntrinsicHeight();
		int left = -(int) (mAnchorU * w);
		int top = -(int) (mAnchorV * h);
		return new Rect(left, top, left + w, top + h);
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || mIcon == null) {
			return;
		}
		Point p = mapView.getProjection().toPixels(mPosition, null);
		mIcon.setBounds(iconBounds());
		drawAt(canvas, mIcon, p.x, p.y, false, mapView.getMapOrientation());
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
		if (mIcon == null) {
			return false;
		}
		Point p = mapView.getProjection().toPixels(mPosition, null);
		Rect bounds = iconBounds();
		bounds.offset(p.x, p.y);
		if (bounds.contains((int) event.getX(), (int) event.getY())) {
			showInfoWindow();
			return true;
		}
		return false;
	}
}

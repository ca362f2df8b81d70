// Stand-in for OSMBonusPack's Polyline (org.osmdroid.bonuspack.overlays.Polyline): an osmdroid 4.3 overlay that
// strokes a line through geo points with its paint.
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;
import java.util.List;

public class Polyline extends Overlay {

	private Paint mPaint = new Paint();
	private List<GeoPoint> mPoints = new ArrayList<GeoPoint>();

	public Polyline(Context context) {
		super(context);
		mPaint.setStyle(Paint.Style.STROKE);
	}

	public void setPaint(Paint paint) {
		mPaint = paint;
	}

	public Paint getPaint() {
		return mPaint;
	}

	public void setPoints(List<GeoPoint> points) {
		mPoints = new ArrayList<GeoPoint>(points);
	}

	public List<GeoPoint> getPoints() {
		return mPoints;
	}

	public void setColor(int color) {
		mPaint.setColor(color);
	}

	public int getColor() {
		return mPaint.getColor();
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || mPoints.size() < 2) {
			return;
		}
		Projection pj = mapView.getProjection();
		Path path = new Path();
		for (int i = 0; i < mPoints.size(); i++) {
			Point p = pj.toPixels(mPoints.get(i), null);
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		canvas.drawPath(path, mPaint);
	}
}

/*
 * Contract for requesting the point list; listeners hear the list, a connection error or another
 * failure.
 */
package com.brirenex.android.api.v2;

import com.brirenex.android.data.PointOfInterest;

import java.util.List;

public interface GetPoints {
	void requestPoints();
	public interface Listener {
		void onConnectionError();
		void onPointListReceived(List<PointOfInterest> pointList);
		void onPointListFailure(Exception e);
	}
}

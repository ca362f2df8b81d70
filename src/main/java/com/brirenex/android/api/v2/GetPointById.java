/*
 * Contract for requesting one point by id, with callbacks for the point, a connection error or
 * another failure.
 */
package com.brirenex.android.api.v2;

import com.brirenex.android.data.PointOfInterest;

public interface GetPointById {
	void requestPointById(int id);
	
	public interface Listener {
		void onConnectionError();
		void onPointReceived(PointOfInterest point);
		void onPointFailure(Exception e);
	}
}

/*
 * Top-level JSON reply of the points call; parseApiPoints turns each entry into a PointOfInterest,
 * keeping their order.
 */
package com.brirenex.android.api.v2.model;

import com.brirenex.android.data.PointOfInterest;

import java.util.ArrayList;
import java.util.List;

public class PointsApiEntry{

	private List<PointOfInterestApiEntry> points;

	public List<PointOfInterestApiEntry> getPoints() {
		return points;
	}

	public List<PointOfInterest> parseApiPoints() {
		List<PointOfInterest> results = new ArrayList <PointOfInterest> ();
		// The reply must contain a "points" array: if it is missing, points is null and this loop
		// throws NullPointerException.
		for (PointOfInterestApiEntry p : points){
			results.add(p.parsePoint());
		}
		
		return results;
	}

}

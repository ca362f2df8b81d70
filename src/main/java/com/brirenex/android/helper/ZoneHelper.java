/*
 * Maps fixed ranges of point ids to zones and returns the points of one zone, fetched from
 * PointManager. The id-to-zone table is built on the first request and kept in a static field.
 */
package com.brirenex.android.helper;

import android.util.SparseIntArray;

import com.brirenex.android.Constants;
import com.brirenex.android.data.PointManager;
import com.brirenex.android.data.PointOfInterest;

import java.util.ArrayList;

public class ZoneHelper {

    private static SparseIntArray mZoneByPoint = null;

    /**
     * Ids 1–15, 16–30, 31–38 and 39–59 cover 59 points; any other id belongs to no zone.
     */
    private static void  initPoints() {
        mZoneByPoint = new SparseIntArray();
        for (int i = 1; i <= 15; i++) {
            mZoneByPoint.put(i, Constants.ZONE_ID_GENERALIFE);
        }
        for (int i = 16; i <= 30; i++) {
            mZoneByPoint.put(i, Constants.ZONE_ID_CARLOS_V);
        }
        for (int i = 31; i <= 38; i++) {
            mZoneByPoint.put(i, Constants.ZONE_ID_ALCAZABA);
        }
        for (int i = 39; i <= 59; i++) {
            mZoneByPoint.put(i, Constants.ZONE_ID_PALACES);
        }
    }

    public static ArrayList<PointOfInterest> getPointsForZone(int zoneId) {
        if (mZoneByPoint == null || mZoneByPoint.size() == 0) {
            initPoints();
        }

        ArrayList<PointOfInterest> result = new ArrayList<PointOfInterest>();

        // ZONE_ID_ALL bypasses the table and returns PointManager's list. Other zones are gathered
        // in ascending point-id order, since SparseIntArray keeps its keys sorted, and an unknown
        // zone yields an empty list.
        if (zoneId == Constants.ZONE_ID_ALL) {
            result = PointManager.getInstance().getPoints();
        }
        else {
            for (int i = 0; i < mZoneByPoint.size(); i++) {
                int pointId = mZoneByPoint.keyAt(i);
                if (mZoneByPoint.get(pointId) == zoneId) {
                    result.add(PointManager.getInstance().getPointById(pointId));
                }
            }
        }

        return result;
    }
}

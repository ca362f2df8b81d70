package com.brirenex.android.helper;

import android.util.SparseIntArray;

import com.brirenex.android.data.PointManager;
import com.brirenex.android.data.PointOfInterest;

import java.util.ArrayList;

/**
 * A static table from point id to zone id: points 1-15 map to 768, 16-30 to 771, 31-38 to 769, and
 * 39-59 to 770.
 */
public class ZoneHelper {

    /**
     * Keyed by point id, with the zone id as the value.
     */
    private static SparseIntArray mPointsByZone = null;

    private static void  initPoints() {
        mPointsByZone = new SparseIntArray();
        for (int i = 1; i <= 15; i++) {
            mPointsByZone.put(i, 768);
        }
        for (int i = 16; i <= 30; i++) {
            mPointsByZone.put(i, 771);
        }
        for (int i = 31; i <= 38; i++) {
            mPointsByZone.put(i, 769);
        }
        for (int i = 39; i <= 59; i++) {
            mPointsByZone.put(i, 770);
        }
    }

    public static ArrayList<PointOfInterest> getPointsForZone(int zoneId) {
        if (mPointsByZone == null || mPointsByZone.size() == 0) {
            initPoints();
        }

        ArrayList<PointOfInterest> result = new ArrayList<PointOfInterest>();
        PointOfInterest p;

        // zone 777 stands for all points
        if (zoneId == 777) {
            result = PointManager.getInstance().getPoints();
        }
        else {
            // Linear scan of all entries, since the table is keyed by point and not by zone.
            for (int i = 0; i < mPointsByZone.size(); i++) {
                int pointId = mPointsByZone.keyAt(i);
                int zId = mPointsByZone.get(pointId);
                if (zId == zoneId) {
                    p = PointManager.getInstance().getPointById(pointId);
                    result.add(p);
                }
            }
        }

        return result;
    }
}

package com.brirenex.android.data;

import android.util.Log;
import android.util.SparseArray;

import com.brirenex.android.GrApplication;
import com.brirenex.android.db.DBHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Holds the points in memory. It is used from the main thread and from worker threads, so every
 * method that touches the points is synchronized.
 */
public class PointManager {

    private static PointManager sInstance = null;

    private ArrayList<PointOfInterest> mPoints = new ArrayList<PointOfInterest>();

    private PointManager() {
    }

    public static synchronized PointManager getInstance() {
        if (sInstance == null) {
            sInstance = new PointManager();
        }
        return sInstance;
    }

    /**
     * The points in memory. When there are none they are read from the database first; the result
     * is an empty list when the database holds none either.
     */
    public synchronized ArrayList<PointOfInterest> getPoints() {
        if (mPoints == null || mPoints.isEmpty()) {
            mPoints = loadPoints();
        }
        return mPoints;
    }

    public synchronized void setPoints(ArrayList<PointOfInterest> points) {
        mPoints = points;
    }

    /**
     * Stores the points and their resources in the database. The resources stored before for each
     * point are replaced by the ones it holds now.
     */
    public synchronized void updatePoints(ArrayList<PointOfInterest> points) {
        try {
            DBHelper helper = GrApplication.getInstance().getDBHelper();
            Dao<PointOfInterest, Integer> poiDao = helper.getPointOfInterestDao();
            Dao<PointResource, Integer> prDao = helper.getPointResourceDao();

            for (PointOfInterest p : points) {
                poiDao.createOrUpdate(p);

                DeleteBuilder<PointResource, Integer> deleteBuilder = prDao.deleteBuilder();
                deleteBuilder.where().eq(PointResource.COLUMN_POINT_ID, p.getId());
                deleteBuilder.delete();

                for (PointResource r : p.getResources()) {
                    r.setPointId(p.getId());
                    prDao.createOrUpdate(r);
                }
            }
        } catch (SQLException e) {
            Log.e("com.brirenex.android", "Error saving points: " + e.getMessage());
        }
    }

    public synchronized PointOfInterest getPointById(int id) {
        for (PointOfInterest p : getPoints()) {
            if (p.getId() == id) {
                return p;
            }
        }
        return null;
    }

    /**
     * The id of the point before the given one in the list, or -1.
     */
    public synchronized int getPreviousId(int id) {
        ArrayList<PointOfInterest> points = getPoints();
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).getId() == id) {
                return (i > 0 ? points.get(i - 1).getId() : -1);
            }
        }
        return -1;
    }

    /**
     * The id of the point after the given one in the list, or -1.
     */
    public synchronized int getNextId(int id) {
        ArrayList<PointOfInterest> points = getPoints();
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).getId() == id) {
                return (i < points.size() - 1 ? points.get(i + 1).getId() : -1);
            }
        }
        return -1;
    }

    public synchronized void addResourceToPoint(PointOfInterest p, PointResource pr) {
        p.addResource(pr);
    }

    private ArrayList<PointOfInterest> loadPoints() {
        ArrayList<PointOfInterest> points = new ArrayList<PointOfInterest>();
        try {
            DBHelper helper = GrApplication.getInstance().getDBHelper();
            points.addAll(helper.getPointOfInterestDao().queryBuilder().orderBy("id", true).query());

            SparseArray<PointOfInterest> pointsById = new SparseArray<PointOfInterest>();
            for (PointOfInterest p : points) {
                pointsById.put(p.getId(), p);
            }

            for (PointResource r : helper.getPointResourceDao().queryForAll()) {
                PointOfInterest p = pointsById.get(r.getPointId());
                if (p != null) {
                    p.addResource(r);
                }
            }
        } catch (SQLException e) {
            Log.e("com.brirenex.android", "Error reading points: " + e.getMessage());
        }
        return points;
    }
}

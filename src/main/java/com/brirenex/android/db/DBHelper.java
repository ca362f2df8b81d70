/*
 * Opens an ORMLite-backed SQLite database named brirenex.db under a directory obtained from
 * FileUtils. It also hands out lazily created DAOs for PointOfInterest and PointResource. Both
 * creation and upgrade drop the PointOfInterest, PointResource and PointCategory tables and then
 * create them again, so rows stored under an older schema version are discarded rather than
 * migrated. SQL errors during that work are logged and swallowed, so the helper still opens even
 * if a table was not created.
 */
package com.brirenex.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brirenex.android.data.PointCategory;
import com.brirenex.android.data.PointOfInterest;
import com.brirenex.android.data.PointResource;
import com.brirenex.android.utils.FileUtils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "brirenex.db";
    /**
     * Raising this number makes the platform call onUpgrade on the next open, which empties all
     * three tables.
     */
    private static final int DATABASE_VERSION = 4;
    /**
     * Computed once when the class loads and shared by every helper instance.
     */
    private static final String DATABASE_PATH = FileUtils.createExternalStorageCacheDirectory("db");

    private Dao<PointOfInterest, Integer> mPoiDao = null;
    private Dao<PointResource, Integer> mPrDao = null;

    public DBHelper(Context context) {
        super(context, DATABASE_PATH + DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // Dropping with ignoreErrors set to true means a table that does not exist yet is not an
        // error. The first SQLException stops the sequence, so tables after it are neither dropped
        // nor created.
        try {
            TableUtils.dropTable(connectionSource, PointOfInterest.class, true);
            TableUtils.dropTable(connectionSource, PointResource.class, true);
            TableUtils.dropTable(connectionSource, PointCategory.class, true);
            TableUtils.createTableIfNotExists(connectionSource, PointOfInterest.class);
            TableUtils.createTableIfNotExists(connectionSource, PointResource.class);
            TableUtils.createTableIfNotExists(connectionSource, PointCategory.class);
        } catch (SQLException e) {
            Log.e("com.brirenex.android", e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Any upgrade rebuilds the tables through onCreate. When the target version is 4, the same
        // drop and create sequence then runs a second time.
        onCreate(sqLiteDatabase, connectionSource);

        if (newVersion == 4) {
            try {
                TableUtils.dropTable(connectionSource, PointOfInterest.class, true);
                TableUtils.dropTable(connectionSource, PointResource.class, true);
                TableUtils.dropTable(connectionSource, PointCategory.class, true);
                TableUtils.createTableIfNotExists(connectionSource, PointOfInterest.class);
                TableUtils.createTableIfNotExists(connectionSource, PointResource.class);
                TableUtils.createTableIfNotExists(connectionSource, PointCategory.class);
            } catch (SQLException e) {
                Log.e("com.brirenex.android", e.getMessage());
            }
        }


    }

    /**
     * Created on the first call and reused afterwards for the life of this helper instance.
     */
    public Dao<PointOfInterest, Integer> getPointOfInterestDao() throws SQLException {
        if (mPoiDao == null) {
            mPoiDao = getDao(PointOfInterest.class);
        }
        return mPoiDao;
    }

    public Dao<PointResource, Integer> getPointResourceDao() throws SQLException {
        if (mPrDao == null) {
            mPrDao = getDao(PointResource.class);
        }
        return mPrDao;
    }
}

/*
 * Makes the running Application reachable everywhere through a static getter, opens the ORMLite
 * database helper on first use, posts Runnables to a Handler, and keeps a flag for audio guide
 * downloads. getInstance() returns null until onCreate has run.
 */
package com.brirenex.android;

import android.app.Application;
import android.os.Build;
import android.os.Handler;

import com.brirenex.android.db.DBHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

public class GrApplication extends Application {

    public static final String BRIRENEX_PREFERENCES = "brirenex_preferences";

    public static int SDK_INT = Build.VERSION.SDK_INT;

    public static int RELEASE_TYPE = Constants.RELEASE_TYPE_GOOGLE_PLAY;

    /**
     * This is set in onCreate, so callers that run before then get null.
     */
    private static GrApplication sInstance = null;

    private DBHelper mDBHelper = null;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the Application,
     * which is the main thread, so posted work runs there.
     */
    private Handler mHandler = new Handler();

    private boolean downloadingAudioguides = false;

    public static GrApplication getInstance() {
        return sInstance;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public DBHelper getDBHelper() {
        if (this.mDBHelper == null) {
            // The helper is fetched once and cached, so later calls return the same instance.
            this.mDBHelper = OpenHelperManager.getHelper(this, DBHelper.class);
        }
        return this.mDBHelper;
    }

    public void post(Runnable r, long delay_ms) {
        mHandler.postDelayed(r, delay_ms);
    }

    public void post(Runnable r) {
        mHandler.post(r);
    }

    public boolean isDownloadingAudioguides() {
        return downloadingAudioguides;
    }

    public void setDownloadingAudioguides(boolean downloadingAudioguides) {
        this.downloadingAudioguides = downloadingAudioguides;
    }
}

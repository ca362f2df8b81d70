package com.brirenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.brirenex.android.data.PointManager;
import com.brirenex.android.data.PointOfInterest;
import com.brirenex.android.start.Device;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app in its host with the stand-in server, from a state where no points are stored,
 * as after a fresh install (the points and the database outlive one test in the same JVM).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTest.TextToast.class, AppTest.QuietZoomButtons.class})
public abstract class AppTest {

    private static boolean sServersStarted = false;

    @Before
    public void freshInstall() throws Exception {
        if (!sServersStarted) {
            Device.startServers();
            sServersStarted = true;
        }
        // Background tasks run when started, so their results are posted before the next settle
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        PointManager.getInstance().setPoints(new ArrayList<PointOfInterest>());
        GrApplication.getInstance().getDBHelper().getPointOfInterestDao().deleteBuilder().delete();
        GrApplication.getInstance().getDBHelper().getPointResourceDao().deleteBuilder().delete();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app from its launcher activity and returns the main screen it opens. */
    protected static Brirenex startApp() {
        Device.launchApp();
        Device.settle();
        return next(Brirenex.class);
    }

    protected static SharedPreferences prefs() {
        return app().getSharedPreferences("brirenex_preferences", 0);
    }

    /** The intent of the activity the app asked for last, or null; it stays unopened. */
    protected static Intent startedIntent() {
        return shadowOf(GrApplication.getInstance()).getNextStartedActivity();
    }

    /** Opens the activity the app asked for last, which must be of the given type. */
    protected static <T extends Activity> T next(Class<T> type) {
        Activity next = Device.launchNext();
        assertNotNull("no activity was started", next);
        assertEquals(type, next.getClass());
        return type.cast(next);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Device.settle();
    }

    /** A long press by touch: the finger stays down past the long-press time, then lifts. */
    protected static void hold(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 500, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Device.settle();
    }

    /** Picks a row of the dialog's list (language, map type, navigation type). */
    protected static void choose(int index) {
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        Device.settle();
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog showing last. */
    protected static void answer(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        Device.settle();
    }

    /** Settles the app until the condition holds, while the app's own threads and the server work. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Device.settle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("com.brirenex.android")) {
            if (message.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A device gives a text toast its message view when the app targets SDK 19
     * (UIUtils.showColouredToast colours it); Robolectric's toast has none.
     */
    @Implements(Toast.class)
    public static class TextToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            TextView message = new TextView(context);
            message.setId(android.R.id.message);
            message.setText(text);
            toast.setView(message);
            return toast;
        }
    }

    /** Robolectric's zoom buttons skip their constructor, which osmdroid's MapView needs. */
    @Implements(ZoomButtonsController.class)
    public static class QuietZoomButtons {
        protected void __constructor__(View ownerView) {
        }

        @Implementation
        protected void setOnZoomListener(ZoomButtonsController.OnZoomListener listener) {
        }

        @Implementation
        protected void setZoomInEnabled(boolean enabled) {
        }

        @Implementation
        protected void setZoomOutEnabled(boolean enabled) {
        }

        @Implementation
        protected void setVisible(boolean visible) {
        }

        @Implementation
        protected boolean isVisible() {
            return false;
        }

        @Implementation
        protected boolean onTouch(View view, MotionEvent event) {
            return false;
        }
    }
}

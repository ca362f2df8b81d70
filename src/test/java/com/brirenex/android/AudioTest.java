/*
 * Robolectric tests drive the point detail screen's audio button. The first test plays, pauses,
 * resumes and lets a five-second shadow track finish, checking the button icon, the completion
 * broadcasts and a playing notification that outlives the destroyed screen. The second test checks
 * that a subscribed user without the audio file gets a download with visible progress.
 * PointDetailActivity keeps its playback flags in static fields that outlive any one activity, so
 * the @After hook resets them by reflection before the next test runs.
 */
package com.brirenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import com.brirenex.android.activity.PointDetailActivity;
import com.brirenex.android.service.AudioService;
import com.brirenex.android.start.Device;
import com.brirenex.android.utils.ActivityUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

public class AudioTest extends AppTest {

    /**
     * Runs after every test because mPlaying and mPlayingId are static; without the reset, a later
     * detail screen would read the previous test's playback state.
     */
    @After
    public void leaveThePlayerStatesAsFound() throws Exception {
        setStatic("mPlaying", false);
        setStatic("mPlayingId", -1);
    }

    /**
     * Passing null as the target works only because the field is static; a renamed field makes
     * getDeclaredField throw NoSuchFieldException and fails the test.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field field = PointDetailActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The intent the main screen builds to open a point's detail. */
    private static Intent detailIntent(int pointId) {
        // Goes through the main screen and captures the intent it fired, so the test reuses the
        // app's own extras instead of building them by hand.
        ActivityUtils.moveToPointById(startApp(), pointId);
        return startedIntent();
    }

    private static int icon(PointDetailActivity detail) {
        ImageButton button = (ImageButton) detail.findViewById(R.id.point_detail_btn_audio);
        // Compares the resource id that Robolectric recorded when the drawable was created, so the
        // icon is checked by resource and not by object.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /**
     * Counts every completion broadcast sent since the test began, so the checks are cumulative: 0
     * after the paused ten seconds, 1 after the resumed play, and still 1 after stop.
     */
    private static int completions() {
        int count = 0;
        for (Intent sent : shadowOf(GrApplication.getInstance()).getBroadcastIntents()) {
            count += AudioService.ACTION_PLAYBACK_COMPLETE.equals(sent.getAction()) ? 1 : 0;
        }
        return count;
    }

    private static void playFor(long ms) {
        // idleFor advances the paused main looper's clock, which is what moves ShadowMediaPlayer
        // through its track; Device.settle then runs whatever that triggered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Device.settle();
    }

    @Test
    public void audioButtonPlaysPausesCompletesAndStopButtonStops() throws Exception {
        File mp3 = new File(app().getExternalFilesDir("audio"), "audio_1.mp3");
        // An empty file is enough, because the shadow player takes its 5000 ms duration from the
        // registered MediaInfo (with no preparation delay), not from the bytes.
        new FileOutputStream(mp3).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Intent intent = detailIntent(1);
        ActivityController<PointDetailActivity> screen = Robolectric.buildActivity(PointDetailActivity.class, intent).setup();
        PointDetailActivity detail = screen.get();

        click(detail, R.id.point_detail_btn_audio);
        assertEquals(R.drawable.ic_pause, icon(detail));
        click(detail, R.id.point_detail_btn_audio);
        assertEquals(R.drawable.ic_play, icon(detail));
        // Paused for 10 s, twice the track length, yet no completion may fire, which shows that
        // pause holds the playback position.
        playFor(10000);
        assertEquals(0, completions());

        // Resuming and advancing 6 s passes the 5 s end, so exactly one completion is expected and
        // the icon returns to play.
        click(detail, R.id.point_detail_btn_audio);
        playFor(6000);
        assertEquals(1, completions());
        assertEquals(R.drawable.ic_play, icon(detail));

        // Playback starts again before the screen is destroyed; notification 77, titled after
        // point 1, shows that it kept playing.
        click(detail, R.id.point_detail_btn_audio);
        screen.pause().stop().destroy();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification playing = shadowOf(notifications).getNotification(77);
        assertEquals("Playing: Introduction", playing.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // The relaunch reuses the same intent and must show the pause icon, because the playing
        // state lives in the static fields and not in the destroyed instance.
        PointDetailActivity again = (PointDetailActivity) Device.launch(intent);
        assertEquals(R.drawable.ic_pause, icon(again));
        click(again, R.id.point_detail_btn_stop_audio);
        assertEquals(R.drawable.ic_play, icon(again));
        // After stop, six more seconds must not produce a second completion.
        playFor(6000);
        assertEquals(1, completions());
    }

    @Test
    public void audioButtonWhenSubscribedButNotDownloadedDownloadsWithProgressShown() throws Exception {
        // A stored subscription date marks the user as subscribed; point 3 has no audio file, so
        // the button downloads instead of playing.
        app().getSharedPreferences("brirenex_preferences", 0).edit().putLong("suscription_date", 1L).commit();
        PointDetailActivity detail = (PointDetailActivity) Device.launch(detailIntent(3));
        assertEquals(View.GONE, detail.findViewById(R.id.point_detail_txt_download_progress).getVisibility());

        click(detail, R.id.point_detail_btn_audio);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.point_detail_txt_download_progress).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.point_detail_pbr_downloading).getVisibility());
        // By the time these asserts run, the download has ended: the label shows the completion
        // text, the file exists, the global downloading flag is cleared and a toast reports the
        // guides ready.
        assertEquals(app().getString(R.string.download_complete), text(detail, R.id.point_detail_txt_download_progress));
        assertTrue(new File(app().getExternalFilesDir("audio"), "audio_3.mp3").exists());
        assertFalse(GrApplication.getInstance().isDownloadingAudioguides());
        assertEquals(app().getString(R.string.audioguides_ready), ShadowToast.getTextOfLatestToast());
    }
}

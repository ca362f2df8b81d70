/*
 * Tests the jobs that talk to the server. A long press on tickets refreshes and stores the points.
 * The reservation form checks an email and code and, when they are accepted, downloads and unpacks
 * the audio guide. UpdatesService broadcasts a code for each failed download. The v2 points API
 * keeps its list until invalidated. Because answers arrive off the main thread, most checks poll
 * with waitFor or settle the device first. The code 12345 is expected to be accepted, 99999
 * refused, and refreshed names end with UPDATED.
 */
package com.brirenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.brirenex.android.activity.PointDetailActivity;
import com.brirenex.android.api.v2.BrirenexAPIv2;
import com.brirenex.android.api.v2.GetPointById;
import com.brirenex.android.api.v2.GetPoints;
import com.brirenex.android.data.PointManager;
import com.brirenex.android.data.PointOfInterest;
import com.brirenex.android.interactor.GetPointsApiInteractor;
import com.brirenex.android.service.UpdatesService;
import com.brirenex.android.start.Device;
import com.brirenex.android.utils.ActivityUtils;
import com.brirenex.android.view.RetrofitRegistrationDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ServerJobsTest extends AppTest {

    /**
     * Suffix on point names that came from the server rather than the bundled data.
     */
    private static final String UPDATED = " (actualizado)";

    private static File audio() {
        // Directory where the downloaded guide's audio files are unpacked.
        return app().getExternalFilesDir("audio");
    }

    /** Fills the reservation form showing last and presses accept. */
    private static void register(String email, String code) {
        // Only the newest dialog is filled in, so the form must be the last one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.reservation_dialog_input_email)).setText(email);
        ((EditText) dialog.findViewById(R.id.reservation_dialog_input_code)).setText(code);
        dialog.findViewById(R.id.reservation_dialog_btn_accept).performClick();
        // Settles the device so the validation started by accept runs before the caller checks its
        // outcome.
        Device.settle();
    }

    private static void openRegistration(Activity activity, int button) {
        click(activity, button);
        // The button first shows a question, and answering positive opens the reservation form.
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void longPressOnTicketsSavesTheServersPoints() throws Exception {
        Brirenex main = startApp();
        // The long press starts no screen; the refresh runs in the background, so the test waits
        // until point 41 is stored with an updated name.
        hold(main, R.id.main_btn4);
        assertNull(startedIntent());
        waitFor("the updated points saved", () -> {
            PointOfInterest stored = GrApplication.getInstance().getDBHelper().getPointOfInterestDao().queryForId(41);
            return stored != null && stored.getName().endsWith(UPDATED);
        });
        // After the refresh, both memory and the database hold 12 points and point 1 carries the
        // updated name.
        assertEquals(12, PointManager.getInstance().getPoints().size());
        assertTrue(PointManager.getInstance().getPointById(1).getName().endsWith(UPDATED));
        assertEquals(12, GrApplication.getInstance().getDBHelper().getPointOfInterestDao().countOf());
    }

    @Test
    public void reservationFromTheMainScreenDownloadsAndUnpacksTheGuide() throws Exception {
        Brirenex main = startApp();
        openRegistration(main, R.id.main_btn6);
        // An accepted code leads to the "ready" toast. Audio for points 1 and 41 is unpacked, the
        // subscription date is saved, and notification 78 is titled "download complete".
        register("visitor@example.com", "12345");
        waitFor("the guide ready", () -> app().getString(R.string.audioguides_ready).equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(new File(audio(), "audio_1.mp3").exists());
        assertTrue(new File(audio(), "audio_41.mp3").exists());
        assertTrue(prefs().contains("suscription_date"));
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(78);
        assertEquals(app().getString(R.string.download_complete), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void reservationFormShowsTheServersRefusalAndRejectsAMalformedEmail() throws Exception {
        Brirenex main = startApp();
        openRegistration(main, R.id.main_btn6);
        // A refused code shows the server's own message as a toast.
        register("visitor@example.com", "99999");
        waitFor("the server's refusal", () -> "No reservation found for this email and code".equals(ShadowToast.getTextOfLatestToast()));

        // A malformed email is refused locally. After 300 ms and a settle the toast is still
        // invalid_email, so no server reply replaced it, and nothing is saved or downloaded.
        register("visitor@example", "12345");
        assertEquals(app().getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        Device.settle();
        assertEquals(app().getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("suscription_date"));
        assertFalse(new File(audio(), "audio_1.mp3").exists());
    }

    @Test
    public void aFormBuiltWithoutAListenerStillValidates() throws Exception {
        // A form built with only a context still checks codes, and the outcome is found in the log
        // instead of a callback.
        new RetrofitRegistrationDialog(startApp()).show();
        register("visitor@example.com", "99999");
        waitFor("the refusal", () -> logged("No reservation found for this email and code"));
        register("visitor@example.com", "12345");
        waitFor("the acceptance", () -> logged("Ok"));
    }

    @Test
    public void reservationFromAPointDetailValidatesThroughTheServiceAndDownloads() throws Exception {
        Brirenex main = startApp();
        ActivityUtils.moveToPointById(main, 2);
        PointDetailActivity detail = next(PointDetailActivity.class);
        // From the detail screen, the audio button leads to the same form.
        openRegistration(detail, R.id.point_detail_btn_audio);
        Dialog form = ShadowDialog.getLatestDialog();
        // After acceptance, the form is closed, point 2's audio exists and the "ready" toast
        // shows, all without waitFor.
        register("visitor@example.com", "12345");

        assertFalse(form.isShowing());
        assertTrue(new File(audio(), "audio_2.mp3").exists());
        assertEquals(app().getString(R.string.audioguides_ready), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadFailuresAreBroadcastWithTheirResultCodes() {
        // An unreachable local address gives RESULT_ERROR_NETWORK, and a URL without a scheme
        // gives RESULT_ERROR.
        assertEquals(UpdatesService.RESULT_ERROR_NETWORK, downloadResult("http://127.0.0.1:1/audioguia/audio/en/a.zip"));
        assertEquals(UpdatesService.RESULT_ERROR, downloadResult("no-scheme/a.zip"));
    }

    private static int downloadResult(String url) {
        // Clearing earlier broadcasts makes sure the result found belongs to this download.
        shadowOf(GrApplication.getInstance()).clearBroadcastIntents();
        Intent intent = new Intent(app(), UpdatesService.class);
        intent.putExtra(UpdatesService.EXTRA_INTENT_TYPE, UpdatesService.DOWNLOAD_AUDIOGUIDE_REQUEST);
        intent.putExtra(UpdatesService.EXTRA_DESTINATION_PATH, audio().getAbsolutePath());
        intent.putExtra(UpdatesService.EXTRA_DESTINATION_FILE, "a.zip");
        intent.putExtra(UpdatesService.EXTRA_DOWNLOAD_URL, url);
        app().startService(intent);
        Device.settle();
        for (Intent sent : shadowOf(GrApplication.getInstance()).getBroadcastIntents()) {
            if (UpdatesService.ACTION_DOWNLOAD_RESULT.equals(sent.getAction())) {
                // 99 is used for "no result", both when the extra is absent and, below, when no
                // result broadcast was sent.
                return sent.getIntExtra(Intent.EXTRA_RETURN_RESULT, 99);
            }
        }
        return 99;
    }

    @Test
    public void pointsApiKeepsItsListUntilInvalidatedAndFindsPointsById() throws Exception {
        BrirenexAPIv2 api = new BrirenexAPIv2();
        // Invalidating first makes the request go to the server, so the list arrives
        // asynchronously.
        api.invalidate();
        final List<Object> lists = new ArrayList<Object>();
        api.addListener(new Recorder(lists));
        api.requestPoints();
        waitFor("the points", () -> lists.size() == 1);
        assertTrue(((PointOfInterest) ((List<?>) lists.get(0)).get(0)).getName().endsWith(UPDATED));

        // The cached list answers at once, so the count is 2 without waiting.
        api.requestPoints();
        assertEquals(2, lists.size());
        // After invalidation, the request does not answer synchronously; the count stays 2 until
        // the server replies.
        api.invalidate();
        api.requestPoints();
        assertEquals(2, lists.size());
        waitFor("the points again", () -> lists.size() == 3);

        final List<Object> found = new ArrayList<Object>();
        GetPointsApiInteractor interactor = new GetPointsApiInteractor(new BrirenexAPIv2());
        // Recorder implements both listener types, so the cast selects the point-by-id listener.
        interactor.setListener((GetPointById.Listener) new Recorder(found));
        interactor.requestPointById(17);
        waitFor("point 17", () -> found.size() == 1);
        assertEquals(17, ((PointOfInterest) found.get(0)).getId());

        interactor = new GetPointsApiInteractor(new BrirenexAPIv2());
        interactor.setListener((GetPointById.Listener) new Recorder(found));
        // An unknown id 999 is recorded as an Exception, through either onPointFailure or
        // onConnectionError.
        interactor.requestPointById(999);
        waitFor("an answer for 999", () -> found.size() == 2);
        assertTrue(found.get(1) instanceof Exception);
    }

    /**
     * Puts every callback into one shared list in arrival order, so tests can wait on its size. A
     * connection error is stored as a new Exception so it counts like a failure.
     */
    private static class Recorder implements GetPoints.Listener, GetPointById.Listener {
        private final List<Object> results;

        Recorder(List<Object> results) {
            this.results = results;
        }

        private void add(Object result) {
            results.add(result);
        }

        public void onConnectionError() {
            add(new Exception("connection"));
        }

        public void onPointListReceived(List<PointOfInterest> pointList) {
            add(pointList);
        }

        public void onPointListFailure(Exception e) {
            add(e);
        }

        public void onPointReceived(PointOfInterest point) {
            add(point);
        }

        public void onPointFailure(Exception e) {
            add(e);
        }
    }
}

/*
 * Robolectric tests of the audio guide purchase flow. In this environment the store answers a
 * purchase as canceled, so buying from the main screen or the detail screen must neither start
 * UpdatesService nor save "suscription_date". A paid result, fed straight into onActivityResult,
 * must start the download in the chosen language and save the date. Inventory results are also fed
 * in directly, to show that only a successful query owning SKU restores the subscription. A closed
 * billing connection must give an error toast.
 */
package com.brirenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.brirenex.android.activity.PointDetailActivity;
import com.brirenex.android.billing.BrirenexBilling;
import com.brirenex.android.billing.util.IabResult;
import com.brirenex.android.billing.util.Inventory;
import com.brirenex.android.service.UpdatesService;
import com.brirenex.android.start.Device;
import com.brirenex.android.utils.ActivityUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BillingTest extends AppTest {

    /**
     * The only product the anonymous Inventory below claims to own.
     */
    private static final String SKU = "com.brirenex.android.permanent.audioguides";

    /**
     * Settles after start so the startup billing work has run before a test acts; the inventory
     * test depends on its log line being there.
     */
    private static Brirenex mainScreen() {
        Brirenex main = startApp();
        Device.settle();
        return main;
    }

    /** Audio guide button: no reservation, yes to buying, leaving question 3 open. */
    private static void openLastQuestion(Brirenex main) {
        // Relies on the dialog order: the negative button answers the first question and the
        // positive button the second. If the questions are reordered, these presses hit the wrong
        // ones.
        click(main, R.id.main_btn6);
        answer(DialogInterface.BUTTON_NEGATIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** Presses the dialog's button and lets the store answer, without running the services it may start. */
    private static void answerAndExpectUnpaid(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Idles the main looper so the store's reply is delivered before the log is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the store was not asked", logged("Purchase finished: User canceled."));
        // Checks every service started so far, not only the latest, so a download started anywhere
        // in the flow fails the test.
        for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            assertNotEquals(UpdatesService.class.getName(), started.getComponent().getClassName());
        }
        assertFalse(prefs().contains("suscription_date"));
    }

    @Test
    public void buyingFromTheMainScreenAnswersUnpaid() {
        openLastQuestion(mainScreen());
        answerAndExpectUnpaid(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void buyingFromTheDetailScreenAnswersUnpaid() {
        Brirenex main = mainScreen();
        // The detail screen of an unpaid point opens the purchase question from its audio button,
        // where buying is the negative button, unlike on the main screen.
        ActivityUtils.moveToPointById(main, 1);
        PointDetailActivity detail = next(PointDetailActivity.class);
        Device.settle();
        click(detail, R.id.point_detail_btn_audio);
        answerAndExpectUnpaid(DialogInterface.BUTTON_NEGATIVE);
    }

    @Test
    public void aPaidPurchaseDownloadsTheGuideInTheLanguageAndSavesTheSubscription() {
        // German is chosen first, so the download must name the de archive and the de path.
        prefs().edit().putString("selected_locale", "de").commit();
        Brirenex main = mainScreen();
        // Only productId is filled in; that is enough for the handler to match SKU.
        Intent paid = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + SKU + "\"}");
        // Calls the result handler directly with request code 131, so the store is skipped
        // entirely.
        main.onActivityResult(131, Activity.RESULT_OK, paid);

        // getNextStartedService returns the first service started, which must be the download with
        // type 532.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdatesService.class.getName(), download.getComponent().getClassName());
        assertEquals(532, download.getIntExtra("intent_type", 0));
        assertEquals("alhambra_de.zip", download.getStringExtra("file"));
        assertEquals("http://cdn.example/audioguia/audio/de/alhambra_de.zip", download.getStringExtra("downloadUrl"));
        assertTrue(prefs().contains("suscription_date"));

        // A progress broadcast of 1 byte out of 2 must post notification 78 with a small icon.
        main.sendBroadcast(new Intent("com.brirenex.android.ACTION_DOWNLOAD_PROGRESS").putExtra("read_bytes", 1).putExtra("total_bytes", 2));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(78).getSmallIcon());
    }

    @Test
    public void onConnectOnlyASuccessfulInventoryOwningTheGuideRestoresIt() {
        Brirenex main = mainScreen();
        // The startup query found nothing owned, so no date may be saved yet.
        assertTrue("the owned products were not queried", logged("Got Audioguides?: false"));
        assertFalse(prefs().contains("suscription_date"));

        // Owns SKU and nothing else, so in the two calls below only the result code differs.
        Inventory owning = new Inventory() {
            @Override
            public boolean hasPurchase(String sku) {
                return SKU.equals(sku);
            }
        };
        // Response 6 must not restore even though the inventory owns the guide; response 0 must.
        main.onQueryInventoryFinished(new IabResult(6, "Error"), owning);
        assertFalse(prefs().contains("suscription_date"));
        main.onQueryInventoryFinished(new IabResult(0, "OK"), owning);
        assertTrue(prefs().contains("suscription_date"));
    }

    @Test
    public void buyingWithoutAStoreConnectionShowsAnError() {
        Brirenex main = mainScreen();
        // Closes the billing connection so the purchase runs without a store connection.
        BrirenexBilling.getInstance(main).close();
        openLastQuestion(main);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.billing_connection_uninitialized), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("suscription_date"));

        // Reopens the connection closed above and settles, so billing is open again when the test
        // ends.
        BrirenexBilling.getInstance(main).init();
        Device.settle();
    }
}

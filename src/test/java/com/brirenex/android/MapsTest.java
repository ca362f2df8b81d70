/*
 * Tests navigation and the map screens. Main button 2 tries an installed navigation app first;
 * otherwise, with a GPS fix and a network, it opens web directions; with no network it opens the
 * offline map with a dashed line from the fix to the target. Further tests check the online map's
 * markers and info windows, and the offline map's atlas, markers, bubble and menu items. Others
 * check how later fixes move the line, leaving the map while it loads, the map-type choices and
 * the location helper rules. gpsFix is shared by several tests: each call enables the GPS provider
 * again and sets a new last known fix.
 */
package com.brirenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.DashPathEffect;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.brirenex.android.activity.OfflineMapActivity;
import com.brirenex.android.activity.OnlineMapActivity;
import com.brirenex.android.activity.PointDetailActivity;
import com.brirenex.android.data.PointManager;
import com.brirenex.android.data.PointOfInterest;
import com.brirenex.android.start.Device;
import com.brirenex.android.utils.MapsUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.osmdroid.bonuspack.overlays.Polyline;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.TilesOverlay;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MapsTest extends AppTest {

    /**
     * The target every navigation path must point to; the navigation app's URI puts longitude
     * first, while the directions and geo URIs put latitude first.
     */
    private static final double LAT = 37.176278, LON = -3.588678;

    @Test
    public void navigateGoesBySygicElseGoogleDirectionsElseTheOfflineMapWithALineFromTheFix() {
        Brirenex main = startApp();
        PackageInfo sygic = new PackageInfo();
        sygic.packageName = "com.sygic.aura";
        shadowOf(app().getPackageManager()).installPackage(sygic);
        click(main, R.id.main_btn2);
        // The package only has to be installed for its URI to be used, with a walking mode.
        assertEquals("com.sygic.aura://coordinate|-3.588678|37.176278|walk", startedIntent().getDataString());

        shadowOf(app().getPackageManager()).removePackage("com.sygic.aura");
        // With that app gone and a GPS fix present, the directions use the fix as saddr and the
        // target as daddr.
        gpsFix(37.18, -3.59);
        click(main, R.id.main_btn2);
        Intent directions = startedIntent();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("maps.google.com", directions.getData().getHost());
        assertEquals("37.18,-3.59", directions.getData().getQueryParameter("saddr"));
        String[] daddr = directions.getData().getQueryParameter("daddr").split(",");
        assertEquals(LAT, Double.parseDouble(daddr[0]), 1e-6);
        assertEquals(LON, Double.parseDouble(daddr[1]), 1e-6);

        // With no active network, the offline map opens instead; its one polyline is dashed and
        // runs from the fix to the target.
        connectivity().setActiveNetworkInfo(null);
        click(main, R.id.main_btn2);
        OfflineMapActivity map = next(OfflineMapActivity.class);
        assertEquals(LON, map.getIntent().getDoubleExtra("navigation_lon", 0), 0);
        Polyline line = only(mapView(map), Polyline.class).get(0);
        assertTrue(line.getPaint().getPathEffect() instanceof DashPathEffect);
        assertEquals(new GeoPoint(37.18, -3.59), line.getPoints().get(0));
        assertEquals(new GeoPoint(LAT, LON), line.getPoints().get(1));

        // A long press starts nothing until an option is chosen; option 1 opens the offline map
        // with the target.
        hold(main, R.id.main_btn2);
        assertNull(startedIntent());
        choose(1);
        assertEquals(LAT, next(OfflineMapActivity.class).getIntent().getDoubleExtra("navigation_lat", 0), 0);
    }

    @Test
    public void onlineMapMarksTheLocatedPointsCentresOnTheRequestedOneAndOpensItsDetail() {
        startApp();
        // Point 2 is moved to 0,0, so the 12 bundled points give 11 markers.
        PointManager.getInstance().getPointById(2).setLat(0);
        PointManager.getInstance().getPointById(2).setLon(0);
        PointOfInterest p = PointManager.getInstance().getPointById(16);
        OnlineMapActivity activity = (OnlineMapActivity) Device.launch(
                new Intent(app(), OnlineMapActivity.class).putExtra("point_id", 16));
        GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.support_map)).getMap();

        assertEquals(11, map.getMarkers().size());
        assertEquals(p.getLat(), map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(p.getLon(), map.getCameraPosition().target.longitude, 1e-9);
        // Clicking every marker's info window starts exactly one activity, the detail of point 16
        // flagged as coming from the map, and the second startedIntent() finds nothing.
        for (Marker m : map.getMarkers()) {
            map.performInfoWindowClick(m);
        }
        Intent detail = startedIntent();
        assertEquals(PointDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(16, detail.getIntExtra("id", -1));
        assertNull(startedIntent());
        assertTrue(detail.getBooleanExtra("from_map", false));
    }

    @Test
    public void offlineMapShowsTheAtlasMarkersAndTheRequestedBubbleWithItsMenu() throws Exception {
        startApp();
        OfflineMapActivity activity = (OfflineMapActivity) Device.launch(
                new Intent(app(), OfflineMapActivity.class).putExtra("point_id", 16));
        MapView map = mapView(activity);
        File atlas = new File(app().getExternalFilesDir("map"), "alhambra_atlas.zip");
        // The atlas is copied from the raw resource to the external map folder with the same
        // length.
        assertEquals(app().getResources().openRawResource(R.raw.alhambra_atlas).available(), atlas.length());
        assertEquals(1, only(map, TilesOverlay.class).size());
        List<org.osmdroid.bonuspack.overlays.Marker> markers = only(map, org.osmdroid.bonuspack.overlays.Marker.class);
        assertEquals(12, markers.size());

        // The bubble is the map's last child and opens for the requested point 16 first.
        ViewGroup bubble = (ViewGroup) map.getChildAt(map.getChildCount() - 1);
        assertTrue(((TextView) bubble.findViewById(R.id.bubble_title)).getText().toString().startsWith("16. "));
        bubble.findViewById(R.id.bubble_layout).performClick();
        Intent detail = startedIntent();
        assertEquals(16, detail.getIntExtra("id", -1));
        assertTrue(detail.getBooleanExtra("from_map", false));

        org.osmdroid.bonuspack.overlays.Marker one = markers.get(0);
        Point at = map.getProjection().toPixels(one.getPosition(), null);
        // A tap 5 px above the marker's projected position must hit it. The bubble then switches
        // to point 1 while the map keeps one child, so the old bubble was replaced, not stacked.
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.x, at.y - 5, 0);
        assertTrue(one.onSingleTapConfirmed(tap, map));
        bubble = (ViewGroup) map.getChildAt(map.getChildCount() - 1);
        assertTrue(((TextView) bubble.findViewById(R.id.bubble_title)).getText().toString().startsWith("1. "));
        assertEquals(1, map.getChildCount());

        // MenuBuilder gives the activity a menu without an action bar; option 0 of the data dialog
        // turns on the data connection.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_enable_data));
        choose(0);
        assertTrue(map.useDataConnection());

        // With GPS disabled, the target item asks to enable it, and the positive answer opens the
        // location source settings.
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_target));
        assertEquals(activity.getString(R.string.enable_gps_question),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, startedIntent().getAction());
    }

    @Test
    public void laterFixesDrawAndMoveTheLineUntilTheMapCloses() {
        Intent navigation = new Intent(app(), OfflineMapActivity.class).putExtra("navigation_lat", LAT).putExtra("navigation_lon", LON);
        ActivityController<OfflineMapActivity> map = Robolectric.buildActivity(OfflineMapActivity.class, navigation).setup();
        // Each fix is simulated and followed by one idle second, after which the line's first
        // point must sit on that fix.
        for (double lat : new double[] {37.18, 37.19}) {
            locations().simulateLocation(gpsFix(lat, -3.59));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(new GeoPoint(lat, -3.59), only(mapView(map.get()), Polyline.class).get(0).getPoints().get(0));
        }
        map.destroy();
        // Destroying the map must remove every location listener it registered.
        assertTrue(locations().getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void offlineMapLeftWhileLoadingTakesTheTargetAndClosesItsDialog() throws Exception {
        Field firstTime = OfflineMapActivity.class.getDeclaredField("mFirstTime");
        firstTime.setAccessible(true);
        // mFirstTime is static, so it is forced to true to make the loading path run in this
        // instance.
        firstTime.set(null, true);
        // The executor drops every task, so loading never finishes while the target item is
        // pressed and the screen is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(command -> { });
        ActivityController<OfflineMapActivity> map = Robolectric.buildActivity(OfflineMapActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        MenuBuilder menu = new MenuBuilder(map.get());
        map.get().onCreateOptionsMenu(menu);
        map.get().onOptionsItemSelected(menu.findItem(R.id.menu_target));
        map.destroy();
        assertFalse(loading.isShowing());
    }

    @Test
    public void mapTypesOfferThePdfMapOrItsReaderAndOtherMapApps() throws Exception {
        Brirenex main = startApp();
        hold(main, R.id.main_btn3);
        assertNull(startedIntent());
        // With no PDF reader installed, option 2 opens a store page for one.
        choose(2);
        assertEquals("https://play.google.com/store/apps/details?id=com.adobe.reader", startedIntent().getDataString());

        Intent viewPdf = new Intent(Intent.ACTION_VIEW).setType("application/pdf");
        ResolveInfo reader = new ResolveInfo();
        reader.activityInfo = new ActivityInfo();
        reader.activityInfo.packageName = "pdf.reader";
        reader.activityInfo.name = "pdf.reader.View";
        // Registering a resolver for application/pdf makes option 2 open the map PDF, which must
        // be copied to the external map folder with a valid "%PDF" header.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(viewPdf, reader);
        hold(main, R.id.main_btn3);
        choose(2);
        Intent pdf = startedIntent();
        File file = new File(pdf.getData().getPath());
        assertEquals("application/pdf", pdf.getType());
        assertEquals(new File(app().getExternalFilesDir("map"), "alhambra_map.pdf"), file);
        byte[] head = new byte[4];
        FileInputStream in = new FileInputStream(file);
        in.read(head);
        in.close();
        assertEquals("%PDF", new String(head, "US-ASCII"));

        hold(main, R.id.main_btn3);
        choose(3);
        // Option 3 opens a geo URI that begins with the target.
        assertTrue(startedIntent().getDataString().startsWith("geo:" + LAT + "," + LON));
    }

    @Test
    public void locationRulesPreferGpsAndTheLineNeedsAFixAndGpsHardware() {
        startApp();
        // With no last known location the helper returns null, and the map draws no line but
        // toasts that it is getting a location.
        assertNull(MapsUtils.getQuickLocation(app()));
        Intent navigation = new Intent(app(), OfflineMapActivity.class).putExtra("navigation_lat", LAT).putExtra("navigation_lon", LON);
        assertTrue(only(mapView(Device.launch(navigation)), Polyline.class).isEmpty());
        assertEquals(app().getString(R.string.getting_location), ShadowToast.getTextOfLatestToast());

        Location net = new Location(LocationManager.NETWORK_PROVIDER);
        net.setLatitude(1);
        net.setLongitude(2);
        locations().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, net);
        // A network fix is used when it is the only one; once a GPS fix exists it takes
        // precedence.
        assertEquals(1, MapsUtils.getQuickLocation(app()).getLatitude(), 0);
        gpsFix(37.18, -3.59);
        assertEquals(37.18, MapsUtils.getQuickLocation(app()).getLatitude(), 0);

        locations().removeProvider(LocationManager.GPS_PROVIDER);
        // After the GPS provider is removed, the device reports no GPS hardware and no line is
        // drawn even though a fix was set.
        assertFalse(MapsUtils.deviceHasGPSHardware(app()));
        assertTrue(only(mapView(Device.launch(navigation)), Polyline.class).isEmpty());
    }

    private static ShadowLocationManager locations() {
        return shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
    }

    private static ShadowConnectivityManager connectivity() {
        return shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    private static Location gpsFix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // Both the wall-clock time and the elapsed-realtime stamp are set to now.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return fix;
    }

    private static MapView mapView(Activity activity) {
        // Assumes the MapView is the first child of the activity's content view.
        return (MapView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Keeps overlays of the given type in the map's overlay order, so index 0 is the first one
     * added.
     */
    private static <T> List<T> only(MapView map, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Overlay o : map.getOverlays()) {
            if (type.isInstance(o)) {
                found.add(type.cast(o));
            }
        }
        return found;
    }
}

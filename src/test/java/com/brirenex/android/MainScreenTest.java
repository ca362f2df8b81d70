/*
 * Tests the main screen and the screens its buttons open. It covers icons and labels, the zone
 * pager and the point list with distances, switching to German, the tickets link, the shortcut for
 * a subscribed audio guide, zone id ranges, MonumentsAdapter rows, and the fallbacks of the
 * language codes and URLs. Several tests write the stored locale or subscription date and start
 * the app again to see the effect. The @After hook restores the JVM default Locale captured when
 * the test instance was made, so a language switch cannot leak into the next test. Helpers read a
 * button's inner icon and label, build rows through getView, and tap a row and then check the
 * detail intent's id, previous and next extras.
 */
package com.brirenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brirenex.android.activity.ListPointsActivity;
import com.brirenex.android.activity.PointDetailActivity;
import com.brirenex.android.activity.PointsPagerActivity;
import com.brirenex.android.adapter.MonumentsAdapter;
import com.brirenex.android.adapter.PointsPagerAdapter;
import com.brirenex.android.data.PointManager;
import com.brirenex.android.data.PointOfInterest;
import com.brirenex.android.helper.ZoneHelper;
import com.brirenex.android.start.Device;
import com.brirenex.android.utils.ActivityUtils;
import com.brirenex.android.utils.UIUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Locale;

public class MainScreenTest extends AppTest {

    /**
     * Captured when the test instance is built, before the test body can switch language.
     */
    private final Locale mLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(mLocale);
    }

    @Test
    public void mainScreenShowsSixButtonsAndTheCurrentLanguageFlag() {
        Brirenex main = startApp();
        int[] buttons = {R.id.main_btn1, R.id.main_btn2, R.id.main_btn3, R.id.main_btn4, R.id.main_btn5, R.id.main_btn6};
        // In button order; the fifth shows the flag of the current language, English by default.
        int[] icons = {R.drawable.ic_eye, R.drawable.ic_gps, R.drawable.ic_map, R.drawable.ic_brirenex, R.drawable.ic_flag_en, R.drawable.ic_headphones};
        String[] labels = {"View", "Navigate", "Map", "Tickets", "Language", "Audio guide"};
        for (int i = 0; i < 6; i++) {
            assertEquals(icons[i], icon(main, buttons[i]));
            assertEquals(labels[i], label(main, buttons[i]));
        }
        assertTrue(main.findViewById(R.id.main_background).getBackground() instanceof AnimationDrawable);

        // With "de" stored, a fresh start must change the flag on button 5.
        prefs().edit().putString("selected_locale", "de").commit();
        assertEquals(R.drawable.ic_flag_de, icon(startApp(), R.id.main_btn5));
    }

    @Test
    public void viewButtonOpensZonePagesWhoseRowsOpenThePointDetail() {
        click(startApp(), R.id.main_btn1);
        PointsPagerActivity zones = next(PointsPagerActivity.class);
        ViewPager pager = (ViewPager) zones.findViewById(android.R.id.list);
        PointsPagerAdapter adapter = (PointsPagerAdapter) pager.getAdapter();
        assertEquals(4, adapter.getCount());
        String[] titles = {"GENERALIFE", "PALACE OF CHARLES V", "ALCAZABA", "NASRID PALACES"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], adapter.getPageTitle(i));
        }

        // Walks from the last child to the first and keeps overwriting, so the ListView kept is
        // the one with the lowest index.
        ListView generalife = null;
        for (int i = pager.getChildCount() - 1; i >= 0; i--) {
            if (pager.getChildAt(i) instanceof ListView) {
                generalife = (ListView) pager.getChildAt(i);
            }
        }
        // Row 2 of that page is point 3, and its detail must link to 2 as previous and 16 as next.
        assertEquals("3. Court of the Water Channel", name(row(generalife, 2)));
        tapRow(generalife, 2);
        assertDetail(3, 2, 16);
    }

    @Test
    public void listShowsEachPointsDistanceFromTheLastKnownLocationAndOpensItsDetail() {
        Brirenex main = startApp();
        // A last known GPS fix, so that every row can compute a distance.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.176278);
        here.setLongitude(-3.588678);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        hold(main, R.id.main_btn1);
        ListView rows = next(ListPointsActivity.class).getListView();
        assertEquals(12, rows.getAdapter().getCount());
        for (int i = 0; i < 12; i++) {
            TextView distance = (TextView) row(rows, i).findViewById(R.id.row_point_txt_distance);
            assertEquals(View.VISIBLE, distance.getVisibility());
            // Each distance must be whole metres followed by " m.".
            assertTrue(distance.getText().toString().matches("\\d+ m\\."));
        }
        // Row 4 is point 17, with neighbours 16 and 18.
        tapRow(rows, 4);
        assertDetail(17, 16, 18);
    }

    @Test
    public void choosingDeutschSavesItRestartsInGermanAndShowsGermanPointTexts() {
        Brirenex main = startApp();
        click(main, R.id.main_btn5);
        // Option 2 is German, as the saved "de" shows; the old main screen finishes and a new one
        // starts in German.
        choose(2);
        assertEquals("de", prefs().getString("selected_locale", ""));
        assertTrue(main.isFinishing());

        Brirenex german = next(Brirenex.class);
        assertEquals("Ansehen", label(german, R.id.main_btn1));
        assertEquals("Eintrittskarten", label(german, R.id.main_btn4));
        assertEquals(R.drawable.ic_flag_de, icon(german, R.id.main_btn5));

        hold(german, R.id.main_btn1);
        ListView rows = next(ListPointsActivity.class).getListView();
        assertEquals("1. Einführung", name(row(rows, 0)));
        tapRow(rows, 0);
        PointDetailActivity detail = next(PointDetailActivity.class);
        assertEquals("1. Einführung", text(detail, R.id.point_detail_txt_name));
        assertTrue(text(detail, R.id.point_detail_txt_description).startsWith("Ausgangspunkt des Rundgangs"));
    }

    @Test
    public void ticketsButtonOpensTheLocalizedTicketsPage() {
        click(startApp(), R.id.main_btn4);
        Intent browser = startedIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://en.m.ticketshop.example/tickets/audioguide", browser.getDataString());
    }

    @Test
    public void audioGuideButtonWhenSubscribedSaysSoAndOpensTheZones() {
        // Any stored date counts as subscribed: the button toasts and goes straight to the zones,
        // with no purchase dialog.
        prefs().edit().putLong("suscription_date", 1000L).commit();
        click(startApp(), R.id.main_btn6);
        assertEquals("You already have the audio guide", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        next(PointsPagerActivity.class);
    }

    @Test
    public void zonesTakeTheirPointsByIdRangeAnd777TakesThemAll() {
        ArrayList<PointOfInterest> points = new ArrayList<PointOfInterest>();
        // The ids sit at the edges of each zone's range, plus 60, which lies beyond all four
        // ranges.
        for (int id : new int[] {1, 15, 16, 30, 31, 38, 39, 59, 60}) {
            points.add(point(id));
        }
        PointManager.getInstance().setPoints(points);
        // From these asserts: 768 covers 1..15, 771 covers 16..30, 769 covers 31..38 and 770
        // covers 39..59. ids() skips nulls, while a size of 15 for zone 768 shows its list also
        // holds null slots for the absent ids 2..14.
        assertEquals("[1, 15]", ids(ZoneHelper.getPointsForZone(768)));
        assertEquals("[16, 30]", ids(ZoneHelper.getPointsForZone(771)));
        assertEquals("[31, 38]", ids(ZoneHelper.getPointsForZone(769)));
        assertEquals("[39, 59]", ids(ZoneHelper.getPointsForZone(770)));
        assertEquals(15, ZoneHelper.getPointsForZone(768).size());
        // 777 returns a list equal to all points, including 60, and 772 matches nothing.
        assertEquals(points, ZoneHelper.getPointsForZone(777));
        assertTrue(ZoneHelper.getPointsForZone(772).isEmpty());
    }

    @Test
    public void pointRowsHideTheDistanceWithoutALocationAndHideMissingPoints() {
        // A bare Activity gives the adapter a Context without any app screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<PointOfInterest> points = new ArrayList<PointOfInterest>();
        points.add(point(3));
        // A null entry must render as a GONE row instead of failing.
        points.add(null);
        ListView list = new ListView(activity);
        // A null location hides the distance.
        list.setAdapter(new MonumentsAdapter(activity, points, Constants.LANGUAGECODE_EN, null));
        assertEquals("3. Point 3", name(row(list, 0)));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.row_point_txt_distance).getVisibility());
        assertEquals(View.GONE, row(list, 1).getVisibility());

        points.set(1, point(4));
        // A latitude of 0 counts as no position, so the distance stays hidden even with a
        // location.
        points.get(1).setLat(0);
        // A new Location defaults to 0,0, which is enough to show point 3's distance.
        list.setAdapter(new MonumentsAdapter(activity, points, Constants.LANGUAGECODE_EN, new Location(LocationManager.GPS_PROVIDER)));
        View recycled = row(list, 0);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.row_point_txt_distance).getVisibility());
        // Passing the visible row as convertView shows that a recycled row hides the distance
        // again instead of keeping it.
        View zero = list.getAdapter().getView(1, recycled, list);
        assertEquals(View.GONE, zero.findViewById(R.id.row_point_txt_distance).getVisibility());
    }

    @Test
    public void languageCodesAndTicketsAndShopUrlsFallBackForUnknownLanguages() {
        String[] languages = {"en", "fr", "de", "es", "it"};
        // Codes 1 to 5 map to en, fr, de, es and it in order; unknown "pt" gives 1, and unknown
        // code 9 gives "en".
        for (int code = 1; code <= 5; code++) {
            assertEquals(code, UIUtils.localeToLanguageCode(languages[code - 1]));
        }
        assertEquals(1, UIUtils.localeToLanguageCode("pt"));
        assertEquals("de", UIUtils.languageCodeToString(3));
        assertEquals("es", UIUtils.languageCodeToString(4));
        assertEquals("en", UIUtils.languageCodeToString(9));
        assertEquals("http://de.m.ticketshop.example/eintrittskarten/audio-fuehrung", ActivityUtils.getLocalizedTicketsURL("de"));
        // Unknown languages get the Spanish tickets page but the English shop page.
        assertEquals(ActivityUtils.getLocalizedTicketsURL("es"), ActivityUtils.getLocalizedTicketsURL("pt"));
        assertEquals("http://it.m.ticketshop.example/ingressi/audioguida-shop", ActivityUtils.getShopUrlForLanguage("it"));
        assertEquals(ActivityUtils.getShopUrlForLanguage("en"), ActivityUtils.getShopUrlForLanguage("pt"));
    }

    /**
     * Map order equals the id, which gives the row prefix "3." in the row test; the coordinates
     * are non-zero so a distance can show.
     */
    private static PointOfInterest point(int id) {
        PointOfInterest p = new PointOfInterest();
        p.setId(id);
        p.setMapOrder(Integer.toString(id));
        p.setName("Point " + id);
        p.setLat(37.17);
        p.setLon(-3.58);
        return p;
    }

    private static String ids(ArrayList<PointOfInterest> points) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (PointOfInterest p : points) {
            if (p != null) {
                ids.add(p.getId());
            }
        }
        return ids.toString();
    }

    private static int icon(Activity activity, int button) {
        // The button ids are containers; the icon and the text are inner views found by shared
        // ids.
        ImageButton image = (ImageButton) activity.findViewById(button).findViewById(R.id.iconized_button_img);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static String label(Activity activity, int button) {
        return ((TextView) activity.findViewById(button).findViewById(R.id.iconized_button_text)).getText().toString();
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.row_point_txt_name)).getText().toString();
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row.
        return list.getAdapter().getView(position, null, list);
    }

    private static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        // Settles so the activity started by the click is recorded before assertDetail reads it.
        Device.settle();
    }

    private static void assertDetail(int id, int previous, int next) {
        // A missing extra reads as 0, so an absent previous or next extra fails against the
        // expected id.
        Intent detail = startedIntent();
        assertEquals(PointDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getIntExtra("id", 0));
        assertEquals(previous, detail.getIntExtra("previous", 0));
        assertEquals(next, detail.getIntExtra("next", 0));
    }
}

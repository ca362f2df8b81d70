/*
 * Robolectric tests that drive the point detail screen from a fresh app start and check what it
 * shows and which intents it starts. openDetail stores the chosen locale before moving to a point,
 * so the French or English texts asserted depend on that order. The tests cover several areas: the
 * picture pager and its arrows, previous and next navigation, the go-there button with and without
 * a network, the full-screen picture and gallery screens, and how the point model falls back for
 * texts, audio and empty picture fields.
 */
package com.brirenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.brirenex.android.activity.OfflineMapActivity;
import com.brirenex.android.activity.OnlineMapActivity;
import com.brirenex.android.activity.PointDetailActivity;
import com.brirenex.android.activity.ShowImageActivity;
import com.brirenex.android.activity.ShowImagesPagerActivity;
import com.brirenex.android.data.PointManager;
import com.brirenex.android.data.PointOfInterest;
import com.brirenex.android.utils.ActivityUtils;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class PointDetailTest extends AppTest {

    /**
     * Starts the app, saves the locale, then opens the point by id and returns the detail activity
     * that was started. The locale must be saved before moveToPointById so the new screen reads it
     * when it is built.
     */
    private static PointDetailActivity openDetail(String locale, int id) {
        Brirenex main = startApp();
        // commit() writes synchronously, so the value is already stored when the detail screen
        // reads it.
        app().getSharedPreferences("brirenex_preferences", 0).edit().putString("selected_locale", locale).commit();
        ActivityUtils.moveToPointById(main, id);
        return next(PointDetailActivity.class);
    }

    @Test
    public void detailShowsThePointPagesItsPicturesAndMovesToItsNeighbours() {
        // The name shown is prefixed with the point's number, as in "3. Cour du Canal".
        PointDetailActivity detail = openDetail("fr", 3);
        assertEquals("3. Cour du Canal", text(detail, R.id.point_detail_txt_name));
        assertTrue(text(detail, R.id.point_detail_txt_description).startsWith("Cour allongée"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.point_detail_layout_social).getVisibility());

        ViewPager pager = (ViewPager) detail.findViewById(R.id.point_detail_view_pager);
        // Point 3 has three pictures and the pager starts on item 0, so there is no left arrow to
        // show.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, detail.findViewById(R.id.point_detail_btn_arrow_L).getVisibility());
        // The first right press moves to item 1, where the left arrow appears.
        click(detail, R.id.point_detail_btn_arrow_R);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.point_detail_btn_arrow_L).getVisibility());
        // A second press reaches item 2, the last of three, so the right arrow hides.
        click(detail, R.id.point_detail_btn_arrow_R);
        assertEquals(View.GONE, detail.findViewById(R.id.point_detail_btn_arrow_R).getVisibility());

        // Previous finishes this screen and opens a new detail for point 2 instead of stacking on
        // top of it.
        click(detail, R.id.ab_point_detail_previous);
        PointDetailActivity previous = next(PointDetailActivity.class);
        assertTrue(detail.isFinishing());
        assertEquals("2. Generalife", text(previous, R.id.point_detail_txt_name));
        // Next from point 2 asks for point 3 again, which is read from the EXTRA_ID of the started
        // intent.
        click(previous, R.id.ab_point_detail_next);
        assertEquals(3, startedIntent().getIntExtra(PointDetailActivity.EXTRA_ID, -1));
    }

    @Test
    public void goThereOpensTheOnlineMapOrTheOfflineOneAndALongPressLetsChoose() {
        PointDetailActivity detail = openDetail("en", 2);
        // With the default network state, go-there opens the online map and passes the point as
        // point_id.
        click(detail, R.id.point_detail_btn_go_there);
        Intent online = startedIntent();
        assertEquals(OnlineMapActivity.class.getName(), online.getComponent().getClassName());
        assertEquals(2, online.getIntExtra("point_id", -1));

        // Clearing the active network makes the same button choose the offline map.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(detail, R.id.point_detail_btn_go_there);
        assertEquals(OfflineMapActivity.class.getName(), startedIntent().getComponent().getClassName());

        // A long press starts nothing by itself but offers a choice; item 0 opens the online map
        // even though there is no network.
        hold(detail, R.id.point_detail_btn_go_there);
        assertNull(startedIntent());
        choose(0);
        assertEquals(OnlineMapActivity.class.getName(), startedIntent().getComponent().getClassName());
    }

    @Test
    public void picturesOpenFullScreenWithZoomAndTheGalleryAtTheTappedOne() {
        PointDetailActivity detail = openDetail("en", 3);
        // Tapping the main picture opens the full-screen view with the first file of point 3.
        click(detail, R.id.point_detail_img);
        ShowImageActivity image = next(ShowImageActivity.class);
        assertEquals("5.-Acequia.jpg", image.getIntent().getStringExtra(ShowImageActivity.EXTRA_FILENAME));
        ImageViewTouch zoom = (ImageViewTouch) image.findViewById(R.id.show_image_img);
        // Gives the zoom view 200x200 bounds before the zoom button is used.
        zoom.layout(0, 0, 200, 200);
        // Each zoom press steps the scale from 1 to 2 to 4 and back to 1. Idling the main looper
        // 300 ms lets the posted zoom work run before the scale is read.
        for (float scale : new float[] {2f, 4f, 1f}) {
            click(image, R.id.show_image_btn_zoom);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            assertEquals(scale, zoom.getScale(), 0.01f);
        }

        ViewPager pager = (ViewPager) detail.findViewById(R.id.point_detail_view_pager);
        // Tapping the pager's second page opens the gallery with all three image names and clicked
        // index 1. The gallery's pager, the first child of the content view, opens on that page.
        pager.getChildAt(1).performClick();
        ShowImagesPagerActivity gallery = next(ShowImagesPagerActivity.class);
        assertEquals(Arrays.asList("img5", "img5_1", "img5_2"),
                gallery.getIntent().getStringArrayListExtra(ShowImagesPagerActivity.EXTRA_IMAGES));
        assertEquals(1, gallery.getIntent().getIntExtra(ShowImagesPagerActivity.EXTRA_CLICKED_INDEX, -1));
        assertEquals(1, ((ViewPager) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0)).getCurrentItem());
    }

    @Test
    public void pointTextsFallBackToThePlainFieldsAndSkipEmptyPictures() {
        startApp();
        PointOfInterest p = PointManager.getInstance().getPointById(3);
        // Point 3 has no Spanish full description, so the Spanish call returns the plain one. The
        // Italian audio likewise falls back to "audio_3".
        assertEquals(p.getFullDescription(), p.getFullDescription(Constants.LANGUAGECODE_ES));
        assertEquals("audio_3", p.getAudioUrl(Constants.LANGUAGECODE_IT));

        // An empty second picture is dropped from getImageUrls, leaving the first and the third.
        p.setImage2Url("");
        assertEquals(Arrays.asList("5.-Acequia.jpg", "5.2.-Visita--desde-el-Mirador.jpg"), p.getImageUrls());
    }
}

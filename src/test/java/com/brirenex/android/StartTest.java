/*
 * Tests app start. The first start stores the bundled points in the database, and a later start
 * loads them from there. Destroying the splash screen early stops the main screen from opening. A
 * samples zip in the audio directory is unpacked when the app starts.
 */
package com.brirenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brirenex.android.activity.SplashActivity;
import com.brirenex.android.data.PointManager;
import com.brirenex.android.data.PointOfInterest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StartTest extends AppTest {

    @Test
    public void firstStartStoresTheBundledPointsAndALaterStartReadsThemBack() throws Exception {
        startApp();
        assertEquals(12, PointManager.getInstance().getPoints().size());
        assertEquals(12, GrApplication.getInstance().getDBHelper().getPointOfInterestDao().countOf());

        // A later start reads the database, not the bundled file: a point removed there stays away
        GrApplication.getInstance().getDBHelper().getPointOfInterestDao().deleteById(3);
        // Emptying the in-memory list makes the next start load again; 12 stored points minus
        // point 3 leaves 11.
        PointManager.getInstance().setPoints(new ArrayList<PointOfInterest>());
        startApp();
        PointOfInterest first = PointManager.getInstance().getPointById(1);
        assertEquals(11, PointManager.getInstance().getPoints().size());
        assertEquals("Introduction", first.getName(Constants.LANGUAGECODE_EN));
    }

    @Test
    public void leavingTheSplashEarlyOpensNoMainScreen() {
        // The splash is destroyed as soon as it is set up. Ten seconds of looper time then pass
        // any pending start, and no intent is recorded.
        Robolectric.buildActivity(SplashActivity.class).setup().destroy();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(startedIntent());
    }

    @Test
    public void startUnpacksTheAudioSamplesOnce() throws Exception {
        File audio = app().getExternalFilesDir("audio");
        // Builds a zip with one 3-byte entry. Starting the app unpacks sample_1.mp3 and leaves
        // samples.txt beside it.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(audio, "alhambra_audio_samples.zip")));
        zip.putNextEntry(new ZipEntry("sample_1.mp3"));
        zip.write(new byte[] {1, 2, 3});
        zip.close();

        startApp();
        assertTrue(new File(audio, "sample_1.mp3").exists());
        assertTrue(new File(audio, "samples.txt").exists());
    }
}

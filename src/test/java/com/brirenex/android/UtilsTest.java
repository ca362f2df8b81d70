/*
 * Runs the app's utility classes through Robolectric on top of AppTest's fresh-install setup, so
 * every case starts with no stored points. Each test drives one helper class and checks its
 * outputs, and the expected values double as worked examples of the rounding and fallback rules
 * each helper applies.
 */
package com.brirenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;

import com.brirenex.android.data.PointOfInterest;
import com.brirenex.android.utils.ActivityUtils;
import com.brirenex.android.utils.FileUtils;
import com.brirenex.android.utils.ImageUtils;
import com.brirenex.android.utils.StringUtils;
import com.brirenex.android.utils.UIUtils;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UtilsTest extends AppTest {

    @Test
    public void fileUtilsWritesReadsAndCopiesFiles() throws Exception {
        ArrayList<PointOfInterest> points = FileUtils.readPointsFromRAWFile(app(), R.raw.points);
        // The name is set with an HTML entity. Reading it back as "Alcázar" shows that the write
        // and read round trip turns entities into plain characters.
        points.get(0).setName("Alc&aacute;zar");
        assertTrue(FileUtils.writePointsJsonFile(points));
        // writePointsJsonFile takes no path, so this reads back points.json from the external
        // cache directory, where the write is expected to land.
        ArrayList<PointOfInterest> back = FileUtils.readPointsFromJSONFile(app().getExternalCacheDir() + "/points.json");
        assertEquals(12, back.size());
        assertEquals("Alcázar", back.get(0).getName());
        assertEquals("Einführung", back.get(0).getName(Constants.LANGUAGECODE_DE));
        assertEquals(points.get(11).getId(), back.get(11).getId());

        File pdf = new File(app().getCacheDir(), "map.pdf");
        assertTrue(FileUtils.copy(app(), R.raw.alhambra_map, pdf.getPath()));
        byte[] copied = FileUtils.getBytesFromFile(pdf);
        // The copy must match the raw resource byte for byte in length, and it must begin with the
        // PDF signature.
        assertEquals(app().getResources().openRawResource(R.raw.alhambra_map).available(), copied.length);
        assertEquals("%PDF", new String(copied, 0, 4, "US-ASCII"));

        assertEquals("999 B", FileUtils.humanReadableByteCount(999, true));
        assertEquals("1.0 kB", FileUtils.humanReadableByteCount(1000, true));
        assertEquals("5.2 MB", FileUtils.humanReadableByteCount(5200000, true));
        assertEquals("1000 B", FileUtils.humanReadableByteCount(1000, false));
        assertEquals("1.5 KiB", FileUtils.humanReadableByteCount(1536, false));
    }

    @Test
    public void fileUtilsPicksAudioGuidesAndUnpacksOnlyInsideTheFolder() throws Exception {
        assertTrue(FileUtils.getAudioGuideUrlForLanguage("de").endsWith("/audio/de/alhambra_de.zip"));
        assertTrue(FileUtils.getAudioGuideUrlForLanguage("fr").endsWith("/audio/fr/alhambra_fr.zip"));
        assertTrue(FileUtils.getAudioGuideUrlForLanguage("pt").endsWith("/audio/en/alhambra_en2.zip"));
        assertEquals("alhambra.zip", FileUtils.getAudioGuideFileForLanguage("es"));
        assertEquals("alhambra_it.zip", FileUtils.getAudioGuideFileForLanguage(Constants.LANGUAGECODE_IT));
        assertEquals("alhambra_en.zip", FileUtils.getAudioGuideFileForLanguage("pt"));

        File dir = new File(app().getCacheDir(), "unzip");
        dir.mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "a.zip")));
        // "../evil.mp3" names a path outside the folder. "sub/" is a directory entry, which is why
        // it gets an empty body.
        for (String name : new String[] {"../evil.mp3", "sub/", "sub/b.mp3", "audio_1.mp3"}) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(name.endsWith("/") ? new byte[0] : new byte[] {7});
        }
        zip.close();
        assertTrue(FileUtils.unpackZip(dir.getPath(), "a.zip"));
        assertTrue(new File(dir, "audio_1.mp3").exists());
        assertTrue(new File(dir, "sub/b.mp3").exists());
        // The cache directory is the parent of the unzip folder, so this is where the "../" entry
        // would have landed if it had been written.
        assertFalse(new File(app().getCacheDir(), "evil.mp3").exists());
        assertFalse(FileUtils.unpackZip(dir.getPath(), "missing.zip"));
    }

    @Test
    public void stringUtilsFormatsTitlesTextsAndDistances() {
        PointOfInterest p = FileUtils.readPointsFromRAWFile(app(), R.raw.points).get(0);
        assertEquals("1. Introducción", StringUtils.getPointTitle(p));
        assertEquals("1. Introduction", StringUtils.getLocalizedPointTitle(p, Constants.LANGUAGECODE_EN));
        // With no map order, titles lose their "1. " prefix, and a null point gives an empty
        // title.
        p.setMapOrder(null);
        assertEquals("Introduzione", StringUtils.getLocalizedPointTitle(p, Constants.LANGUAGECODE_IT));
        assertEquals("Introducción", StringUtils.getPointTitle(p));
        assertEquals("", StringUtils.getPointTitle(null));

        assertEquals("", StringUtils.capitalize(null));
        assertEquals("", StringUtils.capitalize(""));
        assertEquals("A", StringUtils.capitalize("a"));
        // Only the first letter is upper case and the rest is lowered, so "pATIO" becomes "Patio".
        assertEquals("Patio de los leones", StringUtils.capitalize("pATIO DE LOS LEONES"));

        // Named and numeric entities become characters, quote entities become a backslash-escaped
        // quote, and the escaped "<br\/>" becomes a newline.
        assertEquals("Alcázar \\\"Ñ\\\" 'ü' ñ\nÚ",
                StringUtils.stripHTML("Alc&aacute;zar &quot;Ñ&quot; &#39;&uuml;&apos; &ntilde;<br\\/>&Uacute;"));

        GeoPoint gate = new GeoPoint(37.17, -3.59);
        // 0.002 degrees of latitude is about 222 m, which is shown in metres. 0.02 degrees is
        // about 2.2 km, shown in Km, with the decimal separator depending on the locale.
        assertTrue(StringUtils.humanReadableDistance(gate, new GeoPoint(37.172, -3.59)).matches("2\\d\\d m\\."));
        assertTrue(StringUtils.humanReadableDistance(gate, new GeoPoint(37.19, -3.59)).matches("2[.,]2 Km\\."));
    }

    @Test
    public void imageUtilsMapsRawImagesAndSamplesBitmaps() {
        ImageUtils.initRawImages();
        assertEquals(R.raw.img1, (int) ImageUtils.getRawImage("1-introduccion.jpg"));
        assertEquals(-1, (int) ImageUtils.getRawImage("unknown.jpg"));
        PointOfInterest p = new PointOfInterest();
        p.setImageUrl("16-Palacio-Carlos-V.jpg");
        assertEquals(R.raw.img16, ImageUtils.getRawResourceForPoint(p));
        p.setImageUrl("unknown.jpg");
        assertEquals(-1, ImageUtils.getRawResourceForPoint(p));
        assertEquals(-1, ImageUtils.getRawResourceForPoint(null));

        BitmapFactory.Options size = new BitmapFactory.Options();
        size.outWidth = 160;
        size.outHeight = 120;
        assertEquals(1, ImageUtils.calculateInSampleSize(size, 160, 120));
        assertEquals(2, ImageUtils.calculateInSampleSize(size, 96, 72));
        size.outWidth = 120;
        size.outHeight = 160;
        assertEquals(3, ImageUtils.calculateInSampleSize(size, 40, 40));

        Bitmap sampled = ImageUtils.decodeSampledBitmapFromResource(app().getResources(), R.raw.img1, 96, 72);
        assertEquals(80, sampled.getWidth());
        assertEquals(60, sampled.getHeight());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void uiUtilsWritesOnAMutableMarkerAndConvertsDensity() {
        // hdpi has a density of 1.5, so 11 × 1.5 = 16.5 rounds up to 17.
        assertEquals(17, UIUtils.convertToPixels(app(), 11));
        assertEquals(0, UIUtils.convertToPixels(app(), 0));
        Bitmap marker = BitmapFactory.decodeResource(app().getResources(), R.drawable.marker_red);
        Bitmap bm = UIUtils.writeTextOnDrawable(app(), R.drawable.marker_red, "12");
        // The text is drawn on a mutable copy that keeps the marker's size.
        assertTrue(bm.isMutable());
        assertEquals(marker.getWidth(), bm.getWidth());
        assertEquals(marker.getHeight(), bm.getHeight());
    }

    @Test
    public void activityUtilsListsRegistrationErrors() {
        assertTrue(ActivityUtils.getRegistrationErrors(app(), "visitor@example.com", "12345").isEmpty());
        String badEmail = app().getString(R.string.invalid_email);
        String badNumber = app().getString(R.string.invalid_number);
        assertEquals(Arrays.asList(badEmail), ActivityUtils.getRegistrationErrors(app(), "visitor@", "12345"));
        // A number made only of spaces counts as missing. When both fields are bad, the email
        // error comes first.
        assertEquals(Arrays.asList(badNumber), ActivityUtils.getRegistrationErrors(app(), "visitor@example.com", "  "));
        assertEquals(Arrays.asList(badEmail, badNumber), ActivityUtils.getRegistrationErrors(app(), "", ""));
    }

    @Test
    public void activityUtilsSwitchesWifiOffOnADeviceWithoutBluetooth() {
        // Bluetooth is marked unsupported so the shutdown path runs without a Bluetooth adapter;
        // the only thing checked is that Wi-Fi is switched off.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ActivityUtils.shutdownWirelessConnections(app());
        assertFalse(wifi.isWifiEnabled());
    }
}

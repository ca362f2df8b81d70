/*
 * Tests the data layer without the UI. It parses the bundled points JSON and round-trips it
 * through PointJson. It checks PointManager's neighbour lookup and how it replaces stored
 * resources. It also covers the disk, LRU and image loader caches. The bundled resource holds 12
 * points with non-contiguous ids, so neighbour queries jump over gaps. The cache test chains its
 * steps: files saved early are later aged with setLastModified, so deleteFirst is checked both by
 * file count and by which name disappears.
 */
package com.brirenex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brirenex.android.data.PointManager;
import com.brirenex.android.data.PointOfInterest;
import com.brirenex.android.data.PointResource;
import com.brirenex.android.helper.BitmapLruCache;
import com.brirenex.android.helper.ImageLoader;
import com.brirenex.android.helper.SimpleDiskCache;
import com.brirenex.android.json.PointJson;
import com.brirenex.android.utils.FileUtils;

import org.json.JSONException;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

public class DataTest extends AppTest {

    private static ArrayList<PointOfInterest> bundled() {
        // The manager test calls this twice, so it can edit one list and compare it with another
        // read of the resource.
        return FileUtils.readPointsFromRAWFile(app(), R.raw.points);
    }

    @Test
    public void pointJsonReadsLocalizedPointsAndRoundTripsWhatItWrites() throws Exception {
        ArrayList<PointOfInterest> points = bundled();
        assertEquals(12, points.size());
        PointOfInterest p = points.get(0);
        assertEquals("Introduction", p.getName(Constants.LANGUAGECODE_EN));
        assertEquals("Einführung", p.getName(Constants.LANGUAGECODE_DE));
        assertEquals("Introducción", p.getName(Constants.LANGUAGECODE_ES));
        // Each resource carries the id of the point it belongs to.
        assertEquals(1, p.getResources().get(0).getPointId());

        // Every field checked below must survive JSON output and parsing, including the fifth
        // resource's German value and the French description.
        PointOfInterest back = PointJson.getPointFromJSON(PointJson.pointToJson(p));
        assertEquals(p.getId(), back.getId());
        assertEquals(p.getName(), back.getName());
        assertEquals(p.getFullDescription(), back.getFullDescription());
        assertEquals(p.getAudioUrl(), back.getAudioUrl());
        assertEquals(p.getImageUrl(), back.getImageUrl());
        assertEquals(p.getMapOrder(), back.getMapOrder());
        assertEquals(p.getCategoryId(), back.getCategoryId());
        assertEquals(p.getLat(), back.getLat(), 1e-9);
        assertEquals(p.getLon(), back.getLon(), 1e-9);
        assertEquals(p.getResources().size(), back.getResources().size());
        PointResource r = back.getResources().get(4);
        assertEquals(p.getResources().get(4).getValue(), r.getValue());
        assertEquals(Constants.LANGUAGECODE_DE, r.getLanguageCode());
        assertEquals(1, r.getPointId());
        assertEquals(p.getFullDescription(Constants.LANGUAGECODE_FR), back.getFullDescription(Constants.LANGUAGECODE_FR));

        // JSON with no points array yields an empty list. An element holding only an id, or a
        // resource holding only a language code, must throw JSONException, so a partly valid
        // document is rejected outright.
        assertTrue(PointJson.parsePointsJSON("{}").isEmpty());
        try {
            PointJson.parsePointsJSON("{\"points\":[{\"id\":1},{\"id\":2,\"resources\":[{\"languageCode\":\"x\"}]}]}");
            fail("a malformed element was accepted");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void pointManagerFindsNeighboursAndReplacesStoredResources() throws Exception {
        // The bundled points are loaded before any query.
        PointManager.getInstance().updatePoints(bundled());
        PointManager manager = PointManager.getInstance();
        assertEquals("Introduction", manager.getPointById(1).getName(Constants.LANGUAGECODE_EN));
        assertNull(manager.getPointById(99));
        // Neighbours follow list order: point 1 has no previous (-1), 2 follows 1, 3 comes before
        // 16, 40 before 41, and 41 is last. An unknown id gives -1 both ways.
        assertEquals(-1, manager.getPreviousId(1));
        assertEquals(2, manager.getNextId(1));
        assertEquals(3, manager.getPreviousId(16));
        assertEquals(40, manager.getPreviousId(41));
        assertEquals(-1, manager.getNextId(41));
        assertEquals(-1, manager.getNextId(99));
        assertEquals(-1, manager.getPreviousId(99));

        // Resource rows counted before the update, so the count afterwards shows how many rows
        // point 1's replacement removed.
        long stored = GrApplication.getInstance().getDBHelper().getPointResourceDao().countOf();
        ArrayList<PointOfInterest> again = bundled();
        PointOfInterest first = again.get(0);
        PointResource only = new PointResource();
        only.setLanguageCode(Constants.LANGUAGECODE_EN);
        only.setResourceType(PointJson.FIELD_NAME);
        only.setValue("Welcome");
        // Point 1 keeps a single English name resource in place of all its bundled ones.
        first.getResources().clear();
        first.addResource(only);
        manager.updatePoints(again);
        // The in-memory list is emptied, yet point 1 is still found below, so these lookups
        // reflect what updatePoints persisted.
        manager.setPoints(new ArrayList<PointOfInterest>());
        PointOfInterest reread = manager.getPointById(1);
        assertEquals(1, reread.getResources().size());
        assertEquals("Welcome", reread.getName(Constants.LANGUAGECODE_EN));
        // With no German resource left, the German name falls back to the Spanish text.
        assertEquals("Introducción", reread.getName(Constants.LANGUAGECODE_DE));
        assertEquals(manager.getPointById(2).getResources().size(), bundled().get(1).getResources().size());
        // A net loss of seven rows means point 1's old rows went and the one new row came in, so
        // point 1 had eight rows before.
        assertEquals(stored - 7, GrApplication.getInstance().getDBHelper().getPointResourceDao().countOf());
    }

    @Test
    public void diskCacheStoresPerIdAndEvictsOnlyTheOldestFile() throws Exception {
        // A subdirectory of its own, so the eviction counts see only the files made here.
        File dir = new File(app().getCacheDir(), "disk");
        dir.mkdirs();
        String path = dir.getAbsolutePath() + "/";
        byte[] data = {1, 2, 3, 4};
        // The id is a URL with a query string; the file is named by its URL-encoded form, which is
        // why that form is used further down.
        SimpleDiskCache.save(data, path, "http://host/a.jpg?w=1");
        assertArrayEquals(data, SimpleDiskCache.getData(path, "http://host/a.jpg?w=1"));
        assertNull(SimpleDiskCache.getData(path, "http://host/b.jpg"));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        SimpleDiskCache.save(new ByteArrayInputStream(png.toByteArray()), path, "pic");
        assertEquals(30, SimpleDiskCache.getBitmap(path, "pic").getWidth());
        assertNull(SimpleDiskCache.getBitmap(path, "none"));

        // Sized for exactly one 10x10 ARGB_8888 bitmap (10*10*4 bytes), so putting v evicts u.
        BitmapLruCache lru = new BitmapLruCache(10 * 10 * 4);
        lru.put("u", 10, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        lru.put("v", 10, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        assertNull(lru.get("u", 10));

        Bitmap memory = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The memory cache keys on URL and size together: size 100 hits and 200 misses.
        ImageLoader.saveBitmapToCache("http://host/m.jpg", 100, memory);
        assertSame(memory, ImageLoader.getBitmapFromLruCache("http://host/m.jpg", 100));
        assertNull(ImageLoader.getBitmapFromLruCache("http://host/m.jpg", 200));
        ImageView view = new ImageView(app());
        // A memory hit is returned without touching the view, while the disk hit for "pic" both
        // returns the 30-wide bitmap and sets it on the view.
        assertSame(memory, ImageLoader.load("http://host/m.jpg", view, 100, path));
        assertNull(view.getDrawable());
        assertEquals(30, ImageLoader.load("pic", view, 100, path).getWidth());
        assertEquals(30, view.getDrawable().getIntrinsicWidth());

        // Four files with set ages: old 20 s, mid 10 s, and both pic and the encoded URL file at
        // now.
        File old = new File(path, "old");
        File mid = new File(path, "mid");
        old.createNewFile();
        mid.createNewFile();
        long now = System.currentTimeMillis();
        old.setLastModified(now - 20000);
        mid.setLastModified(now - 10000);
        new File(path, "pic").setLastModified(now);
        new File(path, URLEncoder.encode("http://host/a.jpg?w=1", "UTF-8")).setLastModified(now);
        // With four files and a limit of 4 nothing is removed; with a limit of 3 one file goes,
        // and it must be the oldest.
        SimpleDiskCache.deleteFirst(path, 4);
        assertEquals(4, dir.listFiles().length);
        SimpleDiskCache.deleteFirst(path, 3);
        assertFalse(old.exists());
        assertTrue(mid.exists());
        // pic is made the oldest at 30 s; with three files and a limit of 2 it is removed and mid
        // stays, so age decides and not order of saving.
        new File(path, "pic").setLastModified(now - 30000);
        SimpleDiskCache.deleteFirst(path, 2);
        assertFalse(new File(path, "pic").exists());
        assertTrue(mid.exists());
    }
}

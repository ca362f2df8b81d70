/*
 * Stores and reads files in a per-type directory under the app's external cache, naming each file
 * by its URL-encoded data id. Every save first trims the directory, deleting its single oldest
 * file when the count exceeds the cap for that directory, and then writes the new file. Reads
 * return null when the directory is unavailable or the file is absent. A null cachePath, which the
 * directory creator yields without external storage, makes every operation do nothing.
 */
package com.brirenex.android.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brirenex.android.GrApplication;
import com.brirenex.android.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SimpleDiskCache {

    private static final int MAX_FILES_CACHE_DEFAULT = 20;
    private static final int MAX_FILES_CACHE_PICTURE = 50;

    /**
     * Null when no external cache directory exists; in that case getMaxFilesCache gives 0 for
     * every path.
     */
    public static final String PICTURE_CACHE_DIR = createExternalStorageCacheDirectory("picture");

    /**
     * PICTURE_CACHE_DIR is capped at MAX_FILES_CACHE_PICTURE (50), other directories at 20, and 0
     * when there is no external storage.
     */
    private static int getMaxFilesCache(String cachePath) {
        if (PICTURE_CACHE_DIR == null) {
            return 0;
        }
        else if (cachePath.equals(PICTURE_CACHE_DIR)) {
            return MAX_FILES_CACHE_PICTURE;
        } else {
            return MAX_FILES_CACHE_DEFAULT;
        }
    }

    public static void save(InputStream is, String cachePath, String dataId) throws IOException {
        if (cachePath != null) {
            FileOutputStream fos;

            // Trimming runs before the write and removes at most one file. With a cap of 20, a
            // directory already holding 21 files drops to 20 and is back at 21 after this save.
            deleteFirst(cachePath, getMaxFilesCache(cachePath));

            try {
                // The id is URL-encoded so it forms a single file name: for example, "a b/c"
                // becomes "a+b%2Fc". An opening or encoding failure is printed and the save is
                // skipped without an exception.
                fos = new FileOutputStream(cachePath + URLEncoder.encode(dataId, "UTF-8"));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }

            byte[] temp = new byte[5000];
            int numRead;
            try {
                // Copies in 5000-byte chunks until read reports the end of the stream. The input
                // stream is left open for the caller, while the output is closed even when a write
                // throws.
                while ((numRead = is.read(temp, 0, 5000)) > 0) {
                    if (numRead > 0) {
                        fos.write(temp, 0, numRead);
                    }
                }
            } finally {
                fos.close();
            }
        }
    }

    public static void save(byte[] data, String cachePath, String dataId) throws IOException {
        if (cachePath != null) {
            deleteFirst(cachePath, getMaxFilesCache(cachePath));

            FileOutputStream fos;
            try {
                fos = new FileOutputStream(cachePath + URLEncoder.encode(dataId, "UTF-8"));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }

            try {
                fos.write(data, 0, data.length);
            } finally {
                fos.close();
            }
        }
    }

    /**
     * Yields null when cachePath is null, the id cannot be encoded, no file exists, or
     * BitmapFactory cannot decode the file.
     */
    public static Bitmap getBitmap(String cachePath, String dataId) {
        Bitmap bitmap = null;
        if (cachePath != null) {
            String encodedId;
            try {
                encodedId = URLEncoder.encode(dataId, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return bitmap;
            }

            File file = new File(cachePath + encodedId);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(cachePath + encodedId);
            }
        }
        return bitmap;
    }

    /**
     * Unlike getBitmap, encoding and read failures propagate here as IOException.
     */
    public static byte[] getData(String cachePath, String dataId) throws IOException {
        byte[] bytes = null;
        if (cachePath != null) {
            String encodedId = URLEncoder.encode(dataId, "UTF-8");
            File file = new File(cachePath + encodedId);
            if (file.exists()) {
                bytes = FileUtils.getBytesFromFile(file);
            }
        }
        return bytes;
    }

    /**
     * Picks the file with the smallest lastModified, keeping the first one found on ties, and
     * deletes only that file. A null listing from a missing or unreadable directory deletes
     * nothing.
     */
    public static void deleteFirst(String cachePath, int maxNumFiles) {
        if (cachePath != null) {
            File cacheDir = new File(cachePath);
            File[] files = cacheDir.listFiles();
            if (files != null && files.length > maxNumFiles) {
                long oldest = Long.MAX_VALUE;
                int oldestIndex = -1;

                for (int i = 0; i < files.length; i++) {
                    if (files[i].lastModified() < oldest) {
                        oldest = files[i].lastModified();
                        oldestIndex = i;
                    }
                }

                files[oldestIndex].delete();
            }
        }
    }

    private static String createExternalStorageCacheDirectory(String type) {
        String cachePath = null;
        File externalStorageDir = GrApplication.getInstance().getExternalCacheDir();

        if (externalStorageDir == null) {
            return cachePath;
        }

        // The returned path ends in a slash because callers append the encoded id directly. The
        // .nomedia file keeps media scanners from indexing cached pictures.
        File result = new File(externalStorageDir.getAbsolutePath() + "/" + type + "/");
        result.mkdirs();

        File file = new File(result, ".nomedia");
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        cachePath = result.getAbsolutePath() + "/";
        return cachePath;
    }
}

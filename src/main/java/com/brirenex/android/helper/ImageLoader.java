/*
 * Looks up a bitmap first in a process-wide in-memory LRU cache and then in the on-disk cache,
 * keyed by data id and image width.
 */
package com.brirenex.android.helper;

import android.graphics.Bitmap;
import android.os.Build;
import android.widget.ImageView;

import com.brirenex.android.GrApplication;

public class ImageLoader {
    /**
     * Byte budgets for the memory cache, since BitmapLruCache counts bitmap bytes: 4 MiB before
     * Ice Cream Sandwich and 8 MiB from it on.
     */
    private static final int MAX_BITMAP_CACHE_PRE_ICS = 4194304;
    private static final int MAX_BITMAP_CACHE_POST_ICS = 8388608;

    private static final int MAX_BITMAP_CACHE = GrApplication.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ? MAX_BITMAP_CACHE_PRE_ICS : MAX_BITMAP_CACHE_POST_ICS;
    private static BitmapLruCache sBitmapLruCache = new BitmapLruCache(MAX_BITMAP_CACHE);

    public static Bitmap getBitmapFromLruCache(String url, int imageWidth) {
        // A null url returns null without any lookup.
        return url == null ? null : sBitmapLruCache.get(url, imageWidth);
    }

    public static void saveBitmapToCache(String url, int imageWidth, Bitmap bitmap) {
        sBitmapLruCache.put(url, imageWidth, bitmap);
    }

    /**
     * Returns null when neither cache holds the image. Only a disk hit is also set on img here,
     * and that bitmap is not copied into the memory cache.
     */
    public static Bitmap load(String dataId, ImageView img, int widthImg , String cachePath) {

        // memory cache
        Bitmap bitmap = getBitmapFromLruCache(dataId, widthImg);
        if (bitmap == null) {
            // disk cache
            bitmap = SimpleDiskCache.getBitmap(cachePath, dataId);
            if (bitmap != null) img.setImageBitmap(bitmap);

        }

        return bitmap;
    }

}

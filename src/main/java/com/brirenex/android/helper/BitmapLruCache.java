/*
 * An LRU bitmap cache whose size is measured in bytes. Its key combines an id with the requested
 * image width, so each width of one image is cached separately.
 */
package com.brirenex.android.helper;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

public class BitmapLruCache extends LruCache<String, Bitmap> {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1 ? bitmap.getRowBytes() * bitmap.getHeight() : bitmap.getByteCount();
    }

    public Bitmap get(String id, int imageWidth) {
        return get(getBitmapId(id, imageWidth));
    }

    public void put(String id, int imageWidth, Bitmap bitmap) {
        put(getBitmapId(id, imageWidth), bitmap);
    }

    /**
     * Plain concatenation: for example, id "poi7" with width 120 gives the key "poi7120".
     */
    private String getBitmapId(String id, int imageWidth) {
        return id + imageWidth;
    }
}

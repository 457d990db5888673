/*
 * Holds bitmaps by string key, evicting the least recently used once their summed byte sizes
 * exceed maxBytes.
 */
package com.brilavo.smartphonepos.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * ImageLoader2's memory cache, sized in bytes of bitmap.
 */
class BitmapLruCache extends LruCache<String, Bitmap> {

    final ImageLoader2 loader;

    BitmapLruCache(ImageLoader2 loader, int maxBytes) {
        super(maxBytes);
        this.loader = loader;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // For example, 400 row bytes times 50 rows weighs 20000.
        return value.getRowBytes() * value.getHeight();
    }
}

/*
 * Sizes cache entries by pixel memory, so the maxSize given is a byte budget.
 */
package com.brilavo.smartphonepos.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * A {@link android.support.v4.util.LruCache} for ImageLoader
 */
class BitmapCache extends LruCache<String, Bitmap> {
    final ImageLoader owner;

    BitmapCache(ImageLoader owner, int maxSize) {
        super(maxSize);

        this.owner = owner;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Row bytes times rows; a 100x100 bitmap with 400-byte rows counts as 40,000.
        return value.getRowBytes() * value.getHeight();
    }
}

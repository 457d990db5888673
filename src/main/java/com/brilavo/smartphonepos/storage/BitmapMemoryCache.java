/*
 * Process-wide map from key to soft-referenced bitmap, which the collector may clear under memory
 * pressure.
 */
package com.brilavo.smartphonepos.storage;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class BitmapMemoryCache {
    public static HashMap<String, SoftReference<Bitmap>> bitmaps = new HashMap();
}

/*
 * Holds a string-to-string HashMap; the getter returns the map itself, and it is null until
 * setCache is called.
 */
package com.brilavo.smartphonepos.model;

import java.util.HashMap;

public class CacheImgData {

    private HashMap<String,String> cache;

    public final HashMap<String,String> getCache() {
        return cache;
    }

    public final void setCache(HashMap<String,String> cache) {
        this.cache = cache;
    }
}

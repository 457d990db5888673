package com.brilavo.smartphonepos.util;

import android.os.Build;

import java.util.HashMap;
import java.util.Locale;

/**
 * Keys are each language's own name for itself.
 */
class LanguageLocaleMap extends HashMap<String, Locale> {

    /**
     * Constructs a new instance of {@code HashMap} with the specified capacity.
     *
     * @param capacity the initial capacity of this hash map.
     */
    LanguageLocaleMap(int capacity) {
        // capacity is only the initial size hint; six entries are always added.
        super(capacity);


        this.put("English", Locale.ENGLISH);
        this.put("简体中文", Locale.SIMPLIFIED_CHINESE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.put("繁體中文（香港）", Locale.forLanguageTag("zh-HK"));
        } else {
            // Locale.forLanguageTag needs API 21, so older devices build the locale directly.
            this.put("繁體中文（香港）", new Locale("zh", "HK", ""));
        }

        this.put("繁體中文（臺灣）", Locale.TRADITIONAL_CHINESE);
        this.put("日本語", Locale.JAPAN);
        this.put("한국어", Locale.KOREA);

    }
}

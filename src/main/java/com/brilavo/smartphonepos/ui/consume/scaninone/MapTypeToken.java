/*
 * Gson TypeToken for Map<String, Object>, for reading a JSON object into a generic map; the
 * fragment is only stored.
 */
package com.brilavo.smartphonepos.ui.consume.scaninone;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class MapTypeToken extends TypeToken<Map<String, Object>> {
    final ScanInOneFragment fragment;

    MapTypeToken(ScanInOneFragment scanInOneFragment) {
        this.fragment = scanInOneFragment;
    }
}

/*
 * Gson type token for Map<String, String>, so JSON can be read into a string map; the fragment is
 * only stored.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class StringMapTypeToken extends TypeToken<Map<String, String>> {
    final CancleTradeFragment fragment;

    StringMapTypeToken(CancleTradeFragment fragment) {
        this.fragment = fragment;
    }
}

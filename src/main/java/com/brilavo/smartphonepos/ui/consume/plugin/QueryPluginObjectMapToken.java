/*
 * Gson TypeToken for Map<String, Object>; with Object values Gson yields JSON numbers as Double
 * and nested objects as maps.
 */
package com.brilavo.smartphonepos.ui.consume.plugin;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class QueryPluginObjectMapToken extends TypeToken<Map<String, Object>> {
    final QueryPluginActivity activity;

    QueryPluginObjectMapToken(QueryPluginActivity activity) {
        this.activity = activity;
    }
}

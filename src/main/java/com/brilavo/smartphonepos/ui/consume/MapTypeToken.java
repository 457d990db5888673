/*
 * Captures the generic type Map<String, Object> for Gson and keeps the payment fragment passed to
 * it.
 */
package com.brilavo.smartphonepos.ui.consume;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class MapTypeToken extends TypeToken<Map<String, Object>> {
    final PayConsumeFragment fragment;

    MapTypeToken(PayConsumeFragment fragment) {
        this.fragment = fragment;
    }
}

/*
 * Gson type token for a map from String keys to Object values, holding a reference to the owning
 * PayConsumeFragment.
 */
package com.brilavo.smartphonepos.ui.consume;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class PayParamsTypeToken extends TypeToken<Map<String, Object>> {
    final PayConsumeFragment fragment;

    PayParamsTypeToken(PayConsumeFragment fragment) {
        this.fragment = fragment;
    }
}

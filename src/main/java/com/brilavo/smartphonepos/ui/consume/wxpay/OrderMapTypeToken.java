/*
 * Gson type token describing Map<String, Object>, so JSON can be parsed into that generic type
 * despite erasure.
 */
package com.brilavo.smartphonepos.ui.consume.wxpay;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class OrderMapTypeToken extends TypeToken<Map<String, Object>> {
    final NetPayFragment fragment;

    OrderMapTypeToken(NetPayFragment fragment) {
        this.fragment = fragment;
    }
}

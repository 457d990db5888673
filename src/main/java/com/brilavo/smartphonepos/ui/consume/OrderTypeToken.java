/*
 * Gson TypeToken that captures HashMap<String, String> so JSON can be parsed into a string map;
 * the fragment field is stored but not read here.
 */
package com.brilavo.smartphonepos.ui.consume;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class OrderTypeToken extends TypeToken<HashMap<String, String>> {
    final CardCouponFragment fragment;


    OrderTypeToken(CardCouponFragment f) {
        fragment = f;
    }
}

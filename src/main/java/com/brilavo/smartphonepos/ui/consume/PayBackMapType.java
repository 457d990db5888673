/*
 * Gson TypeToken that captures HashMap<String, String> for parsing JSON into a string map; the
 * fragment field is stored but not read here.
 */
package com.brilavo.smartphonepos.ui.consume;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class PayBackMapType extends TypeToken<HashMap<String, String>> {
    final PayConsumeFragment fragment;


    PayBackMapType(PayConsumeFragment f) {
        fragment = f;
    }
}

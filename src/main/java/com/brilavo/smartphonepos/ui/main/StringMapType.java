/*
 * Gson TypeToken subclass that captures HashMap<String, String> so JSON can be parsed into a
 * string-to-string map.
 */
package com.brilavo.smartphonepos.ui.main;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class StringMapType extends TypeToken<HashMap<String, String>> {
    final MainPageFragment fragment;

    StringMapType(MainPageFragment mainPageFragment) {
        fragment = mainPageFragment;
    }
}

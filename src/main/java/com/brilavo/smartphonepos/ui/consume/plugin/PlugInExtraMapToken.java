/*
 * Gson TypeToken capturing Map<String, String> as a runtime type for deserializing JSON; it also
 * holds the activity reference.
 */
package com.brilavo.smartphonepos.ui.consume.plugin;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class PlugInExtraMapToken extends TypeToken<Map<String, String>> {
    final PlugInActivity activity;

    PlugInExtraMapToken(PlugInActivity activity) {
        this.activity = activity;
    }
}

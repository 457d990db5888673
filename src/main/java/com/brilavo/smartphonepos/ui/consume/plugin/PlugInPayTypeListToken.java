/*
 * Gson TypeToken capturing List<PayTypeData> so a JSON array can be deserialized with that element
 * type despite erasure; it also holds the activity reference.
 */
package com.brilavo.smartphonepos.ui.consume.plugin;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.PayTypeData;

import java.util.List;

class PlugInPayTypeListToken extends TypeToken<List<PayTypeData>> {
    final PlugInActivity activity;

    PlugInPayTypeListToken(PlugInActivity activity) {
        this.activity = activity;
    }
}

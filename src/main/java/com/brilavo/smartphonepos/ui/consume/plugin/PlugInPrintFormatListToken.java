/*
 * Gson TypeToken capturing List<PrintFormatData> so a JSON array can be deserialized with that
 * element type despite erasure; it also holds the activity reference.
 */
package com.brilavo.smartphonepos.ui.consume.plugin;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.PrintFormatData;

import java.util.List;

class PlugInPrintFormatListToken extends TypeToken<List<PrintFormatData>> {
    final PlugInActivity activity;

    PlugInPrintFormatListToken(PlugInActivity activity) {
        this.activity = activity;
    }
}

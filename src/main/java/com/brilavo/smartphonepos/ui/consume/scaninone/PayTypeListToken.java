/*
 * Gson TypeToken carrying List<PayTypeData>, so a JSON array can be deserialized into a typed
 * list; the fragment reference is only stored.
 */
package com.brilavo.smartphonepos.ui.consume.scaninone;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.PayTypeData;

import java.util.List;

class PayTypeListToken extends TypeToken<List<PayTypeData>> {
    final ScanInOneFragment fragment;

    PayTypeListToken(ScanInOneFragment scanInOneFragment) {
        this.fragment = scanInOneFragment;
    }
}

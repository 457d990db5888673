/*
 * Gson TypeToken capturing PayOrderResultModel so JSON can be parsed into that model through its
 * Type; the fragment reference is only stored.
 */
package com.brilavo.smartphonepos.ui.consume.scaninone;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.PayOrderResultModel;

class PayOrderResultToken extends TypeToken<PayOrderResultModel> {
    final ScanInOneFragment fragment;

    PayOrderResultToken(ScanInOneFragment scanInOneFragment) {
        this.fragment = scanInOneFragment;
    }
}

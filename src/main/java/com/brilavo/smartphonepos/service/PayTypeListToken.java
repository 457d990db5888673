package com.brilavo.smartphonepos.service;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.PayTypeData;

import java.util.List;

/**
 * Gson type token for List<PayTypeData>. Subclassing keeps the element type at runtime, so Gson
 * can parse a JSON array into it.
 */
class PayTypeListToken extends TypeToken<List<PayTypeData>> {

    final PosService service;

    PayTypeListToken(PosService service) {
        this.service = service;
    }

}

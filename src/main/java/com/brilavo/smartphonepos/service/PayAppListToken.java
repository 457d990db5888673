package com.brilavo.smartphonepos.service;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.PayAppInfoModel;

import java.util.List;

/**
 * Gson type token for List<PayAppInfoModel>. The subclass keeps the generic argument at runtime,
 * so Gson can parse a JSON array into that list type.
 */
class PayAppListToken extends TypeToken<List<PayAppInfoModel>> {

    final PosService service;

    PayAppListToken(PosService service) {
        this.service = service;
    }

}

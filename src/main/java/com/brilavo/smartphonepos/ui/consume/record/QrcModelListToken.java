/*
 * Gson TypeToken that captures the generic type ArrayList<QrcModel>, so that a JSON array can be
 * parsed into a typed list.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.QrcModel;

import java.util.ArrayList;

class QrcModelListToken extends TypeToken<ArrayList<QrcModel>> {

    final TradeRecordFragment fragment;

    QrcModelListToken(TradeRecordFragment f) {
        fragment = f;
    }
}

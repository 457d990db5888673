/*
 * Gson TypeToken subclass that captures List<PayListModel>, so PaySuccessFragment can parse the
 * showInfo JSON array into a typed list.
 */
package com.brilavo.smartphonepos.ui.consume.result;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.PayListModel;

import java.util.List;

class PayListTypeToken extends TypeToken<List<PayListModel>> {

    final PaySuccessFragment fragment;

    PayListTypeToken(PaySuccessFragment fragment) {
        this.fragment = fragment;
    }
}

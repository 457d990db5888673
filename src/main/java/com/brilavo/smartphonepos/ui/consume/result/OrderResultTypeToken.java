/*
 * Gson TypeToken subclass whose generic argument lets getType return PayOrderResultModel, so
 * PaySuccessFragment can parse the order JSON.
 */
package com.brilavo.smartphonepos.ui.consume.result;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.PayOrderResultModel;

class OrderResultTypeToken extends TypeToken<PayOrderResultModel> {

    final PaySuccessFragment fragment;

    OrderResultTypeToken(PaySuccessFragment fragment) {
        this.fragment = fragment;
    }
}

/*
 * Gson type token for PayOrderResultModel, letting Gson parse a response into that model type.
 */
package com.brilavo.smartphonepos.ui.consume.wxpay;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.PayOrderResultModel;

class PayOrderResultTypeToken extends TypeToken<PayOrderResultModel> {
    final NetPayFragment fragment;

    PayOrderResultTypeToken(NetPayFragment fragment) {
        this.fragment = fragment;
    }
}

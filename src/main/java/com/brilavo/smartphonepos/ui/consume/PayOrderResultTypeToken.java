/*
 * Gson type token for reading JSON into a PayOrderResultModel, built with a reference to the
 * owning PayConsumeFragment.
 */
package com.brilavo.smartphonepos.ui.consume;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.PayOrderResultModel;

class PayOrderResultTypeToken extends TypeToken<PayOrderResultModel> {
    final PayConsumeFragment fragment;

    PayOrderResultTypeToken(PayConsumeFragment fragment) {
        this.fragment = fragment;
    }
}

/*
 * Captures the full PayOrderModel type for Gson deserialization, keeping a reference to the
 * PayConsumeFragment that created it.
 */
package com.brilavo.smartphonepos.ui.consume;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.PayOrderModel;

class PayOrderTypeToken extends TypeToken<PayOrderModel> {
    final PayConsumeFragment fragment;

    PayOrderTypeToken(PayConsumeFragment payConsumeFragment) {
        this.fragment = payConsumeFragment;
    }
}

/*
 * Gson type token that captures List<PaymentTypeModel>, so the channel-list JSON is parsed into
 * typed elements.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.PaymentTypeModel;

import java.util.List;

class PaymentTypeListToken extends TypeToken<List<PaymentTypeModel>> {

    final PayChargeFragment fragment;

    PaymentTypeListToken(PayChargeFragment fragment) {
        this.fragment = fragment;
    }
}

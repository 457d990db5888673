/*
 * Captures the generic type List<PayTypeData> as a Gson TypeToken, so a JSON array of payment
 * types can be parsed into a typed list.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.PayTypeData;

import java.util.List;

class PayTypeListToken extends TypeToken<List<PayTypeData>> {
    final PaymentHandler handler;

    PayTypeListToken(PaymentHandler handler) {
        this.handler = handler;
    }
}

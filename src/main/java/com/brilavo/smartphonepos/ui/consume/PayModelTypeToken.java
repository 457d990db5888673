/*
 * Captures the PayModel type for Gson; the stored fragment is only held, never read here.
 */
package com.brilavo.smartphonepos.ui.consume;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.PayModel;

class PayModelTypeToken extends TypeToken<PayModel> {
    final PayCardFragment fragment;

    PayModelTypeToken(PayCardFragment fragment) {
        this.fragment = fragment;
    }
}

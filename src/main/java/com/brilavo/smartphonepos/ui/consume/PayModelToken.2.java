package com.brilavo.smartphonepos.ui.consume;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.PayModel;

/**
 * Captures PayModel as a runtime Type for JSON parsing.
 */
class PayModelToken extends TypeToken<PayModel> {
    final PaySuccessCancelListener listener;


    PayModelToken(PaySuccessCancelListener l) {
        listener = l;
    }
}

/*
 * Gson type token for PayModel that also holds the PaySuccessCancelListener given at construction.
 */
package com.brilavo.smartphonepos.ui.consume;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.PayModel;

class PaySuccessTypeToken extends TypeToken<PayModel> {
    final PaySuccessCancelListener listener;


    PaySuccessTypeToken(PaySuccessCancelListener l) {
        listener = l;
    }
}

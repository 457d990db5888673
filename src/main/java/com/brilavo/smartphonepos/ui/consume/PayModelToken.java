/*
 * Gson TypeToken subclass that captures PayModel as its generic type argument, keeping a reference
 * to the owning PayCardHandler.
 */
package com.brilavo.smartphonepos.ui.consume;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.PayModel;

class PayModelToken extends TypeToken<PayModel> {
    final PayCardHandler owner;

    PayModelToken(PayCardHandler payCardHandler) {
        this.owner = payCardHandler;
    }
}

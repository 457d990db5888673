/*
 * Captures the type WxPayModel for Gson and keeps the payment fragment passed to its constructor.
 */
package com.brilavo.smartphonepos.ui.consume;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.WxPayModel;

class WxPayModelToken extends TypeToken<WxPayModel> {
    final PayConsumeFragment fragment;

    WxPayModelToken(PayConsumeFragment fragment) {
        this.fragment = fragment;
    }
}

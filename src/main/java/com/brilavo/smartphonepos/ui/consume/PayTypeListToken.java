/*
 * Gson TypeToken for List<PayTypeData>; ConsumeHandler creates one to read the pay-type list out
 * of a successful reply.
 */
package com.brilavo.smartphonepos.ui.consume;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.PayTypeData;

import java.util.List;

class PayTypeListToken extends TypeToken<List<PayTypeData>> {
    final ConsumeHandler handler;


    PayTypeListToken(ConsumeHandler h) {
        handler = h;
    }
}

/*
 * Gson TypeToken subclass that captures List<CouponAppResultData>, so getType() yields the full
 * generic type needed to parse JSON arrays into that list.
 */
package com.brilavo.smartphonepos.ui.consume.couponapp;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.CouponAppResultData;

import java.util.List;

class ResultListTypeToken extends TypeToken<List<CouponAppResultData>> {
    final CouponAppFragment fragment;

    ResultListTypeToken(CouponAppFragment fragment) {
        this.fragment = fragment;
    }
}

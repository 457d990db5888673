/*
 * Gson TypeToken that carries the generic type List<CouponAppResultData>, so a JSON array can be
 * read into that list; the owner is only stored.
 */
package com.brilavo.smartphonepos.ui.consume.scaninone;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.CouponAppResultData;

import java.util.List;

class CouponListToken extends TypeToken<List<CouponAppResultData>> {

    final ScanInOneHandler owner;

    CouponListToken(ScanInOneHandler scanInOneHandler) {
        this.owner = scanInOneHandler;
    }
}

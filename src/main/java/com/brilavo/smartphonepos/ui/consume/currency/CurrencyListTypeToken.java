/*
 * Gson TypeToken subclass that captures List<CurrencyItemModel>; the currency fragment uses it to
 * parse the cached currency list saved as JSON.
 */
package com.brilavo.smartphonepos.ui.consume.currency;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.CurrencyItemModel;

import java.util.List;

class CurrencyListTypeToken extends TypeToken<List<CurrencyItemModel>> {
    final ManagerCurrencyFragment fragment;

    CurrencyListTypeToken(ManagerCurrencyFragment fragment) {
        this.fragment = fragment;
    }
}

/*
 * Subclassing TypeToken keeps the generic type ArrayList<QrcModel> at runtime, letting Gson
 * deserialize a JSON array into QrcModel objects.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.QrcModel;

import java.util.ArrayList;

class QrcListTypeToken extends TypeToken<ArrayList<QrcModel>> {
    final BindCodeFragment owner;

    QrcListTypeToken(BindCodeFragment fragment) {
        this.owner = fragment;
    }
}

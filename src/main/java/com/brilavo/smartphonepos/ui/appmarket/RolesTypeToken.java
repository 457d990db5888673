/*
 * Gson TypeToken subclass that captures List<RolesModel>, so getType() gives the generic list type
 * needed to deserialize role arrays.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.RolesModel;

import java.util.List;

class RolesTypeToken extends TypeToken<List<RolesModel>> {
    final AppInfoFragment fragment;

    RolesTypeToken(AppInfoFragment fragment) {
        this.fragment = fragment;
    }
}

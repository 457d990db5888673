/*
 * Supplies the Gson TypeToken whose getType lets loadItems parse the "data" argument as an
 * ArrayList of app items.
 */
package com.brilavo.smartphonepos.ui.main.more;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.AppGeneralData;

import java.util.ArrayList;

class AppItemListTypeToken extends TypeToken<ArrayList<AppGeneralData.AppItemData>>{
    final MoreAppFragment fragment;
    AppItemListTypeToken(MoreAppFragment fragment) {
        this.fragment = fragment;
    }
}

/*
 * Gson type token for Map<String, String>, used by getOrdShopId to parse stored JSON.
 */
package com.brilavo.smartphonepos.storage;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class ShopIdMapReadType extends TypeToken<Map<String, String>> {
    ShopIdMapReadType() {
    }
}

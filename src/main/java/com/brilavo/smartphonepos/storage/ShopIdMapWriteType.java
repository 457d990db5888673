/*
 * Gson type token for Map<String, String>, used by saveOrdShopId before updating.
 */
package com.brilavo.smartphonepos.storage;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class ShopIdMapWriteType extends TypeToken<Map<String, String>> {
    ShopIdMapWriteType() {
    }
}

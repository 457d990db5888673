package com.brilavo.smartphonepos.service;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Gson type token for Map<String, Object>, letting a JSON object be parsed into a string-keyed
 * map.
 */
class PosTypeToken extends TypeToken<Map<String, Object>> {

    final PosService service;

    PosTypeToken(PosService service) {
        this.service = service;
    }

}

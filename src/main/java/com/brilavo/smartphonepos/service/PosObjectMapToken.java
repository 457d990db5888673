/*
 * Gson TypeToken subclass capturing Map<String, Object>, so JSON objects can be read into a
 * generic map; it keeps the creating PosService.
 */
package com.brilavo.smartphonepos.service;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class PosObjectMapToken extends TypeToken<Map<String, Object>> {
    final PosService service;

    PosObjectMapToken(PosService posService) {
        super();
        service = posService;
    }
}

/*
 * Gson TypeToken subclass capturing Map<String, String>, so JSON objects can be read into a
 * string-to-string map; it keeps the creating PosService.
 */
package com.brilavo.smartphonepos.service;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class PosStringMapToken extends TypeToken<Map<String, String>> {
    final PosService service;

    PosStringMapToken(PosService posService) {
        super();
        service = posService;
    }
}

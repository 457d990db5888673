package com.brilavo.smartphonepos.service;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * A TypeToken subclass, so Gson sees Map<String, Object> at runtime.
 */
class PosObjectMapTokenS extends TypeToken<Map<String, Object>> {
    final PosService service;

    PosObjectMapTokenS(PosService posService) {
        super();
        service = posService;
    }
}

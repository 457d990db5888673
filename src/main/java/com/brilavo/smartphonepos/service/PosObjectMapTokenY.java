package com.brilavo.smartphonepos.service;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * A TypeToken subclass, so Gson sees Map<String, Object> at runtime.
 */
class PosObjectMapTokenY extends TypeToken<Map<String, Object>> {
    final PosService service;

    PosObjectMapTokenY(PosService posService) {
        super();
        service = posService;
    }
}

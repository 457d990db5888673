package com.brilavo.smartphonepos.service;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * A TypeToken subclass, so Gson sees Map<String, Object> at runtime.
 */
class PosObjectMapTokenT extends TypeToken<Map<String, Object>> {
    final PosService service;

    PosObjectMapTokenT(PosService posService) {
        super();
        service = posService;
    }
}

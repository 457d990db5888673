package com.brilavo.smartphonepos.service;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * A TypeToken subclass, so Gson sees Map<String, String> at runtime.
 */
class PosStringMapTokenO extends TypeToken<Map<String, String>> {
    final PosService service;

    PosStringMapTokenO(PosService posService) {
        super();
        service = posService;
    }
}

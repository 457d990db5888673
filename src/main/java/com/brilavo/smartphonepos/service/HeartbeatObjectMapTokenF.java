package com.brilavo.smartphonepos.service;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * A TypeToken subclass, so Gson sees Map<String, Object> at runtime.
 */
class HeartbeatObjectMapTokenF extends TypeToken<Map<String, Object>> {
    final HeartbeatService service;

    HeartbeatObjectMapTokenF(HeartbeatService heartbeatService) {
        super();
        service = heartbeatService;
    }
}

package com.brilavo.smartphonepos.service;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * A TypeToken subclass, so Gson sees Map<String, Object> at runtime.
 */
class HeartbeatObjectMapToken extends TypeToken<Map<String, Object>> {
    final HeartbeatService service;

    HeartbeatObjectMapToken(HeartbeatService heartbeatService) {
        super();
        service = heartbeatService;
    }
}

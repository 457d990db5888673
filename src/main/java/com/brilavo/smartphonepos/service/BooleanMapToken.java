/*
 * Gson TypeToken subclass that captures the generic type Map<String, Boolean> so JSON can be read
 * into that map; it keeps the creating HeartbeatService.
 */
package com.brilavo.smartphonepos.service;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class BooleanMapToken extends TypeToken<Map<String, Boolean>> {
    final HeartbeatService service;

    BooleanMapToken(HeartbeatService heartbeatService) {
        super();
        service = heartbeatService;
    }
}

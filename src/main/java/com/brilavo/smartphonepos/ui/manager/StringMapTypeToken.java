/*
 * Captures Map<String, String> as a subclass so Gson can read the full generic type at runtime
 * when it parses decoded responses.
 */
package com.brilavo.smartphonepos.ui.manager;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class StringMapTypeToken extends TypeToken<Map<String, String>> {
    final PwdResponseHandler handler;

    StringMapTypeToken(PwdResponseHandler handler) {
        this.handler = handler;
    }
}

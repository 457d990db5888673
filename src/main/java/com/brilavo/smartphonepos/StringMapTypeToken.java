/*
 * Captures the generic type Map<String, String> through subclassing, so Gson can read a JSON
 * object into a string-to-string map.
 */
package com.brilavo.smartphonepos;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

// Referenced classes of package com.brilavo.smartphonepos:
//            AppData

class StringMapTypeToken extends TypeToken<Map<String, String>> {
    final AppData appData;

    StringMapTypeToken(AppData appData) {
        super();
        this.appData = appData;
    }
}

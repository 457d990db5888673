// Stand-in for the bank-card payment app's caller helper (com.ums.AppHelper): reads the result
// that the payment app returned in the activity result's extras.
package com.ums;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AppHelper {

    /** Every extra of the result as text (appName, transId, resultCode, resultMsg, transData, ...). */
    public static Map<String, String> filterTransResult(Intent data) {
        Map<String, String> map = new HashMap<>();
        Bundle extras = data == null ? null : data.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object v = extras.get(key);
                map.put(key, v == null ? null : String.valueOf(v));
            }
        }
        return map;
    }
}

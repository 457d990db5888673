package com.dorvovan.oaf.smartpos.apiv3;

import android.text.TextUtils;

/**
 * Reads the key serial number of the terminal's DUKPT key. The terminal keeps it in the system
 * property "persist.sys.ksn"; null when it has none.
 */
class KsnReader {

    static String readKsn() {
        try {
            Class<?> props = Class.forName("android.os.SystemProperties");
            String ksn = (String) props.getMethod("get", String.class).invoke(null, "persist.sys.ksn");
            return TextUtils.isEmpty(ksn) ? null : ksn;
        } catch (Exception e) {
            return null;
        }
    }
}

// Stand-in for a licensed barcode decode engine (com.imagealgorithmlab.barcode.DecodeEngine). Its
// licence check stays in force: no access key is accepted here, so the engine never becomes
// licensed and the decoder library decodes nothing.
package com.imagealgorithmlab.barcode;

import android.content.Context;

public class DecodeEngine {

    private static boolean licensed;

    /** Returns -1: the access key is refused. */
    public static synchronized int init(Context context, String accessKey) {
        licensed = false;
        return -1;
    }

    public static synchronized boolean isLicensed() {
        return licensed;
    }
}

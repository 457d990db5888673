/*
 * Reports a virtual PIN pad for every device whose Build.MODEL is not N5.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import android.os.Build;

class Model {
    public static final String N5 = "";

    public static final String G870 = "";

    static boolean isVirtualPinPad() {
        boolean ret;

        ret = !Build.MODEL.equals(N5);

        return ret;
    }
}

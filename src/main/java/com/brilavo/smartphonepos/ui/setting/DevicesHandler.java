/*
 * Handler that holds the device-management activity; it overrides no message handling, so the base
 * behavior applies.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.os.Handler;

class DevicesHandler extends Handler {
    final DevicesManageActivity activity;

    DevicesHandler(DevicesManageActivity activity) {
        this.activity = activity;
    }
}

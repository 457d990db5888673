/*
 * Android Handler that passes every message it receives, on the looper of the thread that created
 * it, to PlugInActivity.handleLoadResult.
 */
package com.brilavo.smartphonepos.ui.consume.plugin;

import android.os.Handler;
import android.os.Message;

class PlugInActivityHandler extends Handler {
    final PlugInActivity activity;

    PlugInActivityHandler(PlugInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        activity.handleLoadResult(message);
    }
}

/*
 * Handler that forwards every message unchanged to CheckAmtActivity.handleMessage, so that method
 * runs on this handler's looper thread.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.os.Handler;
import android.os.Message;

class CheckAmtMessageHandler extends Handler {
    final CheckAmtActivity activity;


    CheckAmtMessageHandler(CheckAmtActivity a) {
        activity = a;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.handleMessage(msg);
    }
}

/*
 * Forwards every message delivered to this handler to the owning InitPosTradeActivity, which does
 * all of the message handling.
 */
package com.brilavo.smartphonepos.ui.consume.plugin;

import android.os.Handler;
import android.os.Message;

class InitPosTradeHandler extends Handler {
    final InitPosTradeActivity activity;

    InitPosTradeHandler(InitPosTradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.handleMessage(msg);
    }
}

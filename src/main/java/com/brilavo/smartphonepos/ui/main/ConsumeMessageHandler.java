/*
 * Forwards every message this Handler receives to ConsumeOpFragment.handleMessage and keeps no
 * logic of its own.
 */
package com.brilavo.smartphonepos.ui.main;

import android.os.Handler;
import android.os.Message;

class ConsumeMessageHandler extends Handler {
    final ConsumeOpFragment fragment;

    ConsumeMessageHandler(ConsumeOpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        this.fragment.handleMessage(msg);
    }
}

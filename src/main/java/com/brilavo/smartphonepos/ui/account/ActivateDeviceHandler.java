package com.brilavo.smartphonepos.ui.account;

import android.os.Handler;
import android.os.Message;

/**
 * Uses the creating thread's looper; every message goes to the fragment's handleMessage.
 */
class ActivateDeviceHandler extends Handler {
    final ActivateDeviceFragment fragment;

    ActivateDeviceHandler(ActivateDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        fragment.handleMessage(msg);
    }
}

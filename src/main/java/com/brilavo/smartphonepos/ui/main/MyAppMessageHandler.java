/*
 * Forwards every message this Handler receives to MyAppFragment.handleMessage and adds no logic of
 * its own.
 */
package com.brilavo.smartphonepos.ui.main;

import android.os.Handler;
import android.os.Message;

class MyAppMessageHandler extends Handler {
    final MyAppFragment fragment;

    MyAppMessageHandler(MyAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        this.fragment.handleMessage(msg);
    }
}

/*
 * Binds to the looper passed in, not the constructing thread's, and routes every message through a
 * switch whose only branch is default.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class VoiceSetHandler extends Handler {
    final VoiceSetSuccessFragment fragment;

    VoiceSetHandler(VoiceSetSuccessFragment fragment, Looper looper) {
        super(looper);
        this.fragment = fragment;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            default:
                break;
        }
    }
}

/*
 * Handler that passes every message unchanged to the version-manager fragment's handleResult, on
 * the looper it was created with.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.os.Handler;
import android.os.Message;

class VerManagerHandler extends Handler {
    final VerManagerFragment fragment;

    VerManagerHandler(VerManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        fragment.handleResult(message);
    }
}

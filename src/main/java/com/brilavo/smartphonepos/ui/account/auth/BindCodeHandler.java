/*
 * Passes every message it receives, whatever its code, to the bind-code fragment's response
 * handler.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.os.Handler;
import android.os.Message;

class BindCodeHandler extends Handler {
    final BindCodeFragment fragment;
    BindCodeHandler(BindCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        fragment.handleResponse(msg);
    }
}

/*
 * Forwards every message to the fragment's handleUploadResult, on the looper of the thread that
 * created the handler.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.os.Handler;
import android.os.Message;

class SubmitPicHandler extends Handler {
    final SubmitPicFragment owner;

    SubmitPicHandler(SubmitPicFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        this.owner.handleUploadResult(msg);
    }
}

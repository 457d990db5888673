/*
 * Handler that passes every message it receives to the activity's handleMessage, on this handler's
 * looper thread.
 */
package com.brilavo.smartphonepos.ui.consume.dorvotro;

import android.os.Handler;
import android.os.Message;

class MessageForwardHandler extends Handler {
    final DorvoTroActivity activity;

    MessageForwardHandler(DorvoTroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.handleMessage(msg);
    }
}

/*
 * Forwards each message to the fragment's processMessage, but only while the fragment has an
 * activity. Any exception from processMessage is printed and dropped rather than escaping
 * handleMessage.
 */
package com.brilavo.smartphonepos.ui.consume.order;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {
    final ManagerTradeFragment fragment;

    MessageHandler(ManagerTradeFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        try {
            if (this.fragment.getActivity() != null) {
                this.fragment.processMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

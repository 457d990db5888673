/*
 * Handler bound to the looper passed in, so its messages run on that looper's thread. After
 * checking that the fragment is attached, every code reaches the default branch and is ignored.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class TradeRecordDelayHandler extends Handler {

    final TradeRecordFragment fragment;

    TradeRecordDelayHandler(TradeRecordFragment f, Looper l) {
        super(l);
        fragment = f;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            if (fragment.getActivity() == null) {
                return;
            }
        } catch (Exception eee) {
        }
        switch (msg.what) {


            default:
                break;

        }

    }
}

/*
 * The handler passed to the cash keyboard. It returns early when the fragment is detached, and
 * otherwise matches no message codes, so every message is ignored.
 */
package com.brilavo.smartphonepos.ui.consume.cash;

import android.os.Handler;
import android.os.Message;

class PayHandler extends Handler {
    final CashPayFragment fragment;

    PayHandler(CashPayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            if (fragment.getActivity() == null)
                return;
            switch (msg.what) {
            }
        } catch (Exception e) {

        }
    }
}

package com.brilavo.smartphonepos.ui.consume.couponapp;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class CouponAppMessageHandler extends Handler {
    final CouponAppFragment fragment;

    CouponAppMessageHandler(CouponAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            // Messages that arrive after the fragment is detached are dropped. Exceptions thrown
            // while processing are logged.
            if (fragment.getActivity() == null) {
                return;
            }
            fragment.processMessage(msg);
        } catch (Exception ee) {
            Log.e("CouponAppMessageHandler", "processMessage failed", ee);
        }
    }
}

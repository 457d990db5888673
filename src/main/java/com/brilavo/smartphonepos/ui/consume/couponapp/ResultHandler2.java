package com.brilavo.smartphonepos.ui.consume.couponapp;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ResultHandler2 extends Handler {
    final CouponAppFragment fragment;

    ResultHandler2(CouponAppFragment fragment) {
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
            Log.e("ResultHandler2", "processMessage failed", ee);
        }
    }
}

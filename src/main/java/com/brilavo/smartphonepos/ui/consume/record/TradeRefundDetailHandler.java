/*
 * Handler for TradeRefundDetailFragment. It returns when the fragment has no activity, and
 * otherwise every message code falls into the empty default branch, so messages have no effect.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.os.Handler;
import android.os.Message;

class TradeRefundDetailHandler extends Handler {

    final TradeRefundDetailFragment fragment;

    TradeRefundDetailHandler(TradeRefundDetailFragment f) {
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

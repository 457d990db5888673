/*
 * Handler that forwards each message to the totals fragment's processMessage, dropping it if the
 * fragment has no activity. Exceptions thrown while processing are printed and not rethrown.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.os.Handler;
import android.os.Message;

// 消息处理
class TradeTotalMessageHandler extends Handler {
    final TradeTotalFragment fragment;

    TradeTotalMessageHandler(TradeTotalFragment tradeTotalFragment) {
        this.fragment = tradeTotalFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            if (fragment.getActivity() == null) {
                return;
            }
            fragment.processMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Runs the trade report fragment's processMessage on the thread of the supplied looper. Messages
 * that arrive after the fragment has lost its activity are dropped, and any exception is printed
 * rather than passed up to the looper.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class TradeReportHandler extends Handler {
    final TradeReportMainFragment reportFragment;

    TradeReportHandler(TradeReportMainFragment tradeReportMainFragment, Looper looper) {
        super(looper);
        this.reportFragment = tradeReportMainFragment;
    }

    @Override
    public void handleMessage(Message message) {
        try {
            if (this.reportFragment.getActivity() == null) {
                return;
            }
            this.reportFragment.processMessage(message);
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}

/*
 * Runnable that refreshes the totals fragment's payment report, with no attach check before the
 * call.
 */
package com.brilavo.smartphonepos.ui.consume.record;

// 刷新交易汇总
class TradeTotalPreviousDayRunnable implements Runnable {
    final TradeTotalFragment fragment;

    TradeTotalPreviousDayRunnable(TradeTotalFragment tradeTotalFragment) {
        this.fragment = tradeTotalFragment;
    }

    @Override
    public void run() {
        fragment.requestPaymentReport();
    }
}

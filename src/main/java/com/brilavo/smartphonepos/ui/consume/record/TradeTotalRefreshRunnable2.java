package com.brilavo.smartphonepos.ui.consume.record;

// 刷新交易汇总
class TradeTotalRefreshRunnable2 implements Runnable {
    final TradeTotalFragment fragment;

    TradeTotalRefreshRunnable2(TradeTotalFragment tradeTotalFragment) {
        this.fragment = tradeTotalFragment;
    }

    /**
     * Requests the payment report without checking that an activity is attached.
     */
    @Override
    public void run() {
        fragment.requestPaymentReport();
    }
}

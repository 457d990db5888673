/*
 * Runnable that refreshes the per-day report by calling the totals fragment's requestDaysReport.
 */
package com.brilavo.smartphonepos.ui.consume.record;

// 刷新按日汇总
class TradeTotalLoadRunnable implements Runnable {
    final TradeTotalFragment fragment;

    TradeTotalLoadRunnable(TradeTotalFragment tradeTotalFragment) {
        this.fragment = tradeTotalFragment;
    }

    @Override
    public void run() {
        fragment.requestDaysReport();
    }
}

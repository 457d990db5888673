/*
 * Delayed task that reloads the payment report only while the totals fragment is still attached,
 * since the fragment may have left its activity before the task runs.
 */
package com.brilavo.smartphonepos.ui.consume.record;

// 延迟刷新任务
class TradeTotalDelayedRefreshRunnable implements Runnable {
    final TradeTotalFragment fragment;

    TradeTotalDelayedRefreshRunnable(TradeTotalFragment tradeTotalFragment) {
        this.fragment = tradeTotalFragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null) {
            fragment.requestPaymentReport();
        }
    }
}

/*
 * Fires at most one trade query: when elapsedTime is below 200 and payQueryFailed is still false,
 * it sets that flag first, so later runs skip, then calls queryTrade.
 */
package com.brilavo.smartphonepos.ui.consume.scaninone;

class CheckTaskRunnable implements Runnable {
    final ScanInOneFragment fragment;

    CheckTaskRunnable(ScanInOneFragment scanInOneFragment) {
        this.fragment = scanInOneFragment;
    }

    @Override
    public void run() {
        if (this.fragment.elapsedTime < 200 && !this.fragment.payQueryFailed) {
            this.fragment.payQueryFailed = true;
            this.fragment.queryTrade();
        }
    }
}

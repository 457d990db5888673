/*
 * Runnable that reloads trade records by running the record fragment's page query when it runs.
 */
package com.brilavo.smartphonepos.ui.consume.record;

// 重新加载交易记录
class TradeRecordReloadRunnable implements Runnable {
    final TradeRecordFragment fragment;

    TradeRecordReloadRunnable(TradeRecordFragment tradeRecordFragment) {
        this.fragment = tradeRecordFragment;
    }

    @Override
    public void run() {
        fragment.queryOrderPage();
    }
}

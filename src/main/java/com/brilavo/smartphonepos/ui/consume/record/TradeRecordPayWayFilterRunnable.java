/*
 * Runnable that runs the record fragment's page query, the same call the other record runnables
 * here make.
 */
package com.brilavo.smartphonepos.ui.consume.record;

// 加载交易记录
class TradeRecordPayWayFilterRunnable implements Runnable {
    final TradeRecordFragment fragment;

    TradeRecordPayWayFilterRunnable(TradeRecordFragment tradeRecordFragment) {
        this.fragment = tradeRecordFragment;
    }

    @Override
    public void run() {
        fragment.queryOrderPage();
    }
}

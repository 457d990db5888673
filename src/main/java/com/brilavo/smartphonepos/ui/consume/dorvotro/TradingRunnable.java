/*
 * Runnable that shows the "交易中" wait dialog on the activity reached through the ConsumeCallback it
 * holds.
 */
package com.brilavo.smartphonepos.ui.consume.dorvotro;

class TradingRunnable implements Runnable {
    final DorvoTroActivity.ConsumeCallback trade;

    TradingRunnable(DorvoTroActivity.ConsumeCallback trade) {
        this.trade = trade;
    }

    @Override
    public void run() {
        trade.activity.showWaitDialog("交易中", false);
    }
}

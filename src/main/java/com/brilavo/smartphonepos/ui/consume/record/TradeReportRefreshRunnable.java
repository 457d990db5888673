/*
 * Asks the trade report fragment to request its report, but only while the fragment still has an
 * activity, so a late run does nothing.
 */
package com.brilavo.smartphonepos.ui.consume.record;

class TradeReportRefreshRunnable implements Runnable {
    final TradeReportMainFragment reportFragment;

    TradeReportRefreshRunnable(TradeReportMainFragment tradeReportMainFragment) {
        this.reportFragment = tradeReportMainFragment;
    }

    @Override
    public void run() {
        if (this.reportFragment.getActivity() == null) {
            return;
        }
        this.reportFragment.requestReport();
    }
}

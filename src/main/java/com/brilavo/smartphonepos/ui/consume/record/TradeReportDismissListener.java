/*
 * Cancel callback for a dialog that keeps the trade report fragment it was made for, and leaves
 * both unchanged.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.content.DialogInterface;

class TradeReportDismissListener implements DialogInterface.OnCancelListener {
    final TradeReportMainFragment reportFragment;

    TradeReportDismissListener(TradeReportMainFragment tradeReportMainFragment) {
        this.reportFragment = tradeReportMainFragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
    }
}

/*
 * Printer callback for the refund detail screen. Confirming a print prints the fragment's
 * printModels through printCashReceipts with 1 as the second argument. Cancel, error and success
 * need no action here.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import com.brilavo.smartphonepos.printer.PrinterDeviceManager;

class TradeRefundPrintListener implements PrinterDeviceManager.OnPrinterListener {
    final TradeRefundDetailFragment refundFragment;

    TradeRefundPrintListener(TradeRefundDetailFragment tradeRefundDetailFragment) {
        this.refundFragment = tradeRefundDetailFragment;
    }

    @Override
    public void onPrintCancel() {
    }

    @Override
    public void onPrintConfrim() {
        this.refundFragment.printCashReceipts(this.refundFragment.printModels, 1);
    }

    @Override
    public void onPrintErr(int n) {
    }

    @Override
    public void onPrintSuc() {
    }
}

/*
 * Printer callback for the trade record screen: only a confirmation acts, by calling
 * printAllRecords on the fragment, while the cancel, error and success callbacks are ignored.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import com.brilavo.smartphonepos.printer.PrinterDeviceManager;

/**
 * 流水打印
 */
class PrintResultListener implements PrinterDeviceManager.OnPrinterListener {

    final TradeRecordFragment fragment;

    PrintResultListener(TradeRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPrintCancel() {
    }

    @Override
    public void onPrintConfrim() {
        fragment.printAllRecords();
    }

    @Override
    public void onPrintErr(int errorCode) {

    }

    @Override
    public void onPrintSuc() {

    }
}

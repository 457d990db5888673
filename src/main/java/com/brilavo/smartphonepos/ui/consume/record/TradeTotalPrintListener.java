/*
 * Printer callback for the totals fragment. On confirmation it passes the fragment's current print
 * models to printAll. The cancel, error and success callbacks do nothing.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import com.brilavo.smartphonepos.printer.PrinterDeviceManager;

// 打印监听
class TradeTotalPrintListener implements PrinterDeviceManager.OnPrinterListener {
    final TradeTotalFragment fragment;

    TradeTotalPrintListener(TradeTotalFragment tradeTotalFragment) {
        this.fragment = tradeTotalFragment;
    }

    @Override
    public void onPrintCancel() {
        // 空方法
    }

    @Override
    public void onPrintConfrim() {
        fragment.printAll(fragment.printModels);
    }

    @Override
    public void onPrintErr(int errorCode) {
        // 空方法
    }

    @Override
    public void onPrintSuc() {
        // 空方法
    }
}

/*
 * Printer callback for the trade detail fragment. Only confirmation acts: it prints the fragment's
 * print models as receipts. The cancel, error and success callbacks do nothing.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import com.brilavo.smartphonepos.printer.PrinterDeviceManager;

// 打印监听
class TradeDetailPrintListener implements PrinterDeviceManager.OnPrinterListener {
    final TradeDetailFragment fragment;

    TradeDetailPrintListener(TradeDetailFragment tradeDetailFragment) {
        this.fragment = tradeDetailFragment;
    }

    @Override
    public void onPrintCancel() {
        // 空方法
    }

    @Override
    public void onPrintConfrim() {
        // printModels is read from the fragment when confirmation arrives, so whatever it holds at
        // that moment is printed.
        fragment.printReceipts(fragment.printModels, 1); // 确认后打印票据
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

/*
 * Printer-device listener for a PrintTradeFragment. The cancel, error and success callbacks have
 * empty bodies; only confirmation acts, resending the fragment's printDataList through printData.
 */
package com.brilavo.smartphonepos.ui.print;

import com.brilavo.smartphonepos.printer.PrinterDeviceManager;

class PrintTradeResultListener implements PrinterDeviceManager.OnPrinterListener {
    final PrintTradeFragment fragment;
    /**
     * Print mode fixed at construction and passed unchanged to every printData call.
     */
    final int mode;
    PrintTradeResultListener(PrintTradeFragment fragment, int mode){
        this.fragment = fragment;
        this.mode = mode;
    }
    @Override
    public void onPrintCancel() {

    }

    @Override
    public void onPrintErr(int errorCode) {

    }

    @Override
    public void onPrintSuc() {

    }

    @Override
    public void onPrintConfrim() {
        fragment.printData(fragment.printDataList, mode);
    }
}

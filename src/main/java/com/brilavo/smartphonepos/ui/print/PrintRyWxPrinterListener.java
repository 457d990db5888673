/*
 * Printer callback for a PrintRyWxFragment: confirming the print sends the fragment's printModels
 * to its Print method with print type 1, while the cancel, success and error callbacks do nothing.
 */
package com.brilavo.smartphonepos.ui.print;

import com.brilavo.smartphonepos.printer.PrinterDeviceManager;

class PrintRyWxPrinterListener implements PrinterDeviceManager.OnPrinterListener {
    final PrintRyWxFragment fragment;
    PrintRyWxPrinterListener(PrintRyWxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPrintConfrim() {
        fragment.Print(fragment.printModels, 1);
    }

    @Override
    public void onPrintCancel() {
    }

    @Override
    public void onPrintSuc() {
    }

    @Override
    public void onPrintErr(int errCode) {
    }
}

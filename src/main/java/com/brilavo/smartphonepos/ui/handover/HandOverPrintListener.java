/*
 * Printer callbacks for DoHandOverFragment's report printing. Success and cancel call returnToMain
 * directly on the calling thread, errors do nothing, and confirm reprints through printAllReports.
 */
package com.brilavo.smartphonepos.ui.handover;

import com.brilavo.smartphonepos.printer.PrinterDeviceManager;

class HandOverPrintListener implements PrinterDeviceManager.OnPrinterListener {
    final DoHandOverFragment fragment;

    HandOverPrintListener(DoHandOverFragment doHandOverFragment) {
        this.fragment = doHandOverFragment;
    }

    @Override
    public void onPrintSuc() {
        this.fragment.returnToMain();
    }

    @Override
    public void onPrintErr(int errorCode) {
    }

    @Override
    public void onPrintCancel() {
        this.fragment.returnToMain();
    }

    @Override
    public void onPrintConfrim() {
        this.fragment.printAllReports();
    }
}

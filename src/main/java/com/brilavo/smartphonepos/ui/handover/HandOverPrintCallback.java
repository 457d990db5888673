/*
 * Printer callbacks for HandOverFragment's shift slip. Success and cancel both call
 * finishWithResult, errors are ignored, and confirm prints printList again through printShift.
 */
package com.brilavo.smartphonepos.ui.handover;

import com.brilavo.smartphonepos.printer.PrinterDeviceManager;

class HandOverPrintCallback implements PrinterDeviceManager.OnPrinterListener {
    final HandOverFragment fragment;

    HandOverPrintCallback(HandOverFragment handOverFragment) {
        this.fragment = handOverFragment;
    }

    @Override
    public void onPrintSuc() {
        this.fragment.finishWithResult();
    }

    @Override
    public void onPrintErr(int errorCode) {
    }

    @Override
    public void onPrintCancel() {
        this.fragment.finishWithResult();
    }

    @Override
    public void onPrintConfrim() {
        this.fragment.printShift(this.fragment.printList, 1);
    }
}

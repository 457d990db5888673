/*
 * Printer callbacks for DoHandOverFragment's cash slip. Success and cancel post PrintSuccessTask
 * or PrintCancelTask to the UI thread, and both tasks call returnToMain. Print errors are ignored,
 * and confirm prints cashPrintList again with printData.
 */
package com.brilavo.smartphonepos.ui.handover;

import com.brilavo.smartphonepos.printer.PrinterDeviceManager;

class DoHandOverPrintListener implements PrinterDeviceManager.OnPrinterListener {
    final DoHandOverFragment fragment;

    DoHandOverPrintListener(DoHandOverFragment doHandOverFragment) {
        this.fragment = doHandOverFragment;
    }

    @Override
    public void onPrintSuc() {
        this.fragment.getActivity().runOnUiThread(new PrintSuccessTask(this));
    }

    @Override
    public void onPrintErr(int errorCode) {
    }

    @Override
    public void onPrintCancel() {
        this.fragment.getActivity().runOnUiThread(new PrintCancelTask(this));
    }

    @Override
    public void onPrintConfrim() {
        this.fragment.printData(this.fragment.cashPrintList, 1);
    }
}

/*
 * Handles printer prompts for the pay-success screen: on confirm it prints the fragment's
 * cashPrintModels through printReceipt with a second argument of 1, while cancel, success and
 * error callbacks do nothing.
 */
package com.brilavo.smartphonepos.ui.consume.result;

import com.brilavo.smartphonepos.printer.PrinterDeviceManager;

class PaySuccessPrintListener implements PrinterDeviceManager.OnPrinterListener {
    final PaySuccessFragment fragment;

    PaySuccessPrintListener(PaySuccessFragment paySuccessFragment) {
        this.fragment = paySuccessFragment;
    }

    @Override
    public void onPrintConfrim() {
        this.fragment.printReceipt(this.fragment.cashPrintModels, 1);
    }

    @Override
    public void onPrintCancel() {
    }

    @Override
    public void onPrintSuc() {
    }

    @Override
    public void onPrintErr(int errorCode) {
    }
}

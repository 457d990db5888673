/*
 * Runnable posted to the UI thread when printing succeeds. It calls returnToMain on the fragment
 * reached through its listener.
 */
package com.brilavo.smartphonepos.ui.handover;

class PrintSuccessTask implements Runnable {
    final DoHandOverPrintListener listener;

    PrintSuccessTask(DoHandOverPrintListener onPrinterListener) {
        this.listener = onPrinterListener;
    }

    @Override
    public void run() {
        this.listener.fragment.returnToMain();
    }
}

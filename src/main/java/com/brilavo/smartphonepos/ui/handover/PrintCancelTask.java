/*
 * Runnable posted to the UI thread when printing is cancelled. It calls returnToMain on the
 * fragment reached through its listener.
 */
package com.brilavo.smartphonepos.ui.handover;

class PrintCancelTask implements Runnable {
    final DoHandOverPrintListener listener;

    PrintCancelTask(DoHandOverPrintListener onPrinterListener) {
        this.listener = onPrinterListener;
    }

    @Override
    public void run() {
        this.listener.fragment.returnToMain();
    }
}

package com.brilavo.smartphonepos.print;

import sdk.bridge.PrintCallback;

class InitCallback implements PrintCallback {
    final MelmerioPrinter printer;

    InitCallback(MelmerioPrinter printerRef) {
        this.printer = printerRef;
    }

    @Override
    public void onPrintFailed() {
    }

    @Override
    public void onPrintDone() {
        this.printer.printDone = true;
    }
}

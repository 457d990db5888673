/*
 * Relays the printer SDK's connection callback to MelmerioPrinter by setting printDone on connect;
 * a disconnect is ignored.
 */
package com.brilavo.smartphonepos.print;

import sdk.bridge.SdkListener;

class InitCallback implements SdkListener {
    final MelmerioPrinter printer;

    InitCallback(MelmerioPrinter printerRef) {
        this.printer = printerRef;
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onConnected() {
        this.printer.printDone = true;
    }
}

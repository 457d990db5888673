/*
 * Passes a PrinterDeviceManager listener's events on to the bridge. Confirm starts printing the
 * given devices and content through printCashModels. Cancel and success set doneFlags[0] and call
 * checkResponse with 1 or 0, and error events are ignored.
 */
package com.brilavo.smartphonepos.print2;

import com.brilavo.smartphonepos.printer.PrinterDeviceManager;

import java.util.List;

class PrinterCallback implements PrinterDeviceManager.OnPrinterListener {

    final PrintBridge owner;
    final List devices;
    final String content;

    PrinterCallback(PrintBridge owner, List devices, String content) {
        this.owner = owner;
        this.devices = devices;
        this.content = content;
    }

    @Override
    public void onPrintConfrim() {
        owner.printCashModels(devices, content);
    }

    @Override
    public void onPrintCancel() {
        owner.doneFlags[0] = true;
        owner.checkResponse(1);
    }

    @Override
    public void onPrintSuc() {
        owner.doneFlags[0] = true;
        owner.checkResponse(0);
    }

    @Override
    public void onPrintErr(int command) {
    }
}

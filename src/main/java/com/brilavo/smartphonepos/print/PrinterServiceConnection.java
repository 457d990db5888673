/*
 * Keeps a WoyouPrintService's tradeManager in step with the printer AIDL service: on connect the
 * binder is wrapped by PrinterServiceStub.asInterface and stored there, and on disconnect the
 * field is set back to null.
 */
package com.brilavo.smartphonepos.print;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import printer.aidl.service.PrinterService.PrinterServiceStub;

class PrinterServiceConnection implements ServiceConnection {
    final WoyouPrintService printService;
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        printService.tradeManager = PrinterServiceStub.asInterface(iBinder);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        printService.tradeManager = null;
    }
    PrinterServiceConnection(WoyouPrintService woyouprintservice) {
        printService = woyouprintservice;
    }
}

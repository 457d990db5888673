/*
 * Printer-service callback bound to a WoyouPrintService: asking it for its binder sets the
 * service's pageCount to 1, logs the value, and returns null.
 */
package com.brilavo.smartphonepos.print;

import android.os.IBinder;

import com.brilavo.smartphonepos.util.Logger;

import printer.aidl.service.PrinterCallback;

class PrinterCallbackImpl implements PrinterCallback{
    final WoyouPrintService printService;

    @Override
    public IBinder asBinder() {
        Logger.logInfo("asBinder","");
        printService.pageCount = 1;
        Logger.logInfo("asBinder","printState:"+printService.pageCount);
        return null;
    }
    PrinterCallbackImpl(WoyouPrintService woyouprintservice) {
        printService = woyouprintservice;
    }
}

/*
 * Receives the Tormerix print service's result for one job and stores it in
 * TormerixPrinter.printState, which printReceipts polls. onFinish writes 1 and onError writes the
 * raw error code.
 */
package com.brilavo.smartphonepos.print;

import android.content.Intent;

import com.tormerix.aidl.OnPrinterListener;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.Logger;

class TormerixPrintCallback implements OnPrinterListener {
    final TormerixPrinter owner;

    TormerixPrintCallback(TormerixPrinter tormerixPrinter) {
        this.owner = tormerixPrinter;
    }


    public void onError(int errorcode, String detail) {
        Logger.logInfo("", "打印出错 errorcode = " + errorcode + " detail = " + detail);
        ImageFileUtil.writeLog("", "printerStateOnError:" + errorcode + "  detail:" + detail);
        // TormerixPrinter treats -40002 and -40003 specially. Every other value except 0 and 1 is a
        // generic error.
        this.owner.printState = errorcode;

    }

    /**
     * Nothing is recorded on start, so printState stays 0 and the poll keeps waiting.
     */
    public void onStart() {
    }

    public void onFinish() {
        String result = "0";
        Logger.logInfo("", "打印结束");
        Intent resultIntent = new Intent();
        resultIntent.putExtra("resultCode", result);
        this.owner.printState  = 1;
    }
}

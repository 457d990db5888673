/*
 * Sends one WiFi printer's formatted content over that printer's socket on a worker thread, then
 * reports to the bridge's handler with message 18, using the printer index as both arg1 and arg2.
 * On success it sets failedFlags true, then stops and nulls the socket before posting. On an
 * exception it posts 18 without touching the flag.
 */
package com.brilavo.smartphonepos.print2;

import com.brilavo.smartphonepos.model.PrinterInfoData;
import com.brilavo.smartphonepos.printer.PrintConstant;
import com.brilavo.smartphonepos.wifiprinter.Printer;

class PrintJobRunnable implements Runnable {

    final PrintBridge owner;
    final int index;
    final Printer printer;

    PrintJobRunnable(PrintBridge owner, int index, Printer printer) {
        this.owner = owner;
        this.index = index;
        this.printer = printer;
    }

    @Override
    public void run() {
        boolean success = true;

        try {
            if (owner.sockets[index] != null) {
                printer.printCommList(owner.sockets[index], PrintConstant.transferPrintFormat(((PrinterInfoData) owner.wifiPrinters.get(index)).getContent()));
                Thread.sleep(500L);
                success = true;
            } else {
                success = false;
            }

            if (success) {
                // Together with the sleep above, this waits 3.5 seconds after sending before the
                // socket is stopped below.
                Thread.sleep(3000L);
            }
        } catch (Exception e) {
            success = false;
            owner.handler.sendMessage(owner.handler.obtainMessage(18, index, index));
        }

        if (success && owner.sockets[index] != null) {
            owner.failedFlags[index] = true;
            owner.sockets[index].stop();
            owner.sockets[index] = null;
            owner.handler.sendMessage(owner.handler.obtainMessage(18, index, index));
        }
    }
}

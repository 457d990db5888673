/*
 * Runnable that sends a prepared packet list to the owner's cash printer with printResultHandler,
 * passing type on unchanged as the job kind.
 */
package com.brilavo.smartphonepos.print2;

import java.util.List;

class ListPrintTask implements Runnable {

    private final PrintController owner;
    private final List list;
    private final int type;

    ListPrintTask(PrintController controller, List list, int type) {
        this.owner = controller;
        this.list = list;
        this.type = type;
    }

    @Override
    public void run() {
        this.owner.cashPrinter.sendPackets(0, this.list,
                owner.printResultHandler, this.type);
    }

}

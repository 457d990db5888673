/*
 * Runnable that prints an order the given number of copies through the shared PrinterManager, off
 * the calling thread, and passes the owner's dialogHandler as the handler argument.
 */
package com.brilavo.smartphonepos.print2;

import com.brilavo.smartphonepos.printer.PrinterManager;
import com.brilavo.smartphonepos.wifiprinter.OrderMealModel2;

class OrderPrintTask implements Runnable {

    private final PrintController owner;
    private final OrderMealModel2 model;
    private final int copies;

    OrderPrintTask(PrintController controller, OrderMealModel2 model, int copies) {
        this.owner=controller;
        this.model=model;
        this.copies=copies;
    }

    @Override
    public void run() {
        PrinterManager.getInstance().printForOrder(this.model,
                this.copies, owner.dialogHandler);
    }

}

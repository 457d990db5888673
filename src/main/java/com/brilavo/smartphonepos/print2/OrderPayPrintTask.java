/*
 * Wraps one order-pay print request as a Runnable for a thread or executor; run() hands the order
 * model, the print index and the controller's dialog handler to the PrinterManager singleton.
 */
package com.brilavo.smartphonepos.print2;

import com.brilavo.smartphonepos.printer.PrinterManager;
import com.brilavo.smartphonepos.wifiprinter.OrderMealModel;

 class OrderPayPrintTask implements Runnable {

    final OrderMealModel orderModel;
    final int printIndex;
    final PrintController outer;

    OrderPayPrintTask(PrintController outer, OrderMealModel orderModel, int printIndex) {
        this.outer = outer;
        this.orderModel = orderModel;
        this.printIndex = printIndex;
    }

    @Override
    public void run() {
        PrinterManager.getInstance().printForOrderPay(orderModel, printIndex, outer.dialogHandler);
    }

}

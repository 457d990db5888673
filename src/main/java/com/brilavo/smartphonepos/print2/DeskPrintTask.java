package com.brilavo.smartphonepos.print2;

import com.brilavo.smartphonepos.wifiprinter.OrderMealModel2;
import com.brilavo.smartphonepos.wifiprinter.Printer;

/**
 * Prints the order share of one connected wifi printer (type 1: that desk's split orders, type 2:
 * the whole order), marks it done, closes its socket and reports message 18 for its index.
 */
class DeskPrintTask implements Runnable {

    final PrintController owner;
    final int index;
    /** Made where the task is made (the handler's looper thread): Printer holds a Handler. */
    final Printer printer = new Printer();

    DeskPrintTask(PrintController owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run() {
        printer.initWifiSockt(owner.sockets[index]);
        try {
            if (owner.orderType == 1) {
                for (OrderMealModel2 order : owner.deskOrders.get(index)) {
                    printer.sendOrderMeal2(order);
                }
            } else {
                printer.sendOrderMeal(owner.orderMealModel);
            }
            owner.socketDone[index] = true;
        } catch (Exception e) {
            owner.socketDone[index] = false;
        }
        printer.closeConn();
        owner.socketHandler.sendMessage(owner.socketHandler.obtainMessage(18, index, index));
    }
}

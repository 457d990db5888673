/*
 * Wraps one POS print request as a Runnable; run() hands the printer model, the print index and
 * the controller's dialog handler to the PrinterManager singleton.
 */
package com.brilavo.smartphonepos.print2;

import com.brilavo.smartphonepos.model.PrinterModel;
import com.brilavo.smartphonepos.printer.PrinterManager;

 class PosPrintTask implements Runnable {

    final PrinterModel printerModel;
    final int printIndex;
    final PrintController outer;

    PosPrintTask(PrintController outer, PrinterModel printerModel, int printIndex) {
        this.outer = outer;
        this.printerModel = printerModel;
        this.printIndex = printIndex;
    }

    @Override
    public void run() {
        PrinterManager.getInstance().printForPos(printerModel, printIndex, outer.dialogHandler);
    }

}

/*
 * Wraps one cash print job as a Runnable. The fragment, print model and copy count are fixed at
 * construction, and run passes them, together with the fragment's printHandler, to the
 * PrinterManager singleton's printCarhModel.
 */
package com.brilavo.smartphonepos.ui.consume;

import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.printer.PrinterManager;

class CashPrintTask
    implements Runnable
{

    CashPrintTask(PayCardFragment fragment, CashPrintModel model, int copies)
    {
        super();
        this.fragment = fragment;
        this.model = model;
        this.copies = copies;
    }

    @Override
    public void run()
    {
        PrinterManager.getInstance().printCarhModel(model, copies, fragment.printHandler);
    }

    final PayCardFragment fragment;
    final CashPrintModel model;
    final int copies;
}

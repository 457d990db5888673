package com.brilavo.smartphonepos.ui.consume;

import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.printer.PrinterManager;

/**
 * Runnable that prints model copies times through PrinterManager, passing the fragment's
 * printHandler along with the job.
 */
class CashPrintTask
    implements Runnable
{

    CashPrintTask(PayCardFragment paycardfragment, CashPrintModel cashprintmodel, int i)
    {
        super();
        fragment = paycardfragment;
        model = cashprintmodel;
        copies = i;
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

/*
 * Printer callback tied to a fragment and an index. Confirming the print prompt prints the
 * fragment's printModels at that index, and cancel, error and success do nothing.
 */
package com.brilavo.smartphonepos.ui.setting;

import com.brilavo.smartphonepos.printer.PrinterDeviceManager;

class SetSelfParamsPrintListener
    implements PrinterDeviceManager.OnPrinterListener {

    final SetSelfParamsFragment fragment;
    final int index;

    @Override
    public void onPrintCancel()
    {
    }

    @Override
    public void onPrintConfrim()
    {
        fragment.printTestData(fragment.printModels, index);
    }

    @Override
    public void onPrintErr(int errorCode)
    {
    }

    @Override
    public void onPrintSuc()
    {
    }

    SetSelfParamsPrintListener(SetSelfParamsFragment fragment, int index)
    {
        this.fragment = fragment;
        this.index = index;
    }
}

/*
 * Turns printer callbacks into results for PlugInActivity. Success returns "00" with status "1",
 * and cancelling returns "XY" with status "4". A confirmation prints the same held items again
 * through printReceipts with a count of 1.
 */
package com.brilavo.smartphonepos.ui.consume.plugin;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.ThirdReturnModel;
import com.brilavo.smartphonepos.printer.PrinterDeviceManager;

import java.util.List;

class PrintResultListener implements PrinterDeviceManager.OnPrinterListener {

    final PlugInActivity activity;
    /**
     * A raw List kept from construction, so a confirmed print uses exactly the items first passed
     * in.
     */
    final List items;

    PrintResultListener(PlugInActivity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onPrintErr(int state) {

    }

    @Override
    public void onPrintSuc() {
        // The status is serialized through ThirdReturnModel, so the JSON holds whatever fields
        // that model defines.
        ThirdReturnModel retModel = new ThirdReturnModel();
        retModel.setStatus("1");
        String retJson = AppData.gson.toJson(retModel);
        activity.returnTradeData("00", "打印成功", retJson);

    }

    @Override
    public void onPrintConfrim() {
        activity.printReceipts(items, 1);
    }

    @Override
    public void onPrintCancel() {
        ThirdReturnModel retModel = new ThirdReturnModel();
        retModel.setStatus("4");
        String retJson = AppData.gson.toJson(retModel);
        activity.returnTradeData("XY", "取消打印", retJson);

    }
}

/*
 * Printer callbacks for the cancel flow. A successful print goes through onPrintCancel, which
 * returns RESULT_OK with the stored device result and finishes the activity. onPrintConfrim calls
 * printReceipts with printModels and 1, and onPrintErr does nothing.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import android.app.Activity;
import android.content.Intent;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.printer.PrinterDeviceManager;

class PrintResultListener implements PrinterDeviceManager.OnPrinterListener {
    final CancleReadyFragment fragment;
    PrintResultListener(CancleReadyFragment fragment) {
        this.fragment = fragment;
    }

    public void onPrintCancel() {
        // cardResult (or cancelResult) must already be set by message 10089 with arg1 3.
        Intent resultI = new Intent();
        // cancelResult is preferred when set; otherwise cardResult is used and must be non-null.
        // Each path puts the Gson JSON as resultinfo, the trace as trade_no and the card number as
        // trade_account.
        if (fragment.cancelResult != null) {
            resultI.putExtra("resultinfo", AppData.gson.toJson(fragment.cancelResult));
            resultI.putExtra("trade_no", fragment.cancelResult.getTrace());
            resultI.putExtra("trade_account", fragment.cancelResult.getCardNo());
        } else {
            resultI.putExtra("resultinfo",
                    AppData.gson.toJson(fragment.cardResult));
            resultI.putExtra("trade_no", fragment.cardResult.getTrace());
            resultI.putExtra("trade_account",
                    fragment.cardResult.getCard_number());
        }
        fragment.getActivity().setResult(Activity.RESULT_OK, resultI);
        fragment.getActivity().finish();
    }

    public void onPrintConfrim() {
        fragment.printReceipts(fragment.printModels, 1);
    }

    public void onPrintErr(int type) {
    }

    public void onPrintSuc() {
        onPrintCancel();
    }
}

package com.brilavo.smartphonepos.print;

import android.graphics.Bitmap;

import com.dorvovan.oaf.apiv3.device.printer.OnPrintListener;
import com.brilavo.smartphonepos.util.Logger;

/**
 * Print completion callback for DorvovanSyncPrinter. retCode 0 sets printState 1 and any other code sets
 * 2, which ends the polling in printModel. The printed bitmap is then recycled here.
 */
class PrintResultCallback implements OnPrintListener {

  final DorvovanSyncPrinter outer;
  final Bitmap bitmap;

  PrintResultCallback(DorvovanSyncPrinter outer, Bitmap bitmap) {
    this.outer = outer;
    this.bitmap = bitmap;
  }

  @Override
  public void onPrintResult(int retCode) {
    if (retCode == 0x00) {
      outer.printState = 1;
    } else {
      outer.printState = 2;
    }
    if (bitmap != null && !bitmap.isRecycled()) {
      bitmap.recycle();
    }
    Logger.logDebug("printResult2", retCode + "   printState:" + outer.printState);
  }
}

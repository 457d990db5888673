/*
 * Hands the Dorvovan printer's asynchronous result back to the polling DorvovanPrinter and frees
 * the printed bitmap afterwards.
 */
package com.brilavo.smartphonepos.print;

import android.graphics.Bitmap;

import com.dorvovan.oaf.apiv3.device.printer.OnPrintListener;
import com.brilavo.smartphonepos.util.Logger;

/**
 * Maps the Dorvovan print result into owner.printState: code 0 gives 1 (done), any other code gives 2
 * (failed).
 */
class DorvovanPrintCallback implements OnPrintListener {
    final Bitmap bitmap;
    final DorvovanPrinter owner;

    DorvovanPrintCallback(DorvovanPrinter owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }


    @Override
    public void onPrintResult(int retCode) {
        owner.printState = retCode == 0 ? 1 : 2;
        // The printer holds the bitmap until this callback runs, so it is recycled here rather
        // than by the caller.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        Logger.logInfo("printResult2", retCode + "   printState:" + owner.printState);
    }
}

/*
 * Runnable that prints a cash receipt model together with its image through the shared
 * PrinterManager, off the caller's thread.
 */
package com.brilavo.smartphonepos.print2;

import android.graphics.Bitmap;

import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.printer.PrinterManager;

class AliImagePrintTask implements Runnable {
    private final PrintController owner;
    private final CashPrintModel model;
    private final Bitmap bitmap;

    AliImagePrintTask(PrintController controller, CashPrintModel model, Bitmap bitmap) {
        this.owner=controller;
        this.model=model;
        this.bitmap=bitmap;
    }

    @Override
    public void run() {
        // 280 is the job kind that PrintStatusHandler's 280 branches handle, and dialogHandler is
        // passed along as the handler argument.
        PrinterManager.getInstance().printAliImgData(this.model,
                this.bitmap,
                280, owner.dialogHandler);
    }

}

/*
 * Renders each receipt to a bitmap and sends it to the Dorvovan device printer one at a time, then
 * reports the overall outcome to the caller's Handler. printReceipts blocks its thread. After
 * starting each job it polls the volatile printState, which DorvovanPrintCallback sets when the
 * device reports a result, and moves to the next receipt only once that state reads done. A
 * failure or timeout on any receipt aborts the remaining ones.
 */
package com.brilavo.smartphonepos.print;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.widget.Toast;

import com.dorvovan.oaf.apiv3.APIProxy;
import com.dorvovan.oaf.apiv3.DeviceEngine;
import com.dorvovan.oaf.apiv3.device.printer.AlignEnum;
import com.dorvovan.oaf.apiv3.device.printer.GrayLevelEnum;
import com.dorvovan.oaf.apiv3.device.printer.Printer;
import com.brilavo.smartphonepos.base.BaseCallback;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Prints receipts on a Dorvovan device. printState is 0 while waiting, 1 when done and 2 on failure.
 * It is set by DorvovanPrintCallback.
 */
public class DorvovanPrinter implements BaseCallback {
    private final DeviceEngine deviceEngine;
    private Printer printer;
    /**
     * This is volatile so the polling thread sees the value written by the callback without
     * further locking.
     */
    volatile int    printState;
    public DorvovanPrinter(){
        this.deviceEngine = APIProxy.getDeviceEngine();
        this.printer = deviceEngine.getPrinter();
    }

    public void printReceipts(Activity mActivity, List<CashPrintModel> receipts, int requestCode,
                              Handler handler) {
        FileOutputStream os = null;
        try
        {
            for (int i = 0; i < receipts.size(); i++) {
                // Every receipt reuses the same file under FileUtils.rootDir, which is deleted and
                // recreated so each JPEG starts from an empty file.
                File myFile = new File(FileUtils.rootDir + "demo" + ".png");
                if (myFile.exists()) {
                    myFile.delete();
                }
                myFile.createNewFile();
                os = new FileOutputStream(myFile);

                Bitmap srcBitmap = ReceiptRenderer.renderModel(receipts.get(i), 3);
                // A white 384×40 strip, positioned at the source bitmap's height, is merged with
                // the rendered receipt to form the image that is printed.
                Bitmap bgBitmap = Bitmap.createBitmap(384, 40, Bitmap.Config.RGB_565);
                Canvas cv = new Canvas(bgBitmap);
                cv.drawColor(Color.WHITE);

                Bitmap destBitmap = ScreenUtil.mergeBitmap(srcBitmap, bgBitmap, new PointF(0, srcBitmap.getHeight()), 0);
                bgBitmap.recycle();
                if (destBitmap != null) {
                    destBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    // Jobs are spaced 5 seconds apart, and only the first receipt starts
                    // immediately.
                    if (i != 0) {
                        Thread.sleep(5000);
                    }

                    if (printer == null) {
                        printer = deviceEngine.getPrinter();
                    }
                    printer.initPrinter();
                    printer.setGray(GrayLevelEnum.LEVEL_2);
                    printer.appendImage(destBitmap, AlignEnum.LEFT);
                    // This is reset before startPrint so a value left by the previous receipt
                    // cannot end this receipt's wait early.
                    printState = 0;
                    printer.startPrint(true, new DorvovanPrintCallback(this, destBitmap));
                    int waitCount = 0;

                    // poll the callback state, giving up after about 30 seconds
                    while (printState != 1) {
                        Thread.sleep(100);
                        // A failure reported by the callback aborts this receipt and all later
                        // ones, and the catch block then sends obj 7.
                        if (printState == 2) {
                            throw new Exception("err");
                        }
                        waitCount++;
                        if (waitCount > 300) {
                            throw new Exception("print no result");
                        }
                    }
                } else {
                    // A null merge result skips the receipt with a toast but does not stop the
                    // loop, so the final message still reports 1.
                    Toast.makeText(mActivity, "err", 3000).show();
                }

                os.close();
            }
            // The success message uses what 65896, requestCode for both args and obj 1, and every
            // failure path below sends the same message with obj 7.
            handler.sendMessage(handler.obtainMessage(65896, requestCode, requestCode, 1));
        }
        catch(Exception e) {
            handler.sendMessage(handler.obtainMessage(65896, requestCode, requestCode, 7));
            e.printStackTrace();
        }
        catch(Error e) {
            handler.sendMessage(handler.obtainMessage(65896, requestCode, requestCode, 7));
            e.printStackTrace();
        }finally {
            if (os != null)
                try {
                    os.close();;
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }
}

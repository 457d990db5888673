/*
 * Prints receipt models on the device's built-in printer through PrinterManager by rendering each
 * one to a bitmap with ReceiptRenderer. printList prints a whole list, pads each page with a white
 * strip and reports the outcome to a Handler. printSingle prints one model and returns whether it
 * printed. Both methods also save each rendered image as a JPEG to the same file under
 * FileUtils.rootDir, and each run overwrites it.
 */
package com.brilavo.smartphonepos.print;

import android.app.Activity;
import android.device.PrinterManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.widget.Toast;

import com.brilavo.smartphonepos.base.BaseCallback;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.printer.CashPrintModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class BuiltInPrinter implements BaseCallback {

    /**
     * One PrinterManager is shared by both print methods for the life of the object.
     */
    private PrinterManager printerManager = new PrinterManager();

    /**
     * Posts obj 1 when every model printed, 5 when printing fails with a "no paper" result, and 7
     * for any other failure; arg1 and arg2 both carry requestCode.
     */
    public void printList(Activity activity, List<CashPrintModel> list, int requestCode, Handler handler) {
        FileOutputStream fileOutputStream = null;
        try {
            for (int i = 0; i < list.size(); i++) {
                // The file is deleted and recreated for each model, so only the last image is left
                // on disk.
                File file = new File(FileUtils.rootDir + "" + "demo.png");
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                fileOutputStream = new FileOutputStream(file);
                Bitmap renderModel = ReceiptRenderer.renderModel(list.get(i), 3);
                // A white strip 384 wide and 108 tall is merged below the receipt at y equal to
                // its height, which adds blank paper after each page; 384 is the same width passed
                // to setupPage.
                Bitmap createBitmap = Bitmap.createBitmap(384, 108, Bitmap.Config.RGB_565);
                new Canvas(createBitmap).drawColor(Color.WHITE);
                Bitmap merged = ScreenUtil.mergeBitmap(renderModel, createBitmap, new PointF(0.0f, (float) renderModel.getHeight()), 0);
                createBitmap.recycle();
                if (merged != null) {
                    merged.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    // Waits 2 seconds between pages, but not before the first.
                    if (i != 0) {
                        Thread.sleep(2000);
                    }
                    this.printerManager.setupPage(384, -1);
                    this.printerManager.setGrayLevel(20);
                    this.printerManager.drawBitmap(merged, 0, 0);
                    int printPage = this.printerManager.printPage(0);
                    Logger.logInfo("printOK", "" + printPage);
                    if (merged != null && !merged.isRecycled()) {
                        merged.recycle();
                    }
                    // Only printPage result 0 counts as success: -1 becomes "no paper", which maps
                    // to 5, and every other value becomes "err", which maps to 7 and stops the
                    // remaining pages.
                    if (printPage != 0) {
                        if (printPage == -1) {
                            throw new Exception("no paper");
                        } else if (printPage == -2) {
                            throw new Exception("err");
                        } else if (printPage == -3) {
                            throw new Exception("err");
                        } else {
                            throw new Exception("err");
                        }
                    }
                } else {
                    // A failed merge shows a toast and moves on to the next model; the run can
                    // still end with the success message.
                    Toast.makeText(activity, "err", 3000).show();
                }
                fileOutputStream.close();
            }
            handler.sendMessage(handler.obtainMessage(65896, requestCode, requestCode, Integer.valueOf(1)));
        } catch (Exception e) {
            handler.sendMessage(e.getLocalizedMessage() != null && e.getLocalizedMessage().indexOf("no paper") != -1 ? handler.obtainMessage(65896, requestCode, requestCode, Integer.valueOf(5)) : handler.obtainMessage(65896, requestCode, requestCode, Integer.valueOf(7)));
            e.printStackTrace();
        } catch (Error e) {
            handler.sendMessage(handler.obtainMessage(65896, requestCode, requestCode, Integer.valueOf(7)));
            e.printStackTrace();
        } finally {
            // Closes the stream that is left open when an exception interrupts an iteration.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike printList, this adds no white strip below the receipt. Returns true only when
     * printPage returns 0, and then only after a 2-second wait. Exceptions and Errors are caught
     * and yield false.
     */
    public boolean printSingle(Activity activity, CashPrintModel print) {
        boolean needReplyResult = false;
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(FileUtils.rootDir + "" + "demo.png");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            Bitmap bitmap = ReceiptRenderer.renderModel(print, 3);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                this.printerManager.setupPage(384, -1);
                this.printerManager.setGrayLevel(20);
                this.printerManager.drawBitmap(bitmap, 0, 0);
                int printPage = this.printerManager.printPage(0);
                if (!(bitmap == null || bitmap.isRecycled())) {
                    bitmap.recycle();
                }
                if (printPage == 0) {
                    needReplyResult = true;
                    Thread.sleep(2000);
                }
            } else {
                Toast.makeText(activity, "err", 3000).show();
            }
            fileOutputStream.close();
            return needReplyResult;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return needReplyResult;
    }
}

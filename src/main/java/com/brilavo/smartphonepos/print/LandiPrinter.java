/*
 * Prints receipts on a Landi device by rendering each one to a bitmap and handing it to a
 * PageSlicePrintTask, which prints it in horizontal slices. printReceipts blocks while polling the
 * volatile printState, which the task's onFinish or onCrash sets. Receipts are spaced 5 seconds
 * apart and the result goes to the caller's Handler. The device service session is opened at the
 * start of printReceipts and closed in its finally block.
 */
package com.brilavo.smartphonepos.print;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.widget.Toast;

import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.device.Printer;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseCallback;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.util.BmpEncoder;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class LandiPrinter implements BaseCallback {
    volatile int printState;
    /**
     * Logs in to the device service once at construction, and any failure is only printed, so
     * construction never throws.
     */
    public LandiPrinter(Context context) {
        try {
            DeviceService.login(context);
            if (!AppData.isRelease) {
                ImageFileUtil.writeLog("", "deviceServiceLoginInSuc");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap's BMP encoding and then its JPEG compression into os, then closes os and
     * recycles the bitmap, so the caller must not use either afterwards.
     */
    final void saveJpeg(Bitmap destBitmap, FileOutputStream os) throws IOException {
        ByteArrayOutputStream os2 = BmpEncoder.toBmpBytes(destBitmap);
        os2.writeTo(os);
        destBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        os2.flush();
        os2.close();
        os.close();
        if (destBitmap != null) {
            destBitmap.recycle();
        }
    }

    public void printReceipts(Activity mActivity, List<CashPrintModel> receipts, int requestCode, Handler handler) {
        FileOutputStream os = null;
        try {
            DeviceService.login(mActivity);
            Logger.logInfo("printStatus", Printer.getInstance().getStatus() + "");
            Thread.sleep(1000);
            int i = 0;
            while (i < receipts.size()) {
                File file = new File(new StringBuilder(String.valueOf(FileUtils.rootDir)).append("demo.png").toString());
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                os = new FileOutputStream(file);
                Bitmap sourceBitmap = ReceiptRenderer.renderModel(receipts.get(i), 3);
                // The white strip here is 384×100, taller than the 384×40 strip used by the
                // Dorvovan path.
                Bitmap bgBitmap = Bitmap.createBitmap(384, 100, Bitmap.Config.RGB_565);
                new Canvas(bgBitmap).drawColor(Color.WHITE);
                Bitmap destBitmap = ScreenUtil.mergeBitmap(sourceBitmap, bgBitmap, new PointF(0.0f, (float) sourceBitmap.getHeight()), 0);
                bgBitmap.recycle();
                if (destBitmap != null) {
                    if (i != 0) {
                        Thread.sleep(5000);
                    }
                    // This is cleared before the task starts so a 1 left from the previous receipt
                    // cannot end this wait early.
                    this.printState = 0;
                    new PageSlicePrintTask(this, file, destBitmap).start();
                    int waitCount = 0;
                    // poll the print task's state, giving up after about 30 seconds
                    while (this.printState != 1) {
                        Thread.sleep(100);
                        waitCount++;
                        // destBitmap is recycled on every exit from the wait, because the task
                        // recycles only the slices it cuts, not the source bitmap.
                        if (this.printState == 2) {
                            destBitmap.recycle();
                            throw new Exception("err");
                        } else if (waitCount > 300) {
                            destBitmap.recycle();
                            throw new Exception("print no result");
                        }
                    }
                    destBitmap.recycle();
                } else {
                    // A null merged bitmap skips the receipt with a toast, the loop continues, and
                    // success is still reported if nothing else fails.
                    Toast.makeText(mActivity, "err", 3000).show();
                }
                os.close();
                i++;
            }
            handler.sendMessage(handler.obtainMessage(65896, requestCode, requestCode, 1));
        } catch (Exception e) {
            handler.sendMessage(handler.obtainMessage(65896, requestCode, requestCode, 7));
            // Collects the exception and each nested cause into one string and writes it to the
            // log file, so the failure is recorded outside logcat as well.
            StringWriter errorsWriter = new StringWriter();
            PrintWriter pw = new PrintWriter(errorsWriter);
            e.printStackTrace(pw);
            Throwable cause = e.getCause();
            while (cause != null) {
                cause.printStackTrace(pw);
                cause = cause.getCause();
            }
            pw.close();
            ImageFileUtil.writeLog("", "connPrinter Exception:" + errorsWriter.toString());
            e.printStackTrace();
        } catch (Error e2) {
            handler.sendMessage(handler.obtainMessage(65896, requestCode, requestCode, 7));
            e2.printStackTrace();
        } finally {
            try {
                // Logout runs on every path and ends the session opened at the top of this method,
                // and a logout failure is only printed.
                DeviceService.logout();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e3) {
                }
            }
        }
    }

}

/*
 * Prints receipt models through a printer SDK, which the constructor starts up with the storage
 * root path and an InitCallback. printList renders each model with ReceiptRenderer, adds a white
 * strip below it, saves a JPEG copy, prints the bitmap and then checks the printer status. The
 * first status other than 0 ends the run, and the outcome goes to the caller's Handler.
 */
package com.brilavo.smartphonepos.print;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.widget.Toast;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseCallback;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import util.ByteCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class MelmerioPrinter implements BaseCallback {

    // Set by InitCallback when the SDK reports completion.
    boolean printDone = false;

    public MelmerioPrinter() {
        // The root path is passed as bytes, and InitCallback sets printDone when the SDK reports
        // it is connected.
        com.melmerio.trans.api.SdkInitializer.init(0, ByteCodec.stringToBytes(FileUtils.rootDir + ""), AppData.getInstance(), new InitCallback(this));
    }

    /**
     * Posts obj 1 when every model printed, 5 when the status after a page is 2, and 7 for any
     * other status or any exception or Error; arg1 and arg2 both carry i.
     */
    public void printList(Activity activity, List<CashPrintModel> list, int i, Handler handler) {
        FileOutputStream fileOutputStream = null;
        try {
            for (int index = 0; index < list.size(); index++) {
                File file = new File(FileUtils.rootDir + "" + "demo.png");
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                fileOutputStream = new FileOutputStream(file);
                Bitmap renderModel = ReceiptRenderer.renderModel(list.get(index), 3);
                Bitmap createBitmap = Bitmap.createBitmap(384, 108, Bitmap.Config.RGB_565);
                new Canvas(createBitmap).drawColor(Color.WHITE);
                Bitmap merged = ScreenUtil.mergeBitmap(renderModel, createBitmap, new PointF(0.0f, (float) renderModel.getHeight()), 0);
                createBitmap.recycle();
                if (merged != null) {
                    merged.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                    // finishPrint is called before each printBitmap, and the status is read only
                    // after the bitmap has been sent.
                    com.melmerio.trans.api.PrinterService.finishPrint();
                    com.melmerio.trans.api.PrinterService.printBitmap(merged);
                    int printResult = com.melmerio.trans.api.PrinterService.getPrinterStatus();
                    if (!(merged == null || merged.isRecycled())) {
                        merged.recycle();
                    }
                    fileOutputStream.close();
                    // Returning here skips the pages that are left and the success message, but
                    // the finally block still runs.
                    if (printResult == 2) {
                        handler.sendMessage(handler.obtainMessage(65896, i, i, Integer.valueOf(5)));
                        return;
                    } else if (printResult != 0) {
                        handler.sendMessage(handler.obtainMessage(65896, i, i, Integer.valueOf(7)));
                        return;
                    }
                } else {
                    Toast.makeText(activity, "err", 3000).show();
                }
            }
            // Reached only when every page returned status 0 or was skipped after a failed merge.
            handler.sendMessage(handler.obtainMessage(65896, i, i, Integer.valueOf(1)));
        } catch (Exception e) {
            handler.sendMessage(handler.obtainMessage(65896, i, i, Integer.valueOf(7)));
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);
            for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                cause.printStackTrace(printWriter);
            }
            printWriter.close();
            ImageFileUtil.writeLog("", "connPrinter Exception:" + stringWriter.toString());
            e.printStackTrace();
        } catch (Error e) {
            handler.sendMessage(handler.obtainMessage(65896, i, i, Integer.valueOf(7)));
            e.printStackTrace();
        } finally {
            // Closes the stream left open by an exception; an early return has already closed it.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

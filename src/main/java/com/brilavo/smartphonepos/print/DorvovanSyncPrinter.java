/*
 * Prints one receipt synchronously. printModel renders the model to a bitmap, saves a JPEG copy to
 * a file under FileUtils.rootDir and queues the bitmap on the device printer. It then blocks,
 * polling printState every 100 ms until PrintResultCallback sets it to 1 (done) or 2 (failed).
 */
package com.brilavo.smartphonepos.print;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.dorvovan.oaf.apiv3.APIProxy;
import com.dorvovan.oaf.apiv3.device.printer.AlignEnum;
import com.dorvovan.oaf.apiv3.device.printer.Printer;
import com.brilavo.smartphonepos.base.BaseCallback;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.storage.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DorvovanSyncPrinter implements BaseCallback {

  /**
   * Holds 0 while a print runs and is written by the print callback on another thread, so volatile
   * lets the polling loop see the change.
   */
  volatile int printState;

  private Printer printer;

  public DorvovanSyncPrinter() {
    if (printer == null) {
      printer = APIProxy.getDeviceEngine().getPrinter();
    }
  }

  public boolean printModel(final Activity activity, final CashPrintModel cashPrintModel) {
    boolean printResult = false;
    FileOutputStream fileOutputStream = null;
    Bitmap bitmap;
    try {

      File cFile = new File(FileUtils.rootDir + "demo.png");
      if (cFile.exists()) {
        cFile.delete();
      }
      cFile.createNewFile();

      fileOutputStream = new FileOutputStream(cFile);
      bitmap = ReceiptRenderer.renderModel(cashPrintModel, 3);
      if (bitmap != null) {
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
        printer.appendImage(bitmap, AlignEnum.LEFT);
        // Reset before startPrint so that a value left by the previous print cannot end the wait
        // early.
        printState = 0;
        printer.startPrint(false, new PrintResultCallback(this, bitmap));
        // 轮询打印状态
        // Counts the 100 ms polls made while waiting.
        int wait = 0;
        while (printState == 0) {
          Thread.sleep(100);
          wait++;
        }
        // Any exception, including one thrown while sleeping, leaves the result false. A null
        // bitmap shows a toast and also returns false.
        if (printState == 1) printResult = true;
      } else {
        Toast.makeText(activity, "err", 3000).show();
      }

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

    return printResult;
  }
}

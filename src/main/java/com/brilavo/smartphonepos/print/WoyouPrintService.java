/*
 * Prints a list of receipts through a printer reached over a bound Android service.
 * bindPrinterService starts and binds that service while tradeManager is still null, using
 * PrinterServiceConnection. printAll then renders each model to a bitmap, merges a blank strip
 * under it and saves a JPEG copy. It hands the bitmap to tradeManager and reports to the handler
 * when the run finishes or fails.
 */
package com.brilavo.smartphonepos.print;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.widget.Toast;

import com.brilavo.smartphonepos.base.BaseCallback;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.util.ScreenUtil;

import printer.service.api.PrinterApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class WoyouPrintService implements BaseCallback {

  /**
   * The printer service interface, which printAll calls for every page, so it has to be set before
   * printing starts.
   */
  PrinterApi tradeManager = null;
  int pageCount;
  private ServiceConnection serviceConnection = new PrinterServiceConnection(this);

  /**
   * Prints the models in list order, then posts what 65896 with arg1 and arg2 both set to tid. obj
   * is 1 when every page has been sent and 7 when an Exception or an Error ends the run. An empty
   * list still waits 2 s and posts 1.
   */
  public void printAll(final Activity activity, final List<CashPrintModel> printList, final int tid, final Handler handler) {
    // idx advances after every page, including one whose bitmap is null. The loop therefore runs
    // once per model plus a final pass that posts the result.
    int idx = 0;
    while (true) {
      FileOutputStream fileOutputStream = null;
      try {
        if (idx >= printList.size()) {
          Thread.sleep(2000);
          handler.sendMessage(handler.obtainMessage(65896, tid, tid, 1));
          return;
        }
        File cFile = new File(FileUtils.rootDir + "demo.png");
        if (cFile.exists()) {
          cFile.delete();
        }
        cFile.createNewFile();
        fileOutputStream = new FileOutputStream(cFile);

        Bitmap mainBitmap = ReceiptRenderer.renderModel(printList.get(idx), 3);
        // A 384 by 108 white bitmap is passed to mergeBitmap at the point (0, receipt height).
        Bitmap sigBitmap = Bitmap.createBitmap(384, 108, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(sigBitmap);
        canvas.drawColor(Color.WHITE);
        Bitmap bitmap2 = ScreenUtil.mergeBitmap(mainBitmap, sigBitmap, new PointF(0, mainBitmap.getHeight()), 0);
        sigBitmap.recycle();
        if (bitmap2 != null) {
          bitmap2.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
          // Pages after the first wait 3 s before being sent, while the first goes out at once.
          if (idx != 0) {
            Thread.sleep(3000);
          }
          tradeManager.printBitmap(bitmap2, new PrinterCallbackImpl(this));
          tradeManager.sendCommand(1, null);
          if (bitmap2 != null && !bitmap2.isRecycled()) {
            bitmap2.recycle();
          }
        } else {
          Toast.makeText(activity, "err", Toast.LENGTH_SHORT).show();
        }
        fileOutputStream.close();
        idx++;
      } catch (Exception e) {
        // An Exception or Error on any page ends the whole run, and later models are not printed.
        handler.sendMessage(handler.obtainMessage(65896, tid, tid, 7));
        e.printStackTrace();
        return;
      } catch (Error e) {
        handler.sendMessage(handler.obtainMessage(65896, tid, tid, 7));
        e.printStackTrace();
        return;
      } finally {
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

  public void bindPrinterService(Context context) {
    if (tradeManager == null) {
      Intent intent = new Intent();
      intent.setPackage("woyou.aidlservice.jiuiv5");
      intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");

      context.startService(intent);
      // Flag 1 is Context.BIND_AUTO_CREATE. The service is also started first, so it keeps running
      // outside the binding.
      context.bindService(intent, serviceConnection, 1);

    }
  }
}

/*
 * Prints receipts through a bound payment service. The first getInstance call binds the service,
 * and PayServiceConnection later stores the binder interface in the service field, which
 * printReceipt polls before it prints. Each receipt model is rendered to a bitmap, padded with a
 * white strip, written to a file and sent as a Base64 PNG inside a JSON request. The outcome goes
 * back to the caller as a handler message.
 */
package com.brilavo.smartphonepos.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.util.Base64;
import android.widget.Toast;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseCallback;
import com.brilavo.smartphonepos.codes.Callback;
import com.brilavo.smartphonepos.print.ReceiptRenderer;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayHelper implements Callback, BaseCallback {

  /**
   * Single instance, so only the Context given to the first getInstance call is used to bind the
   * service.
   */
  private static PayHelper aPayHelper = null;

  /**
   * Null until PayServiceConnection reports a connection; onServiceDisconnected does not reset it.
   */
  aidl.payhelper.PayHelper service;

  private ServiceConnection connection = new PayServiceConnection(this);


  private PayHelper(Context context) {
    bindPayService(context);
  }

  public synchronized static PayHelper getInstance(Context context) {
    if (null == aPayHelper) {
      aPayHelper = new PayHelper(context);
    }
    return aPayHelper;
  }


  private void bindPayService(Context context) {
    Intent intent = new Intent();
    intent.setAction("com.pax.pay.SERVICE");
    // Android 5.0 and newer refuse an implicit service intent, so the intent names the package of
    // the app that serves the action. With no such app nothing is bound.
    ResolveInfo payApp = context.getPackageManager().resolveService(intent, 0);
    if (payApp != null) {
      intent.setPackage(payApp.serviceInfo.packageName);
      context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

  }


  /**
   * The image is compressed as PNG, where the quality of 100 does not matter, and Base64.DEFAULT
   * breaks the output into lines.
   */
  public String encodeBitmap(Bitmap bitmap) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
    String pictures = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    return pictures;
  }


  /**
   * The type parameter is inferred as RuntimeException at the call site, so a checked exception
   * passes through undeclared; the return type lets the caller write throw.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }


  /**
   * Blocks the calling thread for up to about 15 s while waiting for the service, then for 5 s
   * between receipts. Every report uses what 65896 with m in both args: obj 7 on the first
   * failure, which ends the run, and obj 1 once every receipt has been sent.
   */
  public void printReceipt(Activity activity, List<CashPrintModel> applets, int m, Handler handler) {

    try {
      int sleepTime = 0;
      try {
        // wait for the pay service to be bound, giving up after about 150 polls
        while (service == null) {
          ++sleepTime;
          Logger.logInfo("doTranssleep", "" + sleepTime);
          Thread.sleep(100);
          if (sleepTime > 150) {
            throw new Exception("over time");
          }
        }
      } catch (Exception e) {
        handler.sendMessage(handler.obtainMessage(65896, m, m, 7));
        e.printStackTrace();
        return;
      } catch (Error er) {
        handler.sendMessage(handler.obtainMessage(65896, m, m, 7));
        er.printStackTrace();
        return;
      }
      for (int j = 0; j < applets.size(); j++) {
        FileOutputStream outputStream = null;

        try {
          // One fixed file is reused for every receipt, so it holds only the latest one.
          File fPrint = new File(FileUtils.rootDir + "demo.png");
          if (fPrint.exists()) {
            fPrint.delete();
          }
          fPrint.createNewFile();

          Bitmap roomBitmap = null;

          outputStream = new FileOutputStream(fPrint);

          Bitmap pictures = ReceiptRenderer.renderModel(applets.get(j), 3);
          Bitmap blank = Bitmap.createBitmap(384, 40, Bitmap.Config.RGB_565);

          Canvas canvas = new Canvas(blank);
          canvas.drawColor(Color.WHITE);

          // append a white strip below the rendered receipt
          roomBitmap = ScreenUtil.mergeBitmap(pictures, blank, new PointF(0, pictures.getHeight()), 0);
          // blank is not used after the merge, so its pixels are freed here.
          blank.recycle();

          if (roomBitmap != null) {
            roomBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
             // Each receipt after the first waits 5 s, so three receipts are sent at about 0, 5
             // and 10 s plus rendering time.
             if (j != 0) {
              Thread.sleep(5000);
            }

            // The JSON request holds transType PRN_BITMAP, appId 1 and the Base64 image; the
            // service's reply is only logged and is not checked.
            Map<String, String> post = new HashMap<String, String>();
            post.put("transType", "PRN_BITMAP");
            post.put("appId", "1");
            String pict = encodeBitmap(roomBitmap);
            post.put("bitmap", pict);

            String p = service.execute(AppData.gson.toJson(post));

            boolean bPrintDebug = AppData.silentLog;
            if (!bPrintDebug) {
              Logger.logInfo("printResult", p);
            }

          } else {
            Toast.makeText(activity, "err", 3000).show();
          }


          outputStream.close();

        } catch (Exception e) {
          // An Exception or an Error, such as running out of memory for bitmaps, reports failure
          // and skips the remaining receipts; finally still closes the stream.
          handler.sendMessage(handler.obtainMessage(65896, m, m, 7));
          e.printStackTrace();
          return;
        } catch (Error er) {
          handler.sendMessage(handler.obtainMessage(65896, m, m, 7));
          er.printStackTrace();
          return;
        } finally {
          if (outputStream != null) {
            try {
              outputStream.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }
      }
      handler.sendMessage(handler.obtainMessage(65896, m, m, 1));


    } catch (Exception ex) {

      // Anything that escapes the inner handlers is rethrown unchanged, checked or not.
      throw sneakyThrow(ex);
    }
  }
}

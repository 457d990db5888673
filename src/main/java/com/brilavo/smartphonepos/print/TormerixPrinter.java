/*
 * Renders each receipt, scales it for the printer and submits it to the Tormerix printer service.
 * It then blocks, polling the volatile printState until TormerixPrintCallback reports the job.
 * Receipts go one at a time, 1.5 seconds apart after the first. Any error code stops the run, and
 * the catch block turns the exception message into the result value sent to the caller's Handler.
 */
package com.brilavo.smartphonepos.print;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.Toast;

import com.tormerix.services.PrinterBinder;
import com.tormerix.services.ServiceManager;
import com.brilavo.smartphonepos.base.BaseCallback;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prints receipts through the Tormerix printer service. printState is set by TormerixPrintCallback.
 */
public class TormerixPrinter implements BaseCallback {
    private int taskId;
    private Handler handler;
    volatile int    printState;

    public TormerixPrinter(){

    }

    public void printReceipts(Activity mActivity, List<CashPrintModel> receipts, int requestCode, Handler handler) {
        FileOutputStream os = null;

        try
        {
            this.handler = handler;
            this.taskId=requestCode;
            for (int i = 0; i < receipts.size(); i++) {
                // The JPEG is written to one reused file and closed at once, while the printer
                // receives the scaled bitmap from memory.
                File myFile = new File(FileUtils.rootDir + "demo" + ".png");
                if (myFile.exists()) {
                    myFile.delete();
                }
                myFile.createNewFile();
                os = new FileOutputStream(myFile);

                Bitmap destBitmap = ReceiptRenderer.renderModel(receipts.get(i), 3);
                if (destBitmap != null ) {
                    destBitmap = ScreenUtil.scaleForPrint(destBitmap);
                    destBitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
                    os.close();
                    if(i !=0){
                        Thread.sleep(1500);
                    }
                    // This is reset before submitting so only this job's callback can move the
                    // state off 0.
                    this.printState = 0;
                    printBitmap(destBitmap, handler);

                    int waitCount = 0;

                    // poll the callback state, giving up after about 30 seconds
                    while (printState != 1){
                        Thread.sleep(100);
                        // Any value other than 0 or 1 is a callback error code, and the two codes
                        // checked first get distinct messages that the catch block recognises by
                        // their text.
                        if (printState == -40002) {
                            throw new Exception("nopaper");
                        } else if (printState == -40003) {
                            throw new Exception("toohot");
                        } else if(printState != 0 && printState != 1){
                            throw new Exception("err");
                        }
                        waitCount ++;
                        if(waitCount > 300){
                            throw new Exception("print no result");
                        }
                    }
                    Logger.logInfo("printResult", printState + "");
                } else {
                    // A null render skips the receipt with a toast, the loop continues, and 1 is
                    // still reported at the end if nothing else fails.
                    Toast.makeText(mActivity, "err", 3000).show();
                }

            }
            Logger.logInfo("printOk", "");
            handler.sendMessage(handler.obtainMessage(65896, requestCode, requestCode, 1));
        }
        catch(Exception e) {
            // Picks the reported value from the message text: a message containing nopaper gives
            // 5, one containing toohot gives 14, and anything else, including a null message or a
            // timeout, gives 7. For example, onError(-40003) throws toohot, so the Handler
            // receives 14.
            handler.sendMessage(e.getLocalizedMessage() != null && e.getLocalizedMessage().indexOf("nopaper") != -1 ? handler.obtainMessage(65896, requestCode, requestCode, 5)
                    : e.getLocalizedMessage() != null && e.getLocalizedMessage().indexOf("toohot") != -1 ? handler.obtainMessage(65896, requestCode, requestCode, 14)
                    : handler.obtainMessage(65896, requestCode, requestCode, 7));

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

    /**
     * Sends one bitmap with the layout {"spos":[{"content-type":"jpg","position":"center"}]}. The
     * result arrives later through TormerixPrintCallback.
     */
    public void printBitmap(Bitmap bitmapSrc, Handler handler) throws JSONException {
        this.handler=handler;

        PrinterBinder printerBinder = ServiceManager.getInstence().getPrinter();
        JSONObject sposData = new JSONObject();
        JSONArray sposArr = new JSONArray();

        JSONObject logo = new JSONObject();
        logo.put("content-type", "jpg");
        logo.put("position", "center");
        sposArr.put(logo);
        sposData.put("spos", sposArr);
        // Sets the bottom feed to 3 lines before the job is submitted.
        printerBinder.printBottomFeedLine(3);
        Bitmap[] bmps = {bitmapSrc};
        Logger.logInfo("", "p2000start print");
        // The single bitmap in bmps matches the single jpg entry in the spos array.
        printerBinder.print(sposData.toString(), bmps,new TormerixPrintCallback(this));
    }

}

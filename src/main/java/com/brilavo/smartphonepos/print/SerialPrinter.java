/*
 * Renders receipt models to bitmaps and sends them to a printer on the serial device /dev/ttyMT2
 * as framed bitmap bands. One shared instance comes from getInstance, and openPort must run first
 * to set port, otherwise printBitmap throws. printAllBitmaps and printDemo render each model, save
 * a JPEG copy to demo.png, then call printBitmap, which cuts the image into bands and hands each
 * frame to sendAndWait. sendAndWait writes the frame and polls replyState, which the inner
 * SerialReceiver sets from each reply's status byte, so every band waits for its acknowledgement
 * before the next is sent.
 */
package com.brilavo.smartphonepos.print;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.widget.Toast;

import com.brilavo.smartphonepos.base.BaseCallback;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.util.ByteUtil;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.printer.PrintConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.InvalidParameterException;
import java.util.List;

public class SerialPrinter
        implements  BaseCallback
{
    /**
     * Created lazily by getInstance, which is synchronized so concurrent first calls still produce
     * one instance.
     */
    private static SerialPrinter instance;
    private android_serialport_api.a_2 deviceFinder;
    /**
     * Null until openPort finds a matching device.
     */
    private SerialReceiver port;
    /**
     * 0 while a reply is pending, 1 after a success reply, 2 after a failure reply; volatile so
     * the loop in sendAndWait sees writes made in onDataReceived even from another thread.
     */
    private volatile int replyState;

    private SerialPrinter()
    {
        deviceFinder = new android_serialport_api.a_2();
    }
    public static synchronized SerialPrinter getInstance()
    {
        if (instance == null) {
            instance = new SerialPrinter();
        }
        return instance;
    }

    /**
     * Lookup table indexed by a nibble value from 0 to 15.
     */
    private static final byte[] HEX_DIGITS = "0123456789ABCDEF".getBytes();
    public static String toHexString(byte[] bytes) {
        byte[] hexBytes = new byte[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking after the shift drops sign extension: the byte 0xA5 is -91, shifting gives
            // -6, and & 0xf yields 10, so 'A' then '5'. An empty array gives an empty string.
            hexBytes[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0xf];
            hexBytes[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0xf];
        }

        return new String(hexBytes);
    }

    /**
     * Prints each model in order. Between models, but not before the first, it pauses 3 s. It
     * reports 1 to the handler when all models were handled, or 7 on the first exception, which
     * skips the remaining models. An Error also reports 7.
     */
    public void printAllBitmaps(Activity activity, List<CashPrintModel> models, int orderID, Handler handler) {

        FileOutputStream fos = null;

        try {

            for(int i = 0;i <models.size();i++) {

                // The same file is deleted and recreated for every model, so after the loop it
                // holds only the last model's image.
                File file = new File(FileUtils.rootDir + "demo.png");
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();

                fos = new FileOutputStream(file);

                Bitmap bmpPrint = ReceiptRenderer.renderModel(models.get(i), 3);
                // A white 384 by 108 strip is merged with the receipt at a point on the receipt's
                // bottom edge; the strip is recycled right away because only the merged bitmap is
                // used afterwards.
                Bitmap paper  = Bitmap.createBitmap(384, 108, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(paper);
                canvas.drawColor(Color.WHITE);

                bmpPrint = ScreenUtil.mergeBitmap(bmpPrint, paper, new PointF(0, bmpPrint.getHeight()), -20);
                paper.recycle();


                if (bmpPrint != null) {
                    bmpPrint.compress(Bitmap.CompressFormat.JPEG, 80, fos);

                    if(i!=0){
                        Thread.sleep(3000);
                    }

                    printBitmap(bmpPrint, 300);

                    if (bmpPrint != null && !bmpPrint.isRecycled()) {
                        bmpPrint.recycle();
                        bmpPrint = null;
                    }


                    if (fos != null) {
                        fos.close();
                        fos = null;
                    }

                } else {
                    // A null render only shows this toast; the loop goes on and status 1 is still
                    // reported at the end.
                    Toast.makeText(activity, "err", 3000).show();
                }

            }

            // obtainMessage puts orderID in both arg1 and arg2 and the status as a boxed Integer
            // in obj.
            handler.sendMessage(handler.obtainMessage(65896, orderID, orderID, 1));
        } catch (Exception ex) {

            // Sent before logging, so the handler hears of the failure even if writing the log
            // throws.
            handler.sendMessage(handler.obtainMessage(65896, orderID, orderID,7));

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            Throwable ourCause = ex.getCause();
            // Appends each cause's trace to the same writer so the whole chain lands in one log
            // entry.
            for (Throwable cause = ourCause; cause != null; cause = cause.getCause()) {
                cause.printStackTrace(pw);
            }
            pw.close();
            ImageFileUtil.writeLog("","connPrinter Exception:"+ sw.toString());

            ex.printStackTrace();

        } catch (Error ex) {

            handler.sendMessage(handler.obtainMessage(65896, orderID, orderID,7));

            ex.printStackTrace();

        } finally {

            // Closes a stream left open when an exception skipped the close inside the loop.
            if(fos != null){
                try{
                    fos.close();
                }catch (IOException ex){
                    ex.printStackTrace();
                }
            }
        }


    }



    /**
     * Opens the connection and swallows security, I/O and invalid-parameter failures, so openPort
     * carries on even when the open fails.
     */
    public void closeSafely(SerialPrinterConnection connection){
        try
        {
            connection.open();
        }
        catch (SecurityException | IOException | InvalidParameterException e)
        {
        }
    }

    /**
     * Renders and prints one model with no trailing strip and no handler message; returns true
     * only when the bitmap was rendered and every band acknowledged, false on a null render or any
     * exception or error.
     */
    public boolean printDemo(Activity activity, CashPrintModel model) {
        boolean isSuccess = false;
        FileOutputStream fos = null;

        try {
            File file = new File(FileUtils.rootDir + "demo.png");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

            fos = new FileOutputStream(file);

            Bitmap bmpPrint = ReceiptRenderer.renderModel(model, 3);

            if (bmpPrint != null) {
                bmpPrint.compress(Bitmap.CompressFormat.JPEG, 80, fos);

                printBitmap(bmpPrint, 300);

                if (bmpPrint != null && !bmpPrint.isRecycled()) {
                    bmpPrint.recycle();
                    bmpPrint = null;
                }

                if (fos != null) {
                    fos.close();
                    fos = null;
                }

                isSuccess= true;
            }else {
                Toast.makeText(activity, "err", 3000).show();
            }

        } catch(Exception ex) {

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            Throwable ourCause = ex.getCause();
            for (Throwable cause = ourCause; cause != null; cause = cause.getCause()) {
                cause.printStackTrace(pw);
            }
            pw.close();
            ImageFileUtil.writeLog("", "connPrinter Exception:" + sw.toString());

            ex.printStackTrace();

        } catch (Error ex) {

            ex.printStackTrace();

        } finally {

            if(fos != null){
                try{
                    fos.close();
                }catch (IOException ex){
                    ex.printStackTrace();
                }
            }
        }

        return isSuccess;
    }


    /**
     * Sends the bitmap in horizontal bands of lineHeight rows, one frame per band, and waits for
     * the printer's reply after each. A height of 700 with lineHeight 300 gives
     * (700 + 300 - 1) / 300 = 3 bands of 300, 300 and 100 rows.
     */
    public boolean printBitmap(Bitmap bitmap, int lineHeight) throws Exception {
        boolean isOK = false;
        // port stays null when openPort matched no device, so callers get this exception rather
        // than a NullPointerException.
        if (this.port == null) {
            throw new Exception("no open");
        }

        // frame header: 0x02, command "02", payload length (2 bytes), line count (2 bytes)
        byte[] dataHead = new byte[7];
        dataHead[0] = 0x02;
        dataHead[1] = '0';
        dataHead[2] = '2';

        byte[] dataImg = null;
        // Bytes 0 to 2 of dataHead never change; bytes 3 to 6 are rewritten for each band. A
        // zero-height bitmap gives no bands and still returns true.
        for (int i = 0; i < (bitmap.getHeight() + lineHeight - 1) / lineHeight; i++) {
            int realHeight = lineHeight;
            int beginline = i * lineHeight;
            if (beginline + lineHeight > bitmap.getHeight()) {
                // Only reached for a partial last band; with height 600 and lineHeight 300 the
                // second band starts at 300, and 300 + 300 is not above 600, so it keeps the full
                // 300 rather than 600 % 300 = 0.
                realHeight = bitmap.getHeight() % lineHeight;
            }
            dataImg = PrintConstant.bmpToByte3(bitmap, beginline, realHeight);

            byte[] finalData = null;
            // Big-endian split of the payload length plus one: 14400 image bytes give 14401, sent
            // as 56 and 65 because 56 * 256 + 65 = 14401. A band of 300 rows likewise goes out as
            // 1 and 44.
            dataHead[3] = (byte) ((dataImg.length + 1) / 256);
            dataHead[4] = (byte) ((dataImg.length + 1) % 256);
            dataHead[5] = (byte) (realHeight / 256);
            dataHead[6] = (byte) (realHeight % 256);

            finalData = ByteUtil.concat(dataHead, dataImg);

            ImageFileUtil.writeLog("", "img" + String.format("%02d",  i) +":" + toHexString(finalData));

            // A timeout or error reply throws here and the remaining bands are not sent; success
            // is reported only by returning.
            sendAndWait(finalData);
        }

        isOK = true;
        return isOK;
    }


    public void openPort(){

        try {
            // The returned array is scanned for entries containing ttyMT2; a null result leaves
            // port unchanged.
            String[] devPaths = this.deviceFinder.a();

            if (devPaths != null) {
                // Each matching entry creates and opens a fresh receiver, so port ends with the
                // one from the last match; exceptions here are only printed.
                for(String dev: devPaths){
                    if(dev.indexOf("ttyMT2")!=-1){
                        port = new SerialReceiver();
                        port.setPortPath("/dev/ttyMT2");
                        port.setBaudRate(115200);
                        closeSafely(port);
                    }
                }
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void sendAndWait(byte[] sendData) throws Exception{
        int timeout = 0;
        // Cleared before the write so a reply to the previous frame cannot count as the answer,
        // and so a quick reply to this frame is not overwritten afterwards.
        replyState = 0;

        port.write(sendData);
        // wait for the reply (up to about 12 seconds)
        while (replyState == 0) {
            timeout++;
            Thread.sleep(100);
            // Each pass sleeps 100 ms, so the 121st pass throws after about 12.1 s without a
            // reply.
            if (timeout > 120) {
                throw new Exception("over time");
            }
            if (replyState == 2) {
                throw new Exception("err");
            }
            Logger.logInfo("recv sendFlag" , "" + replyState);
        }
        // Covers a failure reply that lands before the loop condition is first checked, when the
        // loop body never runs.
        if (replyState == 2) {
            throw new Exception("err");
        }
    }

    /**
     * Inner class so it can set the enclosing instance's replyState.
     */
    private class SerialReceiver extends SerialPrinterConnection
    {
        public SerialReceiver()
        {
        }

        @Override
        protected void onDataReceived(PrintRecord record)
        {
            // copyBytes is called with offset 3 and length 1 for the status byte; zero sets state
            // 1, any other value or a null result sets state 2, which makes sendAndWait throw.
            byte[] statusByte = ReceiptRenderer.copyBytes(record.data, 3, 1);
            if (record.data != null) {
                ImageFileUtil.writeLog("", "recv:" + toHexString(record.data));
            }
            if (statusByte != null && statusByte[0] == 0) {
                replyState = 1;
            } else {
                replyState = 2;
            }
        }
    }
}

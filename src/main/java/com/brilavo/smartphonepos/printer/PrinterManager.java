/*
 * Drives a single USB printer connection (a UsbTextPrint) through one shared instance. initPrint
 * must run first: until it does, most methods do nothing and send no message, and callPrintData
 * reports PRINTER_NO_CONN. The reporting methods post a PRINT_RES message to the caller's Handler,
 * with arg1 and arg2 both set to the caller's what and obj set to a status code. The multi-copy
 * methods block the calling thread with Thread.sleep between prints. A CashPrintModel can be
 * parked in the instance and read back later.
 */
package com.brilavo.smartphonepos.printer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brilavo.smartphonepos.base.BaseCallback;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.print.ReceiptRenderer;
import com.brilavo.smartphonepos.model.PrinterModel;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.wifiprinter.OrderMealModel;
import com.brilavo.smartphonepos.wifiprinter.OrderMealModel2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class PrinterManager implements BaseCallback {



    /**
     * 用于启动打印机
     */
    private UsbTextPrint mUsbTextPrint;
    /**
     * 单例实例
     */
    private static PrinterManager mManager;

    /**
     * 当前打印机的状态
     */
    public static final int PRINTER_OK = 1;
    public static final int PRINTER_NO_OPEN = 3;
    public static final int PRINTER_NO_PAPER = 5;
    public static final int PRINTER_NO_CONN = 6;
    public static final int PRINTER_CONN_ERR = 7;
    public static final int PRINTER_BT_NO_OPEN = 8;
    public static final int Printer_Busy = 11;
    public static final int Printer_Fault = 13;
    public static final int PRINTER_TOO_HOT = 14;



    /**
     * Message code used for every print result, so one Handler can tell results apart by arg1 or
     * arg2 and read the status from obj.
     */
    public static final int PRINT_RES = 0x10168;

    /**
     * Pause in milliseconds between consecutive prints in the multi-copy loops.
     */
    private static final int EACH_T = 3000;


    /**
     * Held until clearCache or setCacheModel replaces it.
     */
    private CashPrintModel cacheModel;

    private PrinterManager() {
    }

    /**
     * Lazily created; synchronized so two threads calling this at the same moment still share one
     * instance.
     */
    public static synchronized PrinterManager getInstance() {
        if (mManager == null) {
            mManager = new PrinterManager();
        }

        return mManager;
    }

    /**
     * 初始化打印机
     */
    public void initPrint(Context context) {
        try {

            // Replaces any earlier printer object. If initializeData throws, the new object is
            // still kept and later calls go to it.
            mUsbTextPrint = new UsbTextPrint();
            mUsbTextPrint.initializeData(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void printImg(byte[] data) {
        try {
            if (mUsbTextPrint != null) {
                mUsbTextPrint.sendPrintImg(data);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void printImgData(Bitmap bitmap) {
        try {
            if (mUsbTextPrint != null) {
                mUsbTextPrint.sendPrintImg(bitmap);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void printAliImgData(CashPrintModel model, Bitmap src, int what,
                                Handler handler) {
        try {
            if (mUsbTextPrint != null) {
                boolean i = mUsbTextPrint.sendPrintAliImg(model, src);
                // A true result maps to PRINTER_OK and false to PRINTER_NO_OPEN. Any exception is
                // reported as PRINTER_NO_PAPER. With no printer set, no message is sent at all.
                handler.sendMessage(i ? handler.obtainMessage(PRINT_RES, what, what, PRINTER_OK) : handler
                        .obtainMessage(PRINT_RES, what, what, PRINTER_NO_OPEN));
            }

        } catch (Exception ex) {
            handler.sendMessage(handler.obtainMessage(PRINT_RES, what, what, PRINTER_NO_PAPER));
            ex.printStackTrace();
        }
    }

    public void printForOrder(OrderMealModel2 om, int what, Handler handler) {
        try {
            if (mUsbTextPrint != null) {
                boolean i = mUsbTextPrint.sendOrderPrint(om);
                handler.sendMessage(i ? handler.obtainMessage(PRINT_RES, what, what, PRINTER_OK) : handler
                        .obtainMessage(PRINT_RES, what, what, PRINTER_NO_OPEN));
            }

        } catch (Exception ex) {
            handler.sendMessage(handler.obtainMessage(PRINT_RES, what, what, PRINTER_NO_PAPER));
            ex.printStackTrace();
        }
    }

    public void printForOrderPay(OrderMealModel om, int what, Handler handler) {
        try {
            if (mUsbTextPrint != null) {
                boolean i = mUsbTextPrint.sendPayMeal(om);
                handler.sendMessage(i ? handler.obtainMessage(PRINT_RES, what, what, PRINTER_OK) : handler
                        .obtainMessage(PRINT_RES, what, what, PRINTER_NO_OPEN));
            }

        } catch (Exception ex) {
            handler.sendMessage(handler.obtainMessage(PRINT_RES, what, what, PRINTER_NO_PAPER));
            ex.printStackTrace();
        }
    }

    /**
     * Prints in three steps: the text body, then a 364x364 QR image if the QR text is non-empty,
     * then sendHH. Only sendHH's result decides the reported status.
     */
    public void printForPos(PrinterModel model, int what, Handler handler) {
        Bitmap b = null;
        try {
            if (mUsbTextPrint != null) {
                mUsbTextPrint.sendPrintForPos(model);
                if (model.getQrcodetext() != null && model.getQrcodetext().length() > 0) {
                    b = PrintConstant.createQRImage(model.getQrcodetext(),
                            364, 364);
                    if (b != null) {
                        mUsbTextPrint.sendPrintImg(b);
                        // The QR bitmap is freed once sent. The catch block frees it only if this
                        // line was never reached.
                        b.recycle();
                    }

                }

                boolean i = mUsbTextPrint.sendHH();
                handler.sendMessage(i ? handler.obtainMessage(PRINT_RES, what, what, PRINTER_OK) : handler
                        .obtainMessage(PRINT_RES, what, what, PRINTER_NO_OPEN));
            }

        } catch (Exception ex) {
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
            handler.sendMessage(handler.obtainMessage(PRINT_RES, what, what, PRINTER_NO_PAPER));
            ex.printStackTrace();
        }
    }

    public CashPrintModel getCacheModel() {
        return cacheModel;
    }

    public void clearCache() {
        if (this.cacheModel != null) {
            if (this.cacheModel.getContent() != null) {
                // The content list is emptied before the reference is dropped, so any other holder
                // of the same model also sees an empty list.
                this.cacheModel.getContent().clear();
            }
        }
        this.cacheModel = null;
    }

    public void setCacheModel(CashPrintModel cacheModel) {
        this.cacheModel = cacheModel;
    }

    public void callPrintData(Activity context, List<CashPrintModel> models, int what, Handler handler) {
        FileOutputStream fos = null;
        try {
            if (mUsbTextPrint != null) {

                boolean flag = false;
                // Processing stops at the first failed print, and the status reflects the last
                // attempt. An empty list leaves flag false, which reports PRINTER_NO_OPEN.
                for (int i = 0; i < models.size(); i++) {
                    CashPrintModel model = models.get(i);
                    // The same file is deleted and recreated on each pass, and its stream is
                    // closed after each print.
                    File file = new File(FileUtils.rootDir+"demo.png");
                    if(file.exists())
                    {
                        file.delete();
                    }
                    file.createNewFile();
                    fos = new FileOutputStream(file);
                    /**
                     * 这个地方千万不能resize，而要按照1比1 因为打印头横向宽度只支持384像素点，多了也打印不出来
                     */
                    Bitmap bitmap = ReceiptRenderer.renderModel(model,3);
                    // A 384-pixel-wide white strip, 108 pixels tall, is joined under the receipt
                    // at y = its height. This feeds blank paper past the print head after the
                    // content.
                    Bitmap topBp = Bitmap.createBitmap(384, 108, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(topBp);
                    canvas.drawColor(Color.WHITE);
                    Bitmap scaleBitmap = ScreenUtil.mergeBitmap(bitmap,
                            topBp, new PointF(0, bitmap.getHeight()), 0);
                    flag = mUsbTextPrint.printImgItem(scaleBitmap);
                    fos.close();
                    if(flag==false)
                    {
                        break;
                    }
                    else
                    {
                        // Sleeps only between receipts, never after the last. With three receipts
                        // that all succeed, there are two 3000 ms pauses, 6 s in total.
                        if(i!=models.size()-1&&1!=models.size())
                        {
                            Thread.sleep(EACH_T);
                        }
                    }
                }
                Message msg= flag ? handler.obtainMessage(PRINT_RES, what, what, PRINTER_OK) : handler
                        .obtainMessage(PRINT_RES, what, what, PRINTER_NO_OPEN);
                handler.sendMessage(msg);

            } else {
                handler.sendMessage(handler.obtainMessage(PRINT_RES, what, what, PRINTER_NO_CONN));
            }

        } catch (Exception ex) {

            // The failure is sorted by its message text: one containing "nopaper" gives
            // PRINTER_NO_PAPER and drops the connection. Anything else, including a null message,
            // gives PRINTER_NO_CONN.
            if(ex.getMessage()!=null&&ex.getMessage().indexOf("nopaper")!=-1)
            {
                handler.sendMessage(handler.obtainMessage(PRINT_RES, what, what, PRINTER_NO_PAPER));

                mUsbTextPrint.clearConn();
            }

            else
            {
                handler.sendMessage(handler.obtainMessage(PRINT_RES, what, what, PRINTER_NO_CONN));
            }
            ex.printStackTrace();
        }
        finally {
            // Closes the stream from the last pass if an exception skipped its close.
            if(fos!=null)
            {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void printMsg(String msg) {
        if (mUsbTextPrint != null) {
            try {
                mUsbTextPrint.sendPrintString(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    public void openMoneyBox(){
        // Runs on a new thread so the caller is not blocked by the printer I/O. Errors are only
        // printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mUsbTextPrint.openMoneyBox();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }


    /**
     * Prints the model time times, pausing EACH_T between copies. For time = 2: print, sleep 3000
     * ms, print. If time is 0 or less, the loop is skipped and PRINTER_NO_OPEN is reported.
     * Exceptions are sorted the same way as in callPrintData.
     */
    public void printCarhModel(CashPrintModel model, int what, int time, Handler handler) {
        try {
            if (mUsbTextPrint != null) {
                boolean flag = false;
                for (int i = 0; i < time; i++) {
                    flag = mUsbTextPrint.printCash(model);
                    if(flag==false)
                    {
                        break;
                    }
                    else
                    {
                        if(i!=time-1)
                        {
                            Thread.sleep(EACH_T);
                        }
                    }
                }

                handler.sendMessage(flag ? handler.obtainMessage(PRINT_RES, what, what, PRINTER_OK) : handler
                        .obtainMessage(PRINT_RES, what, what, PRINTER_NO_OPEN));
            }

        } catch (Exception ex) {

            if(ex.getMessage()!=null&&ex.getMessage().indexOf("nopaper")!=-1)
            {
                handler.sendMessage(handler.obtainMessage(PRINT_RES, what, what, PRINTER_NO_PAPER));

                mUsbTextPrint.clearConn();
            }

            else
            {
                handler.sendMessage(handler.obtainMessage(PRINT_RES, what, what, PRINTER_NO_CONN));
            }
            ex.printStackTrace();
        }
    }

    public void printCarhModel(CashPrintModel model, int what, Handler handler)
    {
        printCarhModel(model,what,1,handler);
    }

    /**
     * Prints once without reporting to any Handler. Failures are only printed.
     */
    public void printCarh(CashPrintModel model) {
        try {
            if (mUsbTextPrint != null) {
                mUsbTextPrint.printCash(model);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean getPrienterState() {
        boolean flag = false;

        // Returns whether bit 3 (value 8) of the status byte is set.
        int s = mUsbTextPrint.inquiryPrinterStatus();
        String bin = Integer.toBinaryString(s);
        // The binary string is parsed as a decimal number only so that %08d can pad it to eight
        // digits. Index 4 then holds bit 3. For s = 12: "1100" becomes "00001100", index 4 is '1',
        // so the result is true. This mapping holds only for values below 256.
        StringBuffer sb = new StringBuffer(String.format("%08d",Integer.parseInt(bin)));
        String f = sb.substring(4, 5);

        if ("1".equals(f))
            flag = true;

        return flag;
    }
    /**
     * Renders one receipt, saves it to the same file as a JPEG at quality 80, then prints the
     * unmodified bitmap. It returns false if rendering gives null, or if any Exception or Error is
     * caught. Otherwise it returns the printer's result.
     */
    public boolean callPrintDataByOne(Activity activity, CashPrintModel model) {
        FileOutputStream fos = null;
        boolean flag = false;
        try {
            File file = new File(FileUtils.rootDir+"demo.png");
            if(file.exists())
            {
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
                /**
                 * 这个地方千万不能resize，而要按照1比1 因为打印头横向宽度只支持384像素点，多了也打印不出来
                 */
            Bitmap bitmap = ReceiptRenderer.renderModel(model,3);
            if(bitmap!=null) {
                // The file is written before printing, so it holds the receipt even if the print
                // fails.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);

                flag = mUsbTextPrint.printImgItem(bitmap);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            else
            {
                Toast.makeText(activity,"err",3000).show();
            }

            fos.close();


            return flag;

        } catch (Exception ex) {

            ex.printStackTrace();

        }
        catch (Error error)
        {
            error.printStackTrace();
        }
        finally {
            if(fos!=null)
            {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return  flag;
    }
}

/*
 * Routes receipt printing to the device driver chosen by AppData.printType and turns each outcome
 * into listener callbacks and dialogs. Callers take the shared instance, then call
 * callPrintForData to hand a whole CashPrintModel list to one driver, or printAllData to print
 * models one by one from a start index on synchronous drivers. Both show a loading dialog, then
 * convert images and print on a new thread. Results come back as message 65896 on printHandler,
 * which calls the OnPrinterListener, may show a PrintResDialog and closes the loading dialog.
 * mContext, the listener and allPrintContinue are shared by caller, worker thread and handler.
 */
package com.brilavo.smartphonepos.printer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseListener;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.dialog.PrintResDialog;
import com.brilavo.smartphonepos.print.MelmerioPrinter;
import com.brilavo.smartphonepos.print.BluetoothPrinter;
import com.brilavo.smartphonepos.print.BuiltInPrinter;
import com.brilavo.smartphonepos.print.LandiPrinter;
import com.brilavo.smartphonepos.print.DorvovanPrinter;
import com.brilavo.smartphonepos.print.TormerixPrinter;
import com.brilavo.smartphonepos.print.SerialPrinter;
import com.brilavo.smartphonepos.print.WoyouPrintService;
import com.brilavo.smartphonepos.print.DorvovanSyncPrinter;
import com.brilavo.smartphonepos.pay.PayHelper;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.List;

public class PrinterDeviceManager implements BaseListener {
    /**
     * Created lazily by getInstance and kept for the life of the process, so every field below
     * persists between print jobs.
     */
    private static PrinterDeviceManager mManager;
    // 打印对话框提示
    private LoadingDialog2 loadDialog;
    /**
     * Print modes carried as arg1 of result messages: RE_PRINT for a whole list handed to a
     * driver, PRINT_ALL for the sequential run of printAllData; the handler reads result codes
     * differently for each.
     */
    private final int RE_PRINT = 1;
    private final int PRINT_ALL = 2;

    /**
     * Replaced on every print call and invoked by printHandler with no null check, so each caller
     * must pass a non-null listener.
     */
    private OnPrinterListener onPrinterListener;

    private PrinterDeviceManager() {

    }

    /**
     * The Activity from the latest print call; used for string resources, the loading dialog and
     * result dialogs, and cast back to Activity for the Bluetooth driver.
     */
    private Context mContext;

    /**
     * A no-argument Handler binds to the Looper of the thread that builds this object, i.e. the
     * first getInstance caller; that must be a Looper thread such as the main thread, and all
     * callbacks and dialogs below then run there.
     */
    private Handler printHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            PrintResDialog dialog;
            SpannableString spanableInfo;
            ForegroundColorSpan fcs;
            switch (msg.what) {
                // 结果对话框确认
                case 4030:
                    // Confirm is passed on only when arg1 is RE_PRINT or PRINT_ALL; any other
                    // value is ignored.
                    int keyFlag = msg.arg1;
                    if (keyFlag == RE_PRINT || keyFlag == PRINT_ALL) {
                        onPrinterListener.onPrintConfrim();
                    }
                    break;
                // 结果对话框取消
                case 4031:
                    Logger.logInfo("sureButton", "CANCLEBUTTON");
                    onPrinterListener.onPrintCancel();
                    break;
                // 打印结果
                case 65896:
                    // Result messages carry the print mode in arg1 and a status code in obj;
                    // status 1 means success, anything else is shown as an error dialog.
                    switch (msg.arg1) {
                        case RE_PRINT:// 单据打印
                            Logger.logInfo("PrinterManager.PRINT_RES", msg.arg1 + "  " + msg.obj);
                            ImageFileUtil.writeLog("", "PrinterManager.PRINT_RES :" + msg.arg1 + " : " + msg.obj);
                            if (msg.obj != null) {
                                // obj must print as an integer (both print methods here post an
                                // Integer), otherwise parseInt throws on the handler thread.
                                switch (Integer.parseInt(msg.obj.toString())) {
                                    // Success closes the loading dialog and returns at once,
                                    // skipping the result dialog and the shared closeDialog call
                                    // after the switch.
                                    case 1:
                                        onPrinterListener.onPrintSuc();
                                        closeDialog();
                                        return;
                                    // Overheating (status 14) is recognised only in RE_PRINT mode;
                                    // in PRINT_ALL it falls to the default branch and is reported
                                    // as 7.
                                    case 14:// 设备温度过高
                                        onPrinterListener.onPrintErr(14);
                                        dialog = new PrintResDialog(mContext, R.style.dialogstyle2, printHandler);
                                        dialog.setIndex(1);
                                        spanableInfo = new SpannableString(mContext.getString(R.string.print_too_hot));
                                        fcs = new ForegroundColorSpan(Color.RED);
                                        // Colours the characters at indices 3 and 4 red, since the
                                        // end index 5 is exclusive; the resource string must be at
                                        // least 5 characters long or setSpan throws.
                                        spanableInfo.setSpan(fcs, 3, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                        dialog.setContent(null, spanableInfo, true);
                                        break;
                                    case 5:// 缺纸
                                        // Paper-out status 5 reaches the listener as code 3, the
                                        // same code as a connection failure, so listeners cannot
                                        // tell the two apart.
                                        onPrinterListener.onPrintErr(3);
                                        dialog = new PrintResDialog(mContext, R.style.dialogstyle2, printHandler);
                                        dialog.setIndex(1);
                                        spanableInfo = new SpannableString(mContext.getString(R.string.print_no_paper));
                                        fcs = new ForegroundColorSpan(Color.RED);
                                        spanableInfo.setSpan(fcs, 3, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                        dialog.setContent(null, spanableInfo, true);
                                        break;
                                    case 3:// 打印机连接不上
                                        onPrinterListener.onPrintErr(3);
                                        dialog = new PrintResDialog(mContext, R.style.dialogstyle2, printHandler);
                                        dialog.setIndex(1);
                                        spanableInfo = new SpannableString(mContext.getString(R.string.print_conn_err));
                                        fcs = new ForegroundColorSpan(Color.RED);
                                        // This span runs to index 6, so three characters (indices
                                        // 3, 4 and 5) turn red.
                                        spanableInfo.setSpan(fcs, 3, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                        dialog.setContent(null, spanableInfo, true);
                                        break;
                                    default:
                                        // Every unrecognised status, including the 7 posted for
                                        // empty data or failed image conversion, is reported to
                                        // the listener as 7.
                                        onPrinterListener.onPrintErr(7);
                                        dialog = new PrintResDialog(mContext, R.style.dialogstyle2, printHandler);
                                        dialog.setIndex(1);
                                        spanableInfo = new SpannableString(mContext.getString(R.string.print_err_type));
                                        fcs = new ForegroundColorSpan(Color.RED);
                                        spanableInfo.setSpan(fcs, 3, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                        dialog.setContent(null, spanableInfo, true);
                                        break;
                                }
                                // The result dialog is shown before the loading dialog is closed
                                // after the outer switch; with a null obj neither the listener nor
                                // a dialog is touched.
                                dialog.show();
                            }
                            break;
                        case PRINT_ALL:
                            if (msg.obj != null) {
                                switch (Integer.parseInt(msg.obj.toString())) {
                                    case 1:
                                        onPrinterListener.onPrintSuc();
                                        closeDialog();
                                        return;
                                    case 5:// 缺纸
                                        onPrinterListener.onPrintErr(3);
                                        dialog = new PrintResDialog(mContext, R.style.dialogstyle2, printHandler);
                                        dialog.setIndex(1);
                                        spanableInfo = new SpannableString(mContext.getString(R.string.print_no_paper));
                                        fcs = new ForegroundColorSpan(Color.RED);
                                        spanableInfo.setSpan(fcs, 3, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                        dialog.setContent(null, spanableInfo, true);
                                        break;
                                    case 3:// 打印机连接不上
                                        onPrinterListener.onPrintErr(3);
                                        dialog = new PrintResDialog(mContext, R.style.dialogstyle2, printHandler);
                                        dialog.setIndex(1);
                                        spanableInfo = new SpannableString(mContext.getString(R.string.print_conn_err));
                                        fcs = new ForegroundColorSpan(Color.RED);
                                        spanableInfo.setSpan(fcs, 3, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                        dialog.setContent(null, spanableInfo, true);
                                        break;
                                    default:
                                        onPrinterListener.onPrintErr(7);
                                        dialog = new PrintResDialog(mContext, R.style.dialogstyle2, printHandler);
                                        dialog.setIndex(1);
                                        spanableInfo = new SpannableString(mContext.getString(R.string.print_err_type));
                                        fcs = new ForegroundColorSpan(Color.RED);
                                        spanableInfo.setSpan(fcs, 3, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                        dialog.setContent(null, spanableInfo, true);
                                        break;
                                }
                                dialog.show();
                                // Clears the shared flag so that a worker loop in printAllData
                                // that is still running stops before its next model.
                                allPrintContinue = false;
                            }
                            break;
                        // An unknown mode leaves the loading dialog open because it returns before
                        // closeDialog.
                        default:
                            return;
                    }
                    // 打印结束
                    closeDialog();
                    break;
            }
        }
    };


    /**
     * Driver objects are created on first use and reused across print calls, so each keeps
     * whatever context it was first built with.
     */
    private BuiltInPrinter i9000Printer;

    private WoyouPrintService printer;

    private MelmerioPrinter a90Printer;

    private DorvovanPrinter n5Printer;

    private LandiPrinter mLdA8Printer;

    private DorvovanSyncPrinter xgdPrinter;

    private BluetoothPrinter mBluetoothPrinter;

    private TormerixPrinter p2000Printer;

    /**
     * Set by printAllData: the index of the first model to print, and a flag the worker loop
     * checks before each model and that the handler clears on error.
     */
    private int allPrintStartPosition;
    private boolean allPrintContinue;
    private List<CashPrintModel> readyPrtModel;
    /**
     * Owned by callers through the accessors below; only clearCache releases its contents.
     */
    private List<CashPrintModel> cacheModel;

    /**
     * Frees the cached receipts: recycles each bitmap not already recycled, blanks each element's
     * content and empties each model's list, skipping null models, lists and elements, then drops
     * the reference.
     */
    public void clearCache() {
        if (cacheModel != null) {
            for (int i = 0; i < cacheModel.size(); i++) {
                CashPrintModel tempModel = cacheModel.get(i);
                if (tempModel != null && tempModel.getContent() != null) {
                    List<CashPrintDet> cacheDetList = tempModel.getContent();
                    for (CashPrintDet det : cacheDetList) {
                        if (det != null) {
                            if (det.getBmp() != null && !det.getBmp().isRecycled()) {
                                det.getBmp().recycle();
                            }
                            det.setContent("");
                        }
                    }
                    // Lists are emptied in place, so any other holder of these same lists sees
                    // them empty afterwards.
                    tempModel.getContent().clear();
                }
            }
        }
        cacheModel = null;
    }

    public List<CashPrintModel> getCacheModel() {
        return cacheModel;
    }

    /**
     * Stores the given list itself; a later clearCache will recycle bitmaps and empty lists the
     * caller still holds.
     */
    public void setCacheModel(List<CashPrintModel> cacheModel) {
        this.cacheModel = cacheModel;
    }

    /**
     * Lazy creation without synchronisation; the first call also fixes which thread printHandler
     * is bound to.
     */
    public static PrinterDeviceManager getInstance() {
        if (mManager == null) {
            mManager = new PrinterDeviceManager();
        }
        return mManager;
    }

    /**
     * Prints models one at a time from index start on a worker thread and posts one PRINT_ALL
     * result at the end: 1 if every printed model succeeded, 7 otherwise. Only print types 2, 3, 6
     * and 8 reach a driver; the loading dialog is opened before the thread starts.
     */
    public void printAllData(final Activity context, final int start, final List<CashPrintModel> prtModel, OnPrinterListener onPrinterListener) {
        mContext = context;
        this.onPrinterListener = onPrinterListener;
        this.readyPrtModel = prtModel;
        this.allPrintStartPosition = start;
        openDialog(context.getString(R.string.printing), false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                allPrintContinue = true;
                // For example, start 2 and five models prints models 2, 3 and 4; if model 3
                // returns false, the loop stops before model 4 and posts status 7.
                for (int x = allPrintStartPosition; x < prtModel.size(); x++) {
                    if (!allPrintContinue) {
                        break;
                    }
                    CashPrintModel tempModel = prtModel.get(x);
                    // 图片转换
                    CashPrintModel tempConvertModel;
                    try {
                        // Each pass converts images for every model in the list, not just model x;
                        // any exception ends the whole run with status 7.
                        for (CashPrintModel model : prtModel) {
                            tempConvertModel = model;
                            PrintConstant.transferImg(context, tempConvertModel);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        allPrintContinue = false;
                        break;
                    }

                    // Each synchronous driver returns whether its model printed. For any other
                    // printType the flag keeps its value, so the loop walks the remaining models
                    // without printing and ends with status 1.
                    switch (AppData.printType) {
                        case 2:
                            allPrintContinue = PrinterManager.getInstance().callPrintDataByOne(context, tempModel);
                            break;
                        case 3:
                            allPrintContinue = SerialPrinter.getInstance().printDemo(context, tempModel);
                            break;
                        case 6:
                            if (xgdPrinter == null) {
                                xgdPrinter = new DorvovanSyncPrinter();
                            }
                            allPrintContinue = xgdPrinter.printModel(context, tempModel);
                            break;
                        case 8:
                            if (i9000Printer == null) {
                                i9000Printer = new BuiltInPrinter();
                            }
                            allPrintContinue = i9000Printer.printSingle(context, tempModel);
                            break;
                    }
                }
                // arg1 and arg2 both carry PRINT_ALL so the handler takes the sequential-run
                // branch; obj is the status.
                Message msg;
                if (allPrintContinue) {
                    msg = printHandler.obtainMessage(65896, PRINT_ALL, PRINT_ALL, 1);
                } else {
                    msg = printHandler.obtainMessage(65896, PRINT_ALL, PRINT_ALL, 7);
                }
                printHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Hands the whole list to the driver picked by AppData.printType on a worker thread; those
     * drivers receive RE_PRINT and printHandler and must post a 65896 result themselves, otherwise
     * the loading dialog stays open and the listener is never called.
     */
    public void callPrintForData(final Activity context, final List<CashPrintModel> prtModel, int count, Handler mHandler, OnPrinterListener onPrinterListener) {
        mContext = context;
        this.onPrinterListener = onPrinterListener;
        // 数据为空
        if (prtModel == null) {
            ToastUtil.show(mContext, "打印数据不能为空");
            Message msg = printHandler.obtainMessage(65896, RE_PRINT, RE_PRINT, 7);
            printHandler.sendMessage(msg);
            return;
        }
        this.readyPrtModel = prtModel;
        openDialog(mContext.getString(R.string.printing), false);
        // 调用打印库打印
        new Thread(new Runnable() {
            @Override
            public void run() {
                CashPrintModel tempModel;
                // Bitmaps are converted for all models before any printing, and a failure reports
                // 7 without calling a driver.
                try {
                    for (CashPrintModel model : prtModel) {
                        tempModel = model;
                        PrintConstant.transferImg(context, tempModel);
                    }
                } catch (Exception e) {
                    printHandler.sendMessage(printHandler.obtainMessage(65896, RE_PRINT, RE_PRINT, 7));
                    e.printStackTrace();
                    return;
                }
                switch (AppData.printType) {
                    // Print type 1 never prints and immediately reports status 3, shown as a
                    // connection failure.
                    case 1:
                        printHandler.sendMessage(printHandler.obtainMessage(65896, RE_PRINT, RE_PRINT, 3));
                        break;
                    case 8:
                        if (i9000Printer == null) {
                            i9000Printer = new BuiltInPrinter();
                        }
                        i9000Printer.printList(context, prtModel, RE_PRINT, printHandler);
                        break;
                    case 3:
                        SerialPrinter.getInstance().printAllBitmaps(context, prtModel, RE_PRINT, printHandler);
                        break;
                    case 2:
                        PrinterManager.getInstance().callPrintData(context, prtModel, RE_PRINT, printHandler);
                        break;
                    case 6:
                    // Types 6 and 11 share the asynchronous DorvovanPrinter here, whereas
                    // printAllData uses DorvovanSyncPrinter for type 6.
                    case 11:
                        if (n5Printer == null) {
                            n5Printer = new DorvovanPrinter();
                        }
                        n5Printer.printReceipts(context, prtModel, RE_PRINT, printHandler);
                        break;
                    case 14:
                        if (a90Printer == null) {
                            a90Printer = new MelmerioPrinter();
                        }
                        a90Printer.printList(context, prtModel, RE_PRINT, printHandler);
                        break;
                    case 7:
                        Logger.logInfo("print For V5", "");
                        if (printer == null) {
                            printer = new WoyouPrintService();
                        }
                        // The printer service is bound on each call, before printAll.
                        printer.bindPrinterService(mContext);
                        printer.printAll(context, prtModel, RE_PRINT, printHandler);
                        break;

                    case 15:
                        if (mLdA8Printer == null) {
                            mLdA8Printer = new LandiPrinter(context);
                        }
                        mLdA8Printer.printReceipts(context, prtModel, RE_PRINT, printHandler);
                        break;

                    case 12:
                        if (mBluetoothPrinter == null) {
                            // The cast holds because mContext was just set to the Activity passed
                            // in.
                            mBluetoothPrinter = new BluetoothPrinter((Activity) mContext);
                        }
                        mBluetoothPrinter.printList(context, prtModel,RE_PRINT,printHandler);
                        break;
                    case 9:
                        if (p2000Printer == null) {
                            p2000Printer = new TormerixPrinter();
                        }
                        p2000Printer.printReceipts(context, prtModel, RE_PRINT, printHandler);
                        break;
                    case 13:
                        PayHelper.getInstance(context).printReceipt(context,prtModel,RE_PRINT,printHandler);
                        break;
                    // Any other print type reports success (status 1) without printing anything.
                    default:
                        printHandler.sendMessage(printHandler.obtainMessage(65896, RE_PRINT, RE_PRINT, 1));
                        break;
                }
            }
        }).start();
    }

    /**
     * Reuses an existing loading dialog, updating only its cancel flag and message, even if it was
     * built with an earlier Activity; otherwise builds one on mContext. A null title leaves the
     * message unchanged.
     */
    private void openDialog(String textTile, boolean isCancelable) {
        if (loadDialog != null) {
            loadDialog.show();
            loadDialog.setCancelable(isCancelable);
            if (textTile == null) {
                return;
            }
            loadDialog.setMessage(textTile);
            return;
        }
        closeDialog();
        loadDialog = new LoadingDialog2(mContext, R.style.dialogstyle2);
        loadDialog.show();
        loadDialog.setCancelable(isCancelable);
        if (textTile == null) {
            return;
        }
        loadDialog.setMessage(textTile);
    }

    /**
     * The reference is dropped only when the dialog is showing; a hidden dialog is kept and
     * reshown by the next openDialog.
     */
    private void closeDialog() {
        Logger.logInfo("msg.obj", (loadDialog != null) + "");
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
            loadDialog = null;
        }
    }

    /**
     * onPrintErr codes seen here: 14 for overheating (RE_PRINT only), 3 for paper-out or
     * connection failure, and 7 for anything else. onPrintConfrim and onPrintCancel answer the
     * result dialog's buttons.
     */
    public interface OnPrinterListener{
        void onPrintSuc();
        void onPrintErr(int errorCode);
        void onPrintCancel();
        void onPrintConfrim();
    }
}

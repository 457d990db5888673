/*
 * Turns print requests from a WebView's JavaScript bridge into print jobs that run on background
 * threads. prter, printOrderMeal and printOrderQRcode parse the request text and then take one of
 * three routes: build a byte list for a receipt, split an order into one sub-order per print
 * category, or open one WifiSocketService per network printer. The sockets and socketDone arrays
 * line up with desk or printer positions by index. Results and errors go to uiHandler as JSON or
 * text messages, while socket events go to socketHandler. Fields such as dialog, deskOrders,
 * shopOrders and currentOrder hold the job in progress, so each new request overwrites them.
 */
package com.brilavo.smartphonepos.print2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.cash.TradeManager;
import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.model.OrderPrintModel;
import com.brilavo.smartphonepos.model.PrinterListModel;
import com.brilavo.smartphonepos.model.PrinterModel;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.printer.CashPrintDet;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.printer.PrintConstant;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.storage.BitmapMemoryCache;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.storage.ImageLoader;
import com.brilavo.smartphonepos.wifiprinter.MealName;
import com.brilavo.smartphonepos.wifiprinter.OrderDeskData;
import com.brilavo.smartphonepos.wifiprinter.OrderMealModel;
import com.brilavo.smartphonepos.wifiprinter.OrderMealModel2;
import com.brilavo.smartphonepos.wifiprinter.OrderResultModel;
import com.brilavo.smartphonepos.wifiprinter.WifiPrinterData;
import com.brilavo.smartphonepos.wifiprinter.WifiSocketService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PrintController {
    /**
     * Print modes handed to the task runnables: one for byte-list and PrinterModel jobs, two for
     * split USB orders, three for the USB part of a type-2 meal order.
     */
    private final int printModeOne = 1;
    private final int printModeTwo = 2;
    private final int printModeThree = 3;
    private final int printStateOne = 1;
    private final int printStateTwo = 2;
    TradeManager cashPrinter;
    PrinterModel printerModel;
    MessageDialog dialog;
    Activity activity;
    Handler uiHandler;
    List<List<OrderMealModel2>> deskOrders;
    List<OrderMealModel2> shopOrders;
    /**
     * One socket per desk (type 1) or per network printer (type 2), at the same index that is
     * passed to WifiSocketService and used in socketHandler messages.
     */
    WifiSocketService[] sockets;
    /**
     * Parallel to sockets; an entry is set true up front for a desk that has nothing to print.
     */
    boolean[] socketDone;
    List<byte[]> printData;
    CashPrintModel cashPrintModel;
    Bitmap qrBitmap;
    OrderMealModel2 currentOrder;
    OrderResultModel resultModel;
    OrderMealModel orderMealModel;
    OrderMealModel2 orderModel;
    /**
     * Reset to 0 at the start of each order job in printOrderMeal.
     */
    int pendingCount;
    int orderType;
    private final int qrPrintWidth = 280;
    /**
     * Message what-code sent to socketHandler when a desk needs no connection, with the desk index
     * in both arg1 and arg2.
     */
    private final int msgSocketDone = 18;
    /**
     * The three handlers are built with this controller, and socketHandler is also handed to every
     * dialog made by showPrintingDialog.
     */
    Handler dialogHandler = new PrintStatusHandler(this);
    Handler printResultHandler = new PrintResultHandler(this);
    Handler socketHandler = new PrintCountHandler(this);
    /**
     * Time of the last accepted printOrderMeal call, used to drop repeat calls less than 1000 ms
     * apart.
     */
    private long lastPrintTime;

    public PrintController(Activity context, Handler handler) {
        this.activity = context;
        this.uiHandler = handler;
    }

    /**
     * 关闭Dialog
     */
    final void dismissDialog() {
        // The reference is cleared only when the dialog was showing; a dialog that was built but
        // hidden stays in the field.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 打印用线程
     */
    void startPrinterThread(PrinterModel t, int printstatus) {
        // Replaces any showing dialog before the PosPrintTask thread starts, so the new dialog is
        // in place while the job runs.
        showPrintingDialog();
        Thread contentPrintThread = new Thread(new PosPrintTask(this, t, printstatus));
        contentPrintThread.start();
    }

    /**
     * 打印用线程
     */
    final void printCashReceipt(CashPrintModel t, Bitmap b, int printstatus) {
        // Reuses whatever dialog already exists and never creates one, so nothing is shown if
        // dialog is null.
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.setContentSpan("打印中", null, false);
            dialog.show();
        }
        // The printstatus argument is not passed on; the thread gets only the model and the
        // bitmap.
        Thread contentPrintThread = new Thread(new AliImagePrintTask(this, t, b));
        contentPrintThread.start();
    }

    /**
     * Splits an order by the comma-separated usbprinttype. For example, "全单,热菜" with meals whose
     * cname is 热菜 and 凉菜 gives two orders: every meal under the plain shop name, and the 热菜 meals
     * only under "shop(热菜)".
     */
    private void splitUsbOrders(OrderMealModel2 orderModel2) {
        String fullName = "全单";
        // 1.拆单
        String[] printTypes = orderModel2.getUsbprinttype().split(",");
        // Drops the previous job's sub-orders so the list only holds entries from this order.
        if (shopOrders != null) {
            shopOrders.clear();
            shopOrders = null;
        }
        shopOrders = new ArrayList<>();
        for (String printType : printTypes) {
            OrderMealModel2 printOrder = new OrderMealModel2();
            String printShopName;
            List<MealName> allmenu = new ArrayList<>();
            if (fullName.equals(printType)) {
                allmenu.addAll(orderModel2.getAllmenu());
                printShopName = orderModel2.getShopname();
            } else {
                // Matching is exact on cname, so a type with no equal cname gives an empty list
                // and is dropped below.
                for (MealName mealName : orderModel2.getAllmenu()) {
                    if (printType.equals(mealName.getCname())) {
                        allmenu.add(mealName);
                    }
                }
                printShopName = orderModel2.getShopname() + "(" + printType + ")";
            }
            printOrder.setShopname(printShopName);
            // Header fields are copied only for sub-orders that kept at least one meal, and only
            // those are queued.
            if (allmenu.size() > 0) {
                printOrder.setAllmenu(allmenu);
                printOrder.setCostomnum(orderModel2.getCostomnum());
                printOrder.setDeskList(orderModel2.getDeskList());
                printOrder.setDeskno(orderModel2.getDeskno());
                printOrder.setRemark(orderModel2.getRemark());
                printOrder.setServicename(orderModel2.getServicename());
                printOrder.setTime(orderModel2.getTime());
                printOrder.setTotalnum(orderModel2.getTotalnum());
                printOrder.setTradeno(orderModel2.getTradeno());
                printOrder.setOrderid(orderModel2.getOrderid());
                shopOrders.add(printOrder);
            }
        }
        // Only the first sub-order is started here, and currentOrder marks it as the one in
        // progress; later entries stay in shopOrders.
        if (shopOrders.size() > 0) {
            currentOrder = shopOrders.get(0);
            showPrintingDialog();
            startOrderPrint(currentOrder, printModeTwo);
        }
    }

    void startOrderPrint(OrderMealModel2 model, int printMode) {
        Thread contentPrintThread = new Thread(new OrderPrintTask(this, model, printMode));
        contentPrintThread.start();
    }

    void startMealPrint(OrderMealModel model, int printMode) {
        Thread contentPrintThread = new Thread(new OrderPayPrintTask(this, model, printMode));
        contentPrintThread.start();
    }

    /**
     * Shows the existing dialog if there is one but does not create one; a dialog is only created
     * in showPrintingDialog.
     */
    void startBytesPrint(List<byte[]> t, int printstatus) {
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.show();
        }
        Thread contentPrintThread = new Thread(new ListPrintTask(this, t, printstatus));
        contentPrintThread.start();
    }

    final void showPrintingDialog() {
        // A dialog that exists but is not showing is simply replaced, not dismissed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new MessageDialog(activity, R.style.dialogstyle2, socketHandler);
        dialog.setCancelable(false);
        dialog.setShowButtonLayout(false);
        dialog.setContentSpan("打印中", null, true);
        dialog.show();
    }

    /**
     * Builds deskOrders parallel to getDeskList(), one inner list per desk, using that desk's
     * wifiprinttype. Meals are always taken from the whole order's allmenu, and an inner list may
     * be empty when no type matched.
     */
    private void splitDeskOrders(OrderMealModel2 orderModel2) {
        String fullName = "全单";
        if (deskOrders != null) {
            deskOrders.clear();
            deskOrders = null;
        }
        deskOrders = new ArrayList<>();
        for (OrderDeskData orderDeskData : orderModel2.getDeskList()) {
            // This local list shadows the shopOrders field, so USB sub-orders built by
            // splitUsbOrders are left untouched.
            List<OrderMealModel2> shopOrders = new ArrayList<>();
            // 1.拆单
            String[] printTypes = orderDeskData.getWifiprinttype().split(",");
            for (String printType : printTypes) {
                OrderMealModel2 printOrder = new OrderMealModel2();
                String printShopName;
                List<MealName> allmenu = new ArrayList<>();
                if (fullName.equals(printType)) {
                    allmenu.addAll(orderModel2.getAllmenu());
                    printShopName = orderModel2.getShopname();
                } else {
                    for (MealName mealName : orderModel2.getAllmenu()) {
                        if (printType.equals(mealName.getCname())) {
                            allmenu.add(mealName);
                        }
                    }
                    printShopName = orderModel2.getShopname() + "(" + printType + ")";
                }
                printOrder.setShopname(printShopName);
                if (allmenu.size() > 0) {
                    printOrder.setAllmenu(allmenu);
                    printOrder.setCostomnum(orderModel2.getCostomnum());
                    printOrder.setDeskList(orderModel2.getDeskList());
                    printOrder.setDeskno(orderModel2.getDeskno());
                    printOrder.setRemark(orderModel2.getRemark());
                    printOrder.setServicename(orderModel2.getServicename());
                    printOrder.setTime(orderModel2.getTime());
                    printOrder.setTotalnum(orderModel2.getTotalnum());
                    printOrder.setTradeno(orderModel2.getTradeno());
                    printOrder.setOrderid(orderModel2.getOrderid());
                    shopOrders.add(printOrder);
                }
            }
            // Added even when empty so that index i still lines up with desk i for the socket loop
            // in printOrderMeal.
            deskOrders.add(shopOrders);
        }
    }

    /**
     * Builds the receipt as a byte list: the title in format (3,1,1), getHH, getLine, getHH, then
     * each line in format (0,0,0), or (1,0,0) when doublehight is non-zero, then five getHH
     * entries. A null or empty model does nothing.
     */
    public void printModel(PrinterModel model) {
        if (model != null && model.getList() != null && model.getList().size() > 0) {
            List<byte[]> datalist = new ArrayList<>();
            String printHead = PrintConstant.getTextFormat(3, 1, 1) + model.getTitle();
            datalist.add(PrintConstant.getTranByte(printHead));
            datalist.add(PrintConstant.getHH().getBytes());
            datalist.add(PrintConstant.getLine().getBytes());
            datalist.add(PrintConstant.getHH().getBytes());
            for (PrinterListModel printerListModel : model.getList()) {
                if (printerListModel.getDoublehight() == 0) {
                    datalist.add(PrintConstant.getTranByte(PrintConstant.getTextFormat(0, 0, 0) + printerListModel.getLinetext()));
                } else {
                    datalist.add(PrintConstant.getTranByte(PrintConstant.getTextFormat(1, 0, 0) + printerListModel.getLinetext()));
                }
            }
            datalist.add(PrintConstant.getHH().getBytes());
            datalist.add(PrintConstant.getHH().getBytes());
            datalist.add(PrintConstant.getHH().getBytes());
            datalist.add(PrintConstant.getHH().getBytes());
            datalist.add(PrintConstant.getHH().getBytes());
            // cashPrinter is created once on first use and kept for later calls.
            if (cashPrinter == null) {
                cashPrinter = new TradeManager(activity, uiHandler);
            }
            printData = datalist;
            startBytesPrint(printData, printModeOne);
        }
    }

    /**
     * Unlike printModel, this keeps the model in printerModel and hands it to PosPrintTask
     * unconverted, behind a new printing dialog.
     */
    public void printDeskModel(PrinterModel model) {
        if (model != null && model.getList() != null && model.getList().size() > 0) {
            printerModel = model;
            startPrinterThread(printerModel, printModeOne);
        }
    }

    // 打印相关
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void printOrderMeal(String content, int type) {
        // Calls arriving within one second of the last accepted call are ignored, and a rejected
        // call does not move lastPrintTime forward.
        if ((System.currentTimeMillis() - lastPrintTime) < 1000) {
            return;
        }
        lastPrintTime = System.currentTimeMillis();
        try {
            // resultModel is created before anything that can throw, so both catch blocks always
            // have a model to fill in.
            orderType = type;
            resultModel = new OrderResultModel();
            resultModel.setRet(0);
            resultModel.setMsg("ok");
            switch (type) {
                case 1:
                    // If content is null, Gson returns null and the next line throws; the generic
                    // catch then reports an error.
                    orderModel = AppData.gson.fromJson(content, OrderMealModel2.class);
                    resultModel.setTotalamount(orderModel.getTotalamount());
                    resultModel.setTradeno(orderModel.getTradeno());
                    // USB splitting runs first and starts its own thread, then the desk handling
                    // below runs whether or not it happened.
                    if ("1".equals(orderModel.getUsbprint())) {
                        splitUsbOrders(orderModel);  //拆单
                    }
                    pendingCount = 0;
                    // A null desk list is a data error. An empty list posts success immediately
                    // and falls through to break.
                    if (orderModel.getDeskList() == null || orderModel.getDeskList().size() <= 0) {
                        if (orderModel.getDeskList() != null && orderModel.getDeskList().size() == 0) {
                            uiHandler.sendMessage(uiHandler.obtainMessage(4368, 18, 0, AppData.gson.toJson(resultModel)));
                        } else {
                            resultModel.setRet(1);
                            resultModel.setMsg("服务器数据异常，请告知管理员");
                            uiHandler.sendMessage(uiHandler.obtainMessage(4368, 18, 0, AppData.gson.toJson(resultModel)));
                            return;
                        }
                    } else {
                        // Both arrays are sized to the desk count before splitDeskOrders, so
                        // deskOrders.get(i), sockets[i] and socketDone[i] share an index.
                        sockets = new WifiSocketService[orderModel.getDeskList().size()];
                        socketDone = new boolean[orderModel.getDeskList().size()];
                        splitDeskOrders(orderModel);
                        for (int i = 0; i < orderModel.getDeskList().size(); i++) {
                            if (orderModel.getDeskList().get(i).getPrintList() != null && orderModel.getDeskList().get(i).getPrintList().size() > 0) {
                                // Only the first printer of each desk's printList is used.
                                WifiPrinterData printer = orderModel.getDeskList().get(i).getPrintList().get(0);
                                if (deskOrders.get(i).size() > 0) {
                                    sockets[i] = new WifiSocketService(activity, socketHandler, i);
                                    // A non-numeric port throws NumberFormatException here, and
                                    // the generic catch turns it into an error result.
                                    sockets[i].connect(printer.getIp(), Integer.parseInt(printer.getPort()));
                                } else {
                                    socketDone[i] = true;
                                    // Desks with nothing to print still report through
                                    // socketHandler, so every index produces an event.
                                    socketHandler.sendMessage(socketHandler.obtainMessage(msgSocketDone, i, i));
                                }
                            } else {
                                resultModel.setRet(1);
                                resultModel.setMsg("服务器数据异常，请告知管理员");
                                uiHandler.sendMessage(uiHandler.obtainMessage(4368, 18, 0, AppData.gson.toJson(resultModel)));
                                return;
                            }
                        }
                        // No success result is posted on this path; the method returns once all
                        // connections are started.
                        return;
                    }
                    break;
                case 2:
                    orderMealModel = AppData.gson.fromJson(content, OrderMealModel.class);
                    resultModel.setTotalamount(orderMealModel.getTotalamount());
                    resultModel.setTradeno(orderMealModel.getTradeno());
                    pendingCount = 0;
                    // A null printList throws here and is reported by the generic catch.
                    if (orderMealModel.getPrintList().size() > 0) {
                        boolean cashOrder = false;
                        // Only the first entry whose ip is "usb" is removed; it marks that the
                        // order also prints locally in mode three.
                        for (int j = 0; j < orderMealModel.getPrintList().size(); j++) {
                            if ("usb".equals(orderMealModel.getPrintList().get(j).getIp())) {
                                orderMealModel.getPrintList().remove(j);
                                cashOrder = true;
                                break;
                            }
                        }
                        if (cashOrder) {
                            showPrintingDialog();
                            startMealPrint(orderMealModel, printModeThree);
                        }
                        // Remaining entries are network printers, each connected with its list
                        // index k.
                        if (orderMealModel.getPrintList().size() > 0) {
                            sockets = new WifiSocketService[orderMealModel.getPrintList().size()];
                            socketDone = new boolean[orderMealModel.getPrintList().size()];
                            for (int k = 0; k < orderMealModel.getPrintList().size(); k++) {
                                WifiPrinterData printer = orderMealModel.getPrintList().get(k);
                                sockets[k] = new WifiSocketService(activity, socketHandler, k);
                                sockets[k].connect(printer.getIp(), Integer.parseInt(printer.getPort()));
                            }
                            return;
                        } else {
                            // With no network printers left, success is posted at once, even while
                            // a USB print thread may still be running.
                            uiHandler.sendMessage(uiHandler.obtainMessage(4368, 18, 0, AppData.gson.toJson(resultModel)));
                        }
                    } else {
                        uiHandler.sendMessage(uiHandler.obtainMessage(4368, 18, 0, AppData.gson.toJson(resultModel)));
                    }
                    break;
                default:
                    resultModel.setRet(1);
                    resultModel.setMsg("err type");
                    uiHandler.sendMessage(uiHandler.obtainMessage(4368, 18, 0, AppData.gson.toJson(resultModel)));
                    return;
            }
        } catch (JsonSyntaxException e1) {
            resultModel.setRet(1);
            resultModel.setMsg("服务器返回数据错误，请告知管理员");
            uiHandler.sendMessage(uiHandler.obtainMessage(4368, 18, 0, AppData.gson.toJson(resultModel)));
            e1.printStackTrace();
        } catch (Exception e) {
            resultModel.setRet(1);
            resultModel.setMsg("服务器返回数据错误，请告知管理员");
            uiHandler.sendMessage(uiHandler.obtainMessage(4368, 18, 0, AppData.gson.toJson(resultModel)));
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void printOrderQRcode(String content) {
        // The content is decrypted twice, once for the log and once for parsing.
        Logger.logInfo("printOrder", CryptoUtil.decrypt(content));
        try {
            OrderPrintModel orderPrint = AppData.gson.fromJson(CryptoUtil.decrypt(content), OrderPrintModel.class);
            if (orderPrint != null) {
                // Three lines are built: a size-12 placeholder whose text is replaced by the
                // pay-type title below, then the order number and the amount at size 0.
                cashPrintModel = new CashPrintModel();
                ArrayList<CashPrintDet> cpDets = new ArrayList<>();
                cashPrintModel.setContent(cpDets);
                CashPrintDet cpDet1 = new CashPrintDet();
                cpDet1.setContent("");
                cpDet1.setSize(12);
                cpDets.add(cpDet1);
                CashPrintDet cpDet2 = new CashPrintDet();
                cpDet2.setContent("订单编号：" + orderPrint.getOut_trade_no());
                cpDet2.setSize(0);
                cpDets.add(cpDet2);
                CashPrintDet cpDet3 = new CashPrintDet();
                cpDet3.setContent("应付金额：" + orderPrint.getTotal_fee());
                cpDet3.setSize(0);
                cpDets.add(cpDet3);
                // Pay type "1" loads the QR image from getPic_Url at 364x364; if display returns a
                // bitmap right away, it is scaled and printed here.
                if ("1".equals(orderPrint.getPay_type())) {
                    String printCmd = PrintConstant.getTitleMiddle("支付宝支付") + "支付宝支付";
                    cashPrintModel.getContent().get(0).setContent(printCmd);
                    ImageView imageView = new ImageView(activity);
                    ImageLoader imageLoader = new ImageLoader(true, activity);
                    // When bmp is null, nothing is printed here; the callback, which gets this
                    // controller and the order, is the only other route.
                    Bitmap bmp = imageLoader.display(BitmapMemoryCache.bitmaps, orderPrint.getPic_Url(), imageView, new ControllerImageLoadCallback(this, orderPrint), 364, 364);
                    if (bmp != null) {
                        qrBitmap = FileUtils.scaleBitmap(bmp, 364);
                        //打印用代码
                        printCashReceipt(cashPrintModel, qrBitmap, qrPrintWidth);
                    }
                    // Runs whether or not printing started, and replaces the dialog that
                    // printCashReceipt may have just shown.
                    showPrintingDialog();
                } else if ("2".equals(orderPrint.getPay_type())) {
                    String printCmd = PrintConstant.getTitleMiddle("微信支付") + "微信支付";
                    cashPrintModel.getContent().get(0).setContent(printCmd);
                    if (AppData.printType != 1 && AppData.printType == 2) {
                        qrBitmap = PrintConstant.createQRImage(orderPrint.getPic_Url(), 364, 364);
                        //打印用代码
                        printCashReceipt(cashPrintModel, qrBitmap, qrPrintWidth);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including decryption or parse errors, shows a message dialog instead of
            // posting to uiHandler.
            DialogHelper.showMessageDialog("打印出错", 2, activity, uiHandler);
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void prter(String Str) {
        String ERROR;
        GsonBuilder gb = new GsonBuilder();
        Gson g = gb.create();
        // The target type comes from PrinterModelType, which is built with this controller.
        Type Data = new PrinterModelType(this).getType();
        PrinterModel rj = null;
        if (activity != null) {
            if (Str != null && !Str.equals("")) {
                try {
                    rj = g.fromJson(Str, Data);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (uiHandler != null) {
                        uiHandler.sendMessage(uiHandler.obtainMessage(4368, 1, 0, "打印出错"));
                    }
                    return;
                }

                // printType 1 builds a byte list via printModel, 2 goes to printDeskModel, and any
                // other value silently prints nothing.
                if (AppData.printType == 1) {
                    printModel(rj);
                    return;
                } else if (AppData.printType == 2) {
                    printDeskModel(rj);
                }
                return;
            } else {
                // A null or empty string posts the wnr string resource as the error, unless there
                // is no uiHandler to send it to.
                if (uiHandler == null) {
                    return;
                }
                ERROR = activity.getString(R.string.wnr);
            }
        } else {
            if (uiHandler == null) {
                return;
            }
            ERROR = activity.getString(R.string.contexterror);
        }
        uiHandler.sendMessage(uiHandler.obtainMessage(4368, 1, 0, ERROR));
    }
}

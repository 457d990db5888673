/*
 * Handles printer status for the owning PrintController, switching first on msg.what and then on
 * arg1 as the job kind. The kinds are 1, 2 for a queue of shop orders, 3 for a meal order, and 280
 * for a cash receipt with an image. Message 65896 carries a result code in obj: 1 is treated as
 * done, and 3 and 5 open a PrintResDialog for the not-connected or out-of-paper case. Message 4030
 * restarts the job of that kind from models kept on the owner. Messages 4031 and 4032 drop the
 * model for kinds 1 and 280, and 4027 with 360 reloads a receipt image and prints it. These models
 * stay on the owner until success or a 4031/4032 message, which is what lets 4030 retry them.
 */
package com.brilavo.smartphonepos.print2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;

import com.brilavo.smartphonepos.dialog.PrintResDialog;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.wifiprinter.OrderMealModel2;
import com.brilavo.smartphonepos.storage.BitmapMemoryCache;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.storage.ImageLoader;

class PrintStatusHandler extends Handler {

    final PrintController owner;

    PrintStatusHandler(PrintController controller) {
        this.owner = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // arg1 is the job kind and obj the result code as text.
            case 65896:
                if (msg.arg1 == 1) {
                    this.owner.dismissDialog();
                    if (msg.obj == null) {
                        return;
                    }
                    // obj must be an integer as text; a non-numeric value throws
                    // NumberFormatException.
                    int ret = Integer.parseInt(msg.obj.toString());
                    if (ret == 1) {
                        if (this.owner.uiHandler != null) {
                            // printerModel is only released when uiHandler exists; otherwise it
                            // stays for a 4030 retry of kind 1.
                            this.owner.printerModel = null;
                            this.owner.uiHandler.sendMessage(this.owner.uiHandler.obtainMessage(4368, 0, 0, this.owner.activity.getString(R.string.dycg)));
                        }
                    } else if (ret == 3) {
                        // The dialog index 1 matches this job kind, the same arg1 value on which
                        // the 4030 and 4031/4032 cases switch.
                        PrintResDialog aDialog = new PrintResDialog(this.owner.activity, R.style.dialogstyle2, this.owner.dialogHandler);
                        aDialog.setIndex(1);
                        aDialog.setHint("未连接");
                        SpannableString styledText = new SpannableString("打印机未连接，请连接后重试");
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                        // Colours characters 3 to 5, 未连接 ('not connected'), red; the end index 6
                        // is exclusive.
                        styledText.setSpan(colorSpan, 3, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        aDialog.setContent("打印机未连接，请连接后重试", styledText, true);
                        aDialog.show();
                    } else if (ret == 5) {
                        PrintResDialog aDialog = new PrintResDialog(this.owner.activity, R.style.dialogstyle2, this.owner.dialogHandler);
                        aDialog.setIndex(1);
                        SpannableString styledText = new SpannableString("打印机缺纸，请放入打印纸后重试");
                        aDialog.setHint("缺纸");
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                        // Indices 3 to 5, with 5 exclusive, colour the two characters 缺纸 ('out of
                        // paper') red.
                        styledText.setSpan(colorSpan, 3, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        aDialog.setContent("打印机缺纸，请放入打印纸后重试", styledText, true);
                        aDialog.show();
                    }
                } else if (msg.arg1 == 2) {
                    if (msg.obj == null) {
                        return;
                    }
                    int ret = Integer.parseInt(msg.obj.toString());
                    if (ret == 1) {
                        // current order printed: move on to the next queued order
                        if (this.owner.shopOrders.size() > 0) {
                            this.owner.shopOrders.remove(0);
                        } else {
                            this.owner.dismissDialog();
                            return;
                        }
                        if (this.owner.shopOrders.size() > 0) {
                            this.owner.currentOrder = (OrderMealModel2) this.owner.shopOrders.get(0);
                        } else {
                            this.owner.dismissDialog();
                            return;
                        }
                        this.owner.startOrderPrint(this.owner.currentOrder, 2);
                    } else if (ret == 3) {
                        // On failure the queue is left as it is, so a 4030 retry of kind 2 resumes
                        // from currentOrder.
                        this.owner.dismissDialog();
                        PrintResDialog aDialog = new PrintResDialog(this.owner.activity, R.style.dialogstyle2, this.owner.dialogHandler);
                        aDialog.setIndex(2);
                        aDialog.setHint("未连接");
                        SpannableString styledText = new SpannableString("打印机未连接，请连接后重试");
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                        styledText.setSpan(colorSpan, 3, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        aDialog.setContent("打印机未连接，请连接后重试", styledText, true);
                        aDialog.show();
                    } else if (ret == 5) {
                        this.owner.dismissDialog();
                        PrintResDialog aDialog = new PrintResDialog(this.owner.activity, R.style.dialogstyle2, this.owner.dialogHandler);
                        aDialog.setIndex(2);
                        SpannableString styledText = new SpannableString("打印机缺纸，请放入打印纸后重试");
                        aDialog.setHint("缺纸");
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                        styledText.setSpan(colorSpan, 3, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        aDialog.setContent("打印机缺纸，请放入打印纸后重试", styledText, true);
                        aDialog.show();
                    } else {
                        // Any other code also stops the queue and closes the dialog, leaving
                        // currentOrder at the head.
                        this.owner.dismissDialog();
                    }
                } else if (msg.arg1 == 3) {
                    // Kind 3 shows nothing on success; only the dialog is closed.
                    this.owner.dismissDialog();
                    if (msg.obj == null) {
                        return;
                    }
                    int ret = Integer.parseInt(msg.obj.toString());
                    if (ret == 1) {
                        return;
                    } else if (ret == 3) {
                        PrintResDialog aDialog = new PrintResDialog(this.owner.activity, R.style.dialogstyle2, this.owner.dialogHandler);
                        aDialog.setIndex(3);
                        aDialog.setHint("未连接");
                        SpannableString styledText = new SpannableString("打印机未连接，请连接后重试");
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                        styledText.setSpan(colorSpan, 3, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        aDialog.setContent("打印机未连接，请连接后重试", styledText, true);
                        aDialog.show();
                    } else if (ret == 5) {
                        PrintResDialog aDialog = new PrintResDialog(this.owner.activity, R.style.dialogstyle2, this.owner.dialogHandler);
                        aDialog.setIndex(3);
                        SpannableString styledText = new SpannableString("打印机缺纸，请放入打印纸后重试");
                        aDialog.setHint("缺纸");
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                        styledText.setSpan(colorSpan, 3, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        aDialog.setContent("打印机缺纸，请放入打印纸后重试", styledText, true);
                        aDialog.show();
                    }
                } else if (msg.arg1 == 280) {
                    if (this.owner.dialog != null && this.owner.dialog.isShowing()) {
                        this.owner.dialog.dismiss();
                    }
                    int ret = Integer.parseInt(msg.obj.toString());
                    if (ret == 1) {
                        // On success the receipt image is recycled to free its pixels and
                        // cashPrintModel is dropped.
                        if (this.owner.qrBitmap != null && !this.owner.qrBitmap.isRecycled())
                            this.owner.qrBitmap.recycle();
                        this.owner.cashPrintModel = null;
                    } else if (ret == 3) {
                        PrintResDialog aDialog = new PrintResDialog(this.owner.activity, R.style.dialogstyle2, this.owner.dialogHandler);
                        aDialog.setIndex(280);
                        aDialog.setHint("未连接");
                        SpannableString styledText = new SpannableString("打印机未连接，请连接后重试");
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                        styledText.setSpan(colorSpan, 3, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        // Kind 280 passes null as the first text, while kinds 1, 2 and 3 pass the
                        // same message twice.
                        aDialog.setContent(null, styledText, true);
                        aDialog.show();
                    } else if (ret == 5) {
                        PrintResDialog aDialog = new PrintResDialog(this.owner.activity, R.style.dialogstyle2, this.owner.dialogHandler);
                        aDialog.setIndex(280);
                        SpannableString styledText = new SpannableString("打印机缺纸，请放入打印纸后重试");
                        aDialog.setHint("缺纸");
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                        styledText.setSpan(colorSpan, 3, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        aDialog.setContent(null, styledText, true);
                        aDialog.show();
                    } else {
                        // Every other code gets a dialog with 异常 ('error') coloured red at indices
                        // 3 and 4.
                        PrintResDialog aDialog = new PrintResDialog(this.owner.activity, R.style.dialogstyle2, this.owner.dialogHandler);
                        aDialog.setIndex(280);
                        SpannableString styledText = new SpannableString("打印机异常，请放入打印纸后重试");
                        aDialog.setHint("异常");
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                        styledText.setSpan(colorSpan, 3, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        aDialog.setContent(null, styledText, true);
                        aDialog.show();
                    }
                }
                break;
            case 4030:
                if (msg.arg1 == 1) {
                    // Kind 1 restarts without showing the progress dialog, unlike kinds 2, 3 and
                    // 280.
                    this.owner.startPrinterThread(this.owner.printerModel, 1);
                } else if (msg.arg1 == 2) {
                    this.owner.showPrintingDialog();
                    // Resumes from currentOrder, the order left at the head of shopOrders after
                    // the failure.
                    this.owner.startOrderPrint(this.owner.currentOrder, 2);
                } else if (msg.arg1 == 3) {
                    this.owner.showPrintingDialog();
                    this.owner.startMealPrint(this.owner.orderMealModel, 3);
                } else if (msg.arg1 == 280) {
                    this.owner.showPrintingDialog();
                    // The cashPrintModel and qrBitmap kept since the failed attempt are printed
                    // again as kind 280.
                    this.owner.printCashReceipt(this.owner.cashPrintModel, this.owner.qrBitmap, msg.arg1);
                }
                break;
            case 4031:
            case 4032:
                if (msg.arg1 == 1) {
                    if(this.owner.uiHandler!=null) {
                        // Kind 1 drops printerModel and forwards obj's text with arg1 1 to
                        // uiHandler; without uiHandler the model is kept.
                        this.owner.printerModel = null;
                        this.owner.uiHandler.sendMessage(this.owner.uiHandler.obtainMessage(4368, 1, 0, msg.obj.toString()));
                    }
                } else if (msg.arg1 == 280) {
                    // Both branches drop cashPrintModel; the bitmap is only recycled when it
                    // exists and has not been recycled yet.
                    if (this.owner.qrBitmap != null && !this.owner.qrBitmap.isRecycled()) {
                        this.owner.qrBitmap.recycle();
                        this.owner.cashPrintModel = null;
                    } else {
                        this.owner.cashPrintModel = null;
                    }
                }
                break;
            case 4027:
                // 360 matches the index that ControllerImageLoadCallback sets on its
                // download-failed dialog; obj is used as both the key and the tag for the image
                // loader.
                if(msg.arg1==360){
                    final ImageView imageNote = new ImageView(this.owner.activity);
                    final ImageLoader imgLoader = new ImageLoader(true, this.owner.activity);
                    final String aTag = msg.obj.toString();
                    // display gets the shared BitmapMemoryCache, a 364 by 364 target and an
                    // ImageLoadCallback bound to this handler and tag. A non-null return is
                    // printed at once, while a null return prints nothing in this handler.
                    Bitmap aNoteBitmap = imgLoader.display(BitmapMemoryCache.bitmaps, aTag, imageNote,
                            new ImageLoadCallback(this, aTag), 364, 364);
                    if (aNoteBitmap != null) {
                        // Scaled to 364, the same size ControllerImageLoadCallback uses, so both paths
                        // print the image at one size.
                        this.owner.qrBitmap = FileUtils.scaleBitmap(aNoteBitmap, 364);
                        this.owner.printCashReceipt(this.owner.cashPrintModel, this.owner.qrBitmap, 280);
                    }
                }
                break;
        }
    }

}

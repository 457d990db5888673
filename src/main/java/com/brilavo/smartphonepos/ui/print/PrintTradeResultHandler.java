/*
 * Dispatches print results and reprint requests for a PrintTradeFragment. A 65896 message carries
 * a print mode in arg1 (1 or 2) and a numeric printer status in obj. For a status other than 1 it
 * opens a PrintResDialog that is indexed by that mode and built with the fragment's printHandler,
 * then schedules the fragment's delayed task. A 4030 message runs printData on the fragment's
 * printDataList in the mode given by arg1. Modes other than 1 and 2 are ignored by both messages.
 */
package com.brilavo.smartphonepos.ui.print;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.brilavo.smartphonepos.dialog.PrintResDialog;
import com.brilavo.smartphonepos.sxnx.R;

class PrintTradeResultHandler extends Handler {
    final PrintTradeFragment fragment;
    PrintTradeResultHandler(PrintTradeFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void handleMessage(Message msg) {
        PrintResDialog prd;
        SpannableString ss;
        String messageStr;
        switch (msg.what) {
            case 65896:
                // arg1 selects the print mode, and each dialog in this branch gets setIndex equal
                // to it, so a dialog's index always matches the mode that produced it.
                if(msg.arg1 ==1){
                    if(msg.obj != null) {
                        // obj must read as a decimal integer; other text makes parseInt throw
                        // NumberFormatException, which is not caught here.
                        int status = Integer.parseInt(msg.obj.toString());
                        // Status 1 opens no dialog; 5 gives the out-of-paper text, 3 the
                        // not-connected text, and any other value the printer-error text.
                        if (status != 1) {
                            if (status == 5) {
                                prd = new PrintResDialog(fragment.getActivity(),
                                        R.style.dialogstyle2, fragment.printHandler);
                                prd.setIndex(1);
                                messageStr ="打印机缺纸，请放入打印纸后重试";
                                ss = new SpannableString(messageStr);
                                // Indexes 3 to 4 of 打印机缺纸… are 缺纸, so those two characters turn
                                // red; end 5 is exclusive.
                                ss.setSpan(
                                        new ForegroundColorSpan(Color.RED), 3,
                                        5,
                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                // The first argument is null, so ss is the only text content
                                // handed to the dialog.
                                prd.setContent(null, ss, true);
                                prd.show();
                            } else if (status != 3) {
                                prd = new PrintResDialog(fragment.getActivity(),
                                        R.style.dialogstyle2, fragment.printHandler);
                                prd.setIndex(1);
                                // In 打印机异常，请检查后重试 the span 3 to 5 colours 异常 red.
                                ss = new SpannableString("打印机异常，请检查后重试");
                                ss.setSpan(
                                        new ForegroundColorSpan(Color.RED), 3,
                                        5,
                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                prd.setContent(null, ss, true);
                                prd.show();
                            } else {
                                messageStr = "打印机未连接，请连接后重试";
                                prd = new PrintResDialog(fragment.getActivity(),
                                        R.style.dialogstyle2, fragment.printHandler);
                                prd.setIndex(1);
                                ss = new SpannableString("打印机未连接，请连接后重试");
                                // End index 6 covers three characters, 未连接, one more than the
                                // other messages' spans.
                                ss.setSpan(
                                        new ForegroundColorSpan(Color.RED), 3,
                                        6,
                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                // Only this mode-1, not-connected branch passes messageStr as the
                                // plain text alongside ss.
                                prd.setContent(messageStr, ss, true);
                                prd.show();
                            }
                        }
                    }
                }else if(msg.arg1 == 2){
                    if(msg.obj != null) {
                        int state = Integer.parseInt(msg.obj.toString());
                        if (state != 1) {
                            if (state == 5) {
                                prd = new PrintResDialog(fragment.getActivity(),
                                        R.style.dialogstyle2, fragment.printHandler);
                                prd.setIndex(2);
                                messageStr = "打印机缺纸，请放入打印纸后重试";
                                ss = new SpannableString(messageStr);
                                ss.setSpan(
                                        new ForegroundColorSpan(Color.RED), 3,
                                        5,
                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                prd.setContent(null, ss, true);
                                prd.show();
                            } else if (state != 3) {
                                prd = new PrintResDialog(fragment.getActivity(),
                                        R.style.dialogstyle2, fragment.printHandler);
                                prd.setIndex(2);
                                messageStr = "打印机异常，请检查后重试";
                                ss = new SpannableString(messageStr);
                                ss.setSpan(
                                        new ForegroundColorSpan(Color.RED), 3,
                                        5,
                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                prd.setContent(null, ss, true);
                                prd.show();
                            } else {
                                messageStr = "打印机未连接，请连接后重试";
                                prd = new PrintResDialog(fragment.getActivity(),
                                        R.style.dialogstyle2, fragment.printHandler);
                                prd.setIndex(2);
                                ss = new SpannableString(messageStr);
                                ss.setSpan(
                                        new ForegroundColorSpan(Color.RED), 3,
                                        6,
                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                prd.setContent(null, ss, true);
                                prd.show();
                            }
                        }
                    }
                }else{
                    // Any other mode leaves here, showing no dialog and skipping the delayed task.
                    return;
                }
                // Reached for modes 1 and 2 whatever the status, including status 1 and a null
                // obj, so the delayed task follows every handled result.
                fragment.postDelayedTask();
                break;
            case 4030:
                // Only modes 1 and 2 start a print; other arg1 values are dropped.
                switch (msg.arg1) {
                    case 1:
                        fragment.printData(fragment.printDataList, 1);
                        break;
                    case 2:
                        fragment.printData(fragment.printDataList, 2);
                        break;
                    default:
                        break;
                }
                break;
            case 4031:
                {
                    int status = msg.arg1;
                }

                break;
            case 4032:{
                int status = msg.arg1;
            }
            break;
        }
    }
}

/*
 * Handles print messages for a PrintRyWxFragment. A 4030 message with arg1 1 reprints the
 * fragment's printModels through Print in mode 1. A 65896 message with arg1 1 closes the progress
 * dialog. Then, depending on a numeric printer status in obj, it may open a PrintResDialog that is
 * tied to the fragment's printHandler, has index 1 and shows part of its message in red.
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

class PrintRyWxPrintHandler extends Handler {
    final PrintRyWxFragment fragment;
    PrintRyWxPrintHandler(PrintRyWxFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void handleMessage(Message msg) {
        SpannableString ss;
        PrintResDialog prd;
        String messageStr;
        switch (msg.what){
            case 4030:
                if(msg.arg1 == 1){
                    fragment.Print(fragment.printModels, 1);
                }
                break;
            case 65896:
                if(msg.arg1 == 1) {
                    // Closed before any result dialog opens, and also when obj is null or the
                    // status is 1.
                    if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                        fragment.progressDialog.dismiss();
                    }
                    if (msg.obj != null) {
                        // obj must read as a decimal integer; any other text makes parseInt throw
                        // NumberFormatException out of handleMessage.
                        int status = Integer.parseInt(msg.obj.toString());
                        // Status 1 shows no dialog; 5 shows the out-of-paper text, 3 the
                        // not-connected text, and any other value the printer-error dialog.
                        if (status != 1) {
                            if (status == 5) {
                                prd = new PrintResDialog(fragment.getActivity(), R.style.dialogstyle2, fragment.printHandler);
                                prd.setIndex(1);
                                messageStr ="打印机缺纸，请放入打印纸后重试";
                                ss = new SpannableString(messageStr);
                                // Red covers indexes 3 to 4 of 打印机缺纸…, the two characters 缺纸,
                                // since the end index 5 is exclusive.
                                ss.setSpan(new ForegroundColorSpan(Color.RED), 3, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                prd.setContent(messageStr, ss, true);
                                prd.show();
                            } else if (status != 3) {
                                prd = new PrintResDialog(fragment.getActivity(), R.style.dialogstyle2, fragment.printHandler);
                                prd.setIndex(1);
                                ss = new SpannableString("打印机异常，请放入打印纸后重试");
                                ss.setSpan(new ForegroundColorSpan(Color.RED), 3, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                prd.setContent("打印机缺纸，请放入打印纸后重试", ss, true);
                                prd.show();
                            } else {
                                messageStr = "打印机未连接，请连接后重试";
                                prd = new PrintResDialog(fragment.getActivity(), R.style.dialogstyle2, fragment.printHandler);
                                prd.setIndex(1);
                                ss = new SpannableString("打印机未连接，请连接后重试");
                                // End index 6 stretches the red span over the three characters
                                // 未连接.
                                ss.setSpan(new ForegroundColorSpan(Color.RED), 3, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                prd.setContent(messageStr, ss, true);
                                prd.show();
                            }
                        }
                    }

                }
                break;
            case 4031:
                {
                    int status = msg.arg1;
                }
                break;
            case 4032:
                {
                    int status = msg.arg1;
                }
                break;
        }
    }
}

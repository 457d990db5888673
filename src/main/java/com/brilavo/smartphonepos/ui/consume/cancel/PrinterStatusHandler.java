/*
 * Reacts to printer events for the cancel flow. In message 65896, obj is a numeric string: 1 only
 * clears the wait dialog, 3 and 5 open a PrintResDialog whose text has a red span, and under
 * printType 3 every other code opens a third variant. The arg1 1 branch differs from the rest in
 * its USB-prefixed texts for printType 2 and in when the wait dialog is dismissed for printType 3.
 * Each dialog is given fragment.printHandler. 4030 calls printReceipts on fragment.printModels
 * with arg1, and 4031 and 4032 are forwarded to the ready handler.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.dialog.PrintResDialog;
import com.brilavo.smartphonepos.sxnx.R;

class PrinterStatusHandler extends Handler {
    final CancleReadyFragment fragment;
    PrinterStatusHandler(CancleReadyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 65896:
                // arg1 1 and all other values take separate branches. Each branch splits again on
                // AppData.printType, and printer types other than 2 and 3 do nothing.
                if (msg.arg1 != 1) {
                    // setIndex receives msg.arg1 in this branch; in the arg1 1 branch the literal
                    // 1 is the same value.
                    switch (AppData.printType) {
                        case 2:
                            // Dismissing before the null check means even a null obj clears the
                            // wait dialog under printType 2.
                            fragment.dismissWaitDialog();
                            if (msg.obj == null) {
                                return;
                            }
                            // obj must hold an integer string: a non-numeric value throws
                            // NumberFormatException out of handleMessage, which has no catch of
                            // its own.
                            switch (Integer.parseInt(msg.obj.toString())) {
                                case 1:
                                    // Code 1 needs nothing beyond the dismissal already done
                                    // above.
                                    fragment.dismissWaitDialog();
                                    break;
                                case 3: {
                                    // The dialog uses style dialogstyle2 and
                                    // fragment.printHandler, and its content is the spannable text
                                    // alone, with null as the plain text.
                                    PrintResDialog dialog = new PrintResDialog(
                                            fragment.getActivity(),
                                            R.style.dialogstyle2, fragment.printHandler);
                                    dialog.setIndex(msg.arg1);
                                    SpannableString ss = new SpannableString(
                                            "打印机未连接，请连接后重试");
                                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                                    // With INCLUSIVE_EXCLUSIVE the span covers indices 3 to 5, so
                                    // exactly the three characters after the first three are drawn
                                    // in red text.
                                    ss.setSpan(colorSpan, 3, 6,
                                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE); // 设置指定位置textview的背景颜色
                                    dialog.setContent(null, ss, true);
                                    dialog.show();
                                    break;
                                }
                                // Case 5 differs from case 3 only in its text and a shorter red
                                // span.
                                case 5: {
                                    PrintResDialog dialog = new PrintResDialog(fragment.getActivity(),
                                            R.style.dialogstyle2, fragment.printHandler);
                                    dialog.setIndex(msg.arg1);
                                    SpannableString ss = new SpannableString("打印机缺纸，请放入打印纸后重试");
                                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                                    // End index 5 is exclusive, so only the two characters at
                                    // indices 3 and 4 are red.
                                    ss.setSpan(colorSpan, 3, 5,
                                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE); // 设置指定位置textview的背景颜色
                                    dialog.setContent(null, ss, true);
                                    dialog.show();
                                    break;
                                }
                                // Other codes show no dialog, and the wait dialog is already gone.
                                default:
                                    break;
                            }
                            break;
                        case 3: {
                            // printType 3 dismisses first as well, and code 1 returns with no
                            // dialog. Every other code fills ss2 in the switch and reaches the
                            // single PrintResDialog shown after it.
                            fragment.dismissWaitDialog();
                            if (msg.obj == null)
                                return;
                            // A non-numeric obj throws here too and escapes handleMessage.
                            int errorType = Integer.parseInt(msg.obj.toString());
                            if (errorType == 1)
                                return;

                            SpannableString ss2 = null;
                            ForegroundColorSpan colorSpan2 = null;
                            switch (errorType) {
                                case 3:
                                    ss2 = new SpannableString("打印机未连接，请连接后重试");
                                    colorSpan2 = new ForegroundColorSpan(Color.RED);
                                    ss2.setSpan(colorSpan2, 3, 6,
                                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE); // 设置指定位置textview的背景颜色
                                    break;
                                case 5:
                                    ss2 = new SpannableString("打印机缺纸，请放入打印纸后重试");
                                    colorSpan2 = new ForegroundColorSpan(Color.RED);
                                    ss2.setSpan(colorSpan2, 3, 5,
                                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE); // 设置指定位置textview的背景颜色
                                    break;
                                default:
                                    // The default case covers every code other than 1, 3 and 5,
                                    // including 0 and negative values; its span from 3 to 7 makes
                                    // four characters red.
                                    fragment.dismissWaitDialog();
                                    ss2 = new SpannableString("打印机连接异常，请放入重启后重试");
                                    colorSpan2 = new ForegroundColorSpan(Color.RED);
                                    ss2.setSpan(colorSpan2, 3, 7,
                                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE); // 设置指定位置textview的背景颜色
                                    break;
                            }

                            // ss2 is never null here, because each case of the switch assigns it.
                            PrintResDialog dialog = new PrintResDialog(fragment.getActivity(),
                                    R.style.dialogstyle2, fragment.printHandler);
                            dialog.setIndex(msg.arg1);
                            dialog.setContent(null, ss2, true);
                            dialog.show();

                            break;
                        }
                        default:
                            break;
                    }
                } else {
                    switch (AppData.printType) {
                        case 2:
                            // Same as the other printType 2 path, except the index is fixed at 1
                            // and the texts carry a USB prefix.
                            fragment.dismissWaitDialog();
                            if (msg.obj == null) {
                                // This path also dismisses before the null check, so a null obj
                                // still clears the wait dialog.
                                return;
                            }
                            switch (Integer.parseInt(msg.obj.toString())) {
                                case 1:
                                    fragment.dismissWaitDialog();
                                    break;
                                case 3: {
                                    PrintResDialog dialog = new PrintResDialog(
                                            fragment.getActivity(),
                                            R.style.dialogstyle2, fragment.printHandler);
                                    // The USB text has three more leading characters, so span 6 to
                                    // 9 colors the same three characters that span 3 to 6 marks in
                                    // the plain text, which goes to setContent as its first
                                    // argument.
                                    dialog.setIndex(1);
                                    SpannableString ss = new SpannableString(
                                            "USB打印机未连接，请连接后重试");
                                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                                            Color.RED);
                                    ss.setSpan(colorSpan, 6, 9,
                                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                    dialog.setContent("打印机未连接，请连接后重试", ss, true);
                                    dialog.show();
                                    break;
                                }
                                case 5: {
                                    PrintResDialog dialog = new PrintResDialog(
                                            fragment.getActivity(),
                                            R.style.dialogstyle2, fragment.printHandler);
                                    dialog.setIndex(1);
                                    SpannableString ss = new SpannableString(
                                            "USB打印机缺纸，请放入打印纸后重试");
                                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                                    // Likewise, 6 to 8 matches 3 to 5 in the plain text passed
                                    // first to setContent, giving two red characters.
                                    ss.setSpan(colorSpan, 6, 8,
                                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                    dialog.setContent("打印机缺纸，请放入打印纸后重试",
                                            ss, true);
                                    dialog.show();
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        case 3: {
                            // Here printType 3 checks obj before dismissing, so a null obj returns
                            // with the wait dialog still up, unlike the other printType 3 path.
                            if (msg.obj == null) {
                                return;
                            }

                            int errorType = Integer.parseInt(msg.obj.toString());
                            if (errorType == 1) {
                                fragment.dismissWaitDialog();
                                return;
                            }

                            SpannableString ss2 = null;
                            ForegroundColorSpan colorSpan2 = null;
                            // Each case dismisses the wait dialog itself, so every code that
                            // reaches the dialog below has cleared it first.
                            switch (errorType) {
                                case 3:
                                    fragment.dismissWaitDialog();
                                    ss2 = new SpannableString(
                                            "打印机未连接，请连接后重试");
                                    colorSpan2 = new ForegroundColorSpan(Color.RED);
                                    ss2.setSpan(colorSpan2, 3, 6,
                                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE); // 设置指定位置textview的背景颜色
                                    break;
                                case 5:
                                    fragment.dismissWaitDialog();
                                    ss2 = new SpannableString(
                                            "打印机缺纸，请放入打印纸后重试");
                                    colorSpan2 = new ForegroundColorSpan(Color.RED);
                                    ss2.setSpan(colorSpan2, 3, 5,
                                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE); // 设置指定位置textview的背景颜色
                                    break;
                                // Any code other than 1, 3 and 5 lands here, with a four-character
                                // red span from 3 to 7.
                                default:
                                    fragment.dismissWaitDialog();
                                    ss2 = new SpannableString(
                                            "打印机连接异常，请检查后重试");
                                    colorSpan2 = new ForegroundColorSpan(Color.RED);
                                    ss2.setSpan(colorSpan2, 3, 7,
                                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE); // 设置指定位置textview的背景颜色

                                    break;
                            }

                            // The dialog index is fixed at 1, which matches arg1 in this branch.
                            PrintResDialog dialog2 = new PrintResDialog(
                                    fragment.getActivity(),
                                    R.style.dialogstyle2, fragment.printHandler);
                            dialog2.setIndex(1);
                            dialog2.setContent(null, ss2, true);
                            dialog2.show();
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
            case 4031:
            case 4032:
                if (fragment.handler != null) {
                    // Both codes are forwarded to fragment.handler as what 3, and skipped when it
                    // is null.
                    fragment.handler.sendMessage(fragment.handler.obtainMessage(3));
                }
                break;
            case 4030:
                // Both branches pass arg1's value as printReceipts' second argument, because the
                // else branch only runs when arg1 is 1.
                if (msg.arg1 != 1) {
                    fragment.printReceipts(fragment.printModels, msg.arg1);
                } else {
                    fragment.printReceipts(fragment.printModels, 1);
                }
                break;
        }
    }
}

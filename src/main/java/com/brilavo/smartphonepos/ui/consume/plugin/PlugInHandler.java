/*
 * Handles two kinds of message for PlugInActivity: the printer status reply (what 65896) and the
 * print result (what 4323). A status of 1 returns "00" to the calling app through an intent.
 * Statuses 3 and 5 show a PrintResDialog with the key words in red. The first case has no break,
 * so its message then goes on through the print-result code.
 */
package com.brilavo.smartphonepos.ui.consume.plugin;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.dialog.PrintResDialog;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.HashMap;
import java.util.Map;

class PlugInHandler extends Handler {

    final PlugInActivity activity;

    PlugInHandler(PlugInActivity activity) {
        this.activity = activity;
    }


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Only arg1 == 1 takes the status branch. msg.obj must hold integer text, because
            // parseInt throws NumberFormatException on anything else.
            case 65896://获取打印机状态
                if (msg.arg1 == 1) {

                    activity.dismissDialog();
                    Object err = msg.obj;
                    if (err != null) {
                        int state = Integer.parseInt(err.toString());
                        PrintResDialog resDialog;
                        switch (state) {
                            // State 1 builds a return intent with the caller's scheme, code "00",
                            // type "2" and both extras, starts it, and closes this activity.
                            case 1:

                                //获取打印机状态后返回第三方
                                Intent print = activity.buildResultIntent(activity.scheme, "00", "", "", "2", activity.extra1, activity.extra2);
                                activity.startActivity(print);
                                activity.finish();
                                break;
                            case 3:
                                resDialog = new PrintResDialog(activity.context, R.style.dialogstyle2, activity.dialogHandler);
                                resDialog.setIndex(1);
                                resDialog.setHint("未连接");
                                SpannableString spannableString = new SpannableString("打印机未连接，请连接后重试");
                                // The span from index 3 up to, but not including, 6 covers the
                                // same three characters used as the hint, so they show in red.
                                spannableString.setSpan(new ForegroundColorSpan(0xffff0000), 3, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                resDialog.setContent("打印机未连接，请连接后重试", spannableString, true);
                                resDialog.show();
                                break;
                            case 5:
                                resDialog = new PrintResDialog(activity.context, R.style.dialogstyle2, activity.dialogHandler);
                                resDialog.setIndex(1);
                                SpannableString spannableString1 = new SpannableString("打印机缺纸，请放入打印纸后重试");
                                resDialog.setHint("缺纸");
                                // Here the span ends at 5 because the hint is only two characters
                                // long.
                                spannableString1.setSpan(new ForegroundColorSpan(0xffff0000), 3, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                resDialog.setContent("打印机缺纸，请放入打印纸后重试", spannableString1, true);
                                resDialog.show();
                                break;
                            // Any other state has already closed the dialog above and shows
                            // nothing more.
                            default:
                                break;
                        }
                    }
                }
                // 打印结果同样需要处理
            case 4323://打印结果处理

                // These locals are declared after the fall-through point. Java scoping lets both
                // the direct 4323 path and the path from 65896 use them.
                String resultCode;
                String resultMessage;
                String status;
                String retJson;
                // On either path only arg1 == 2 produces a result, so a status message with arg1
                // == 1 passes through this case without effect.
                if (msg.arg1 == 2) {
                    Map<String, String> aa = new HashMap<>();
                    // arg2 tells whether the print worked. For example, arg2 0 gives code "00"
                    // with status "1", and any other arg2 gives "01" with status "0".
                    if (msg.arg2 == 0) {
                        resultCode = "00";
                        status = "1";
                        resultMessage = "ok";

                    } else {

                        resultCode = "01";
                        status = "0";
                        resultMessage = "打印失败";

                    }

                    aa.put("status", status);
                    // Only the status goes into the JSON, for example {"status":"1"}.
                    retJson = AppData.gson.toJson(aa);
                    activity.returnTradeData(resultCode, resultMessage, retJson);

                }
                break;
            default:
                break;
        }
    }

}

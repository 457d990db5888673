/*
 * Handler for CheckAmtActivity that reacts to a sign-in result, a sign-in error, a swipe timeout
 * and two close codes. A successful sign-in keeps the wait dialog up and starts the query. A
 * failure or error clears inProgress, dismisses the wait dialog and shows a failure message whose
 * buttons report to activity.dialogHandler.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brilavo.smartphonepos.util.DialogHelper;

class CheckAmtHandler extends Handler {
    final CheckAmtActivity activity;


    CheckAmtHandler(CheckAmtActivity a) {
        activity = a;
    }

    @SuppressLint("NewApi")
    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive while the activity is finishing or already destroyed are dropped,
        // so no dialog is opened on a window that is going away.
        if (activity.isFinishing()) {
            return;
        }
        if (activity.isDestroyed()) {
            return;
        }

        switch (msg.what) {
            case 8736:
                Bundle bundle = msg.getData();
                String resultCode = bundle.getString("resultCode");
                String resultMsg = bundle.getString("resultMsg");
                String tradeResult = bundle.getString("tradeResult");

                // Only the exact code "00" counts as success; a missing (null) or any other result
                // code takes the failure branch.
                if ("00".equals(resultCode)) {
                    activity.showWaitDialog("签到完成", false);
                    activity.startQuery();
                } else {
                    activity.inProgress = false;
                    activity.dismissWaitDialog();
                    DialogHelper.showMessageDialog("签到失败", 2, activity.context, activity.dialogHandler);
                }
                break;
            case 4368:
                activity.inProgress = false;
                activity.dismissWaitDialog();
                String error = (String) msg.obj;
                DialogHelper.showMessageDialog("签到失败", 2, activity.context, activity.dialogHandler);
                break;
            case 1001:
                // Cancelling and nulling the timer stops further countdown ticks, and lets later
                // code see that no timer is running.
                if (activity.timer != null) {
                    activity.timer.cancel();
                    activity.timer = null;
                }
                activity.dismissProgress();
                DialogHelper.showMessageDialog("刷卡超时", 2, activity.context, activity.dialogHandler);
                break;
            case 4027:
            // Both codes share the same branch and simply finish the activity.
            case 4028:
                activity.finish();
                break;
            default:
                break;
        }
    }
}

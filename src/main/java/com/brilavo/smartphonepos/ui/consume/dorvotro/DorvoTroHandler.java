/*
 * Dispatches messages by their what code to drive DorvoTroActivity through sign-in, swipe timeout,
 * network errors and payment results, reading and writing the activity's fields directly. Messages
 * that arrive once the activity is finishing or destroyed are dropped before any case runs. A
 * successful sign-in result moves on to startConsume, while a failed one clears transacting so a
 * close click can finish the activity again, and shows a message dialog that posts back to
 * dialogHandler. A decrypted payment response sets payBackModel's verifycancel flag and fills
 * payList before the activity shows page 2.
 */
package com.brilavo.smartphonepos.ui.consume.dorvotro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.PayModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.NetworkUtil2;

class DorvoTroHandler extends Handler {
    final DorvoTroActivity activity;

    /**
     * Handles sign-in, swipe timeout and trade result messages for DorvoTroActivity.
     ***/
    DorvoTroHandler(DorvoTroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Both guards come first, so no case touches dialogs or views of an activity that is going
        // away.
        if (activity.isFinishing()) {
            return;
        }
        if (activity.isDestroyed()) {
            return;
        }
        switch (msg.what) {
            case 4027:
                // The condition reduces to arg1 == 5: only that value keeps the activity open, and
                // any other arg1, including 3, finishes it.
                if (msg.arg1 != 3 && msg.arg1 == 5) {
                    return;
                }
                activity.finish();
                return;
            case 4028:
                activity.finish();
                return;
            case 1001:
                // The countdown is stopped before the timeout dialog is shown, so CountdownTask
                // stops posting 1001; nulling the field makes a later 1001 skip the cancel.
                if (activity.countdownTimer != null) {
                    activity.countdownTimer.cancel();
                    activity.countdownTimer = null;
                }
                activity.dismissResultDialog();
                DialogHelper.showMessageDialog("刷卡超时", 2, activity.context, activity.dialogHandler);
                return;
            case 4368:
                // Clearing transacting lets a close click finish the activity again after the
                // failed sign-in.
                activity.transacting = false;
                activity.dismissWaitDialog();
                String errMsg = (String) msg.obj;
                DialogHelper.showMessageDialog("签到失败", 2, activity.context, activity.dialogHandler);
                return;
            case 8736:
                Bundle bundle = msg.getData();
                String resultCode = bundle.getString("resultCode");
                String resultMsg = bundle.getString("resultMsg");
                String tradeResult = bundle.getString("tradeResult");
                // "00" is the success code; calling equals on the literal also treats a missing
                // resultCode as a failure instead of throwing.
                if ("00".equals(resultCode)) {
                    activity.showWaitDialog("签到完成", false);
                    activity.startConsume();
                    return;
                }
                activity.transacting = false;
                activity.dismissWaitDialog();
                DialogHelper.showMessageDialog("签到失败", 2, activity.context, activity.dialogHandler);
                return;
            case 6159:
                activity.dismissResultDialog();
                // When the network is reported as available, the failure is shown as a connection
                // error; otherwise it is shown as no network.
                if (NetworkUtil2.isNetworkAvailable(activity.context, true)) {
                    errMsg = activity.getString(R.string.conn_err);
                } else {
                    errMsg = activity.getString(R.string.net_err);
                }
                DialogHelper.showMessageDialog(errMsg, 2, activity.context, activity.dialogHandler);
                return;
            case 6158:
                activity.dismissResultDialog();
                return;
            case 6160:
                activity.dismissResultDialog();
                Object jsonResp = msg.obj;
                if (jsonResp != null) {
                    // The payload is decrypted first. A Gson parse error leaves model null, which
                    // skips both updates below but still shows page 2.
                    String resp = CryptoUtil.decrypt(jsonResp.toString());
                    PayModel model = null;
                    try {
                        model = AppData.gson.fromJson(resp, PayModel.class);
                    } catch (Exception e) {
                    }
                    if (model != null && model.getRet() == 0) {
                        // Status 1 sets verifycancel to "0" and replaces payList with the response
                        // list; any other status sets "1" and leaves payList untouched. A null or
                        // empty list also leaves payList as it was.
                        if (model.getStatus() == 1) {
                            activity.payBackModel.setVerifycancel("0");
                            if (model.getList() != null && model.getList().size() > 0) {
                                activity.payList.clear();
                                int i = 0;
                                while (true) {
                                    if (i >= model.getList().size()) {
                                        break;
                                    }
                                    activity.payList.add(model.getList().get(i));
                                    i++;
                                }
                            }
                        } else {
                            activity.payBackModel.setVerifycancel("1");
                        }
                    }
                    // For a nonzero ret with status 1 and a non-empty list, the list is appended
                    // to payList without clearing it first.
                    if (model != null && model.getRet() != 0 && model.getList() != null && model.getList().size() > 0 && model.getStatus() == 1) {
                        activity.payList.addAll(model.getList());
                    }
                    activity.dismissResultDialog();
                    // Page 2 is reached for any non-null obj, whatever ret was; a null obj returns
                    // without changing the page.
                    activity.showPage(2);
                    return;
                }
                return;
        }
    }
}

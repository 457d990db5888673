/*
 * Routes request outcomes for the main group activity, which arrive as Message codes in three
 * groups of three. Each group has a failure code that dismisses the loading dialog and shows a
 * connection or network error, a code that only resets state, and a result code whose obj is JSON
 * parsed into Model with Gson. A parsed ret of 0 goes to the activity's store-item, app-detail or
 * auto-launch-token handler. A ret of 6 shows a loading dialog with the server message. Any other
 * ret goes first to ErrorHelper.handleRetCode, and a dialog appears only if that returns false.
 * Every code except 6139 resets the shared requestState to 0.
 */
package com.brilavo.smartphonepos.ui.main;

import android.os.Handler;
import android.os.Message;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.ScreenUtil;

class MainGroupHandler extends Handler {
    final MainGroupActivity activity;

    MainGroupHandler(MainGroupActivity mainGroupActivity) {
        this.activity = mainGroupActivity;
    }

    @Override
    public void handleMessage(Message message) {
        Model model;
        switch (message.what) {
            // NetworkUtil2.isNetworkAvailable picks the text. A network that reports as available
            // turns the failure into conn_err, and no network gives net_err.
            case 6137:
                this.activity.dismissLoadingDialog();
                this.activity.requestState = 0;
                DialogHelper.showMessageDialog(NetworkUtil2.isNetworkAvailable(this.activity, true) ? this.activity.getString(R.string.conn_err) : this.activity.getString(R.string.net_err), 2, this.activity, this.activity.serviceHandler);
                return;
            case 6138:
                this.activity.dismissLoadingDialog();
                this.activity.requestState = 0;
                return;
            case 6139:
                // A null body skips parsing, but the loading dialog is still dismissed below.
                if (!(message.obj == null)) {
                    String json = message.obj.toString();
                    try {
                        // A malformed body makes fromJson throw. The exception is printed and
                        // model becomes null, so the generic branch shows the returnerror text.
                        model = AppData.gson.fromJson(json, Model.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        model = null;
                    }
                    if (model != null && model.getRet() == 0) {
                        this.activity.handleStoreItemModel(model);
                    } else if (model != null && model.getRet() == 6) {
                        this.activity.dismissLoadingDialog();
                        DialogHelper.showLoadingDialog(model.getMsg(), this.activity, this.activity.serviceHandler);
                    } else if (model == null || !ErrorHelper.handleRetCode(this.activity, model, this.activity.mHandler)) {
                        DialogHelper.showMessageDialog(model != null ? model.getMsg() : this.activity.getString(R.string.returnerror), 2, this.activity, this.activity.serviceHandler);
                    }
                }
                // This runs after every branch above, and also when obj is null.
                this.activity.dismissLoadingDialog();
                return;
            case 6186:
                this.activity.dismissLoadingDialog();
                this.activity.requestState = 0;
                return;
            case 6187:
                this.activity.dismissLoadingDialog();
                this.activity.requestState = 0;
                DialogHelper.showMessageDialog(NetworkUtil2.isNetworkAvailable(this.activity, true) ? this.activity.getString(R.string.conn_err) : this.activity.getString(R.string.net_err), 2, this.activity, this.activity.serviceHandler);
                return;
            // Unlike 6139, requestState is reset before parsing and each branch returns by itself.
            // The ret 0 path hands over to handleAppDetailResponse without dismissing the loading
            // dialog.
            case 6188:
                this.activity.requestState = 0;
                if (message.obj != null) {
                    String json = message.obj.toString();
                    try {
                        ScreenUtil.logDebug("strModel", json);
                        model = AppData.gson.fromJson(json, Model.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        model = null;
                    }
                    if (model != null && model.getRet() == 0) {
                        this.activity.handleAppDetailResponse(model);
                        return;
                    } else if (model != null && model.getRet() == 6) {
                        this.activity.dismissLoadingDialog();
                        DialogHelper.showLoadingDialog(model.getMsg(), this.activity, this.activity.serviceHandler);
                        return;
                    } else if (model == null || !ErrorHelper.handleRetCode(this.activity, model, this.activity.mHandler)) {
                        if (model != null) {
                            this.activity.dismissLoadingDialog();
                            DialogHelper.showMessageDialog(model.getMsg(), 2, this.activity, this.activity.serviceHandler);
                            return;
                        }
                        this.activity.dismissLoadingDialog();
                        DialogHelper.showMessageDialog(this.activity.getString(R.string.zzy_noserver), 2, this.activity, this.activity.serviceHandler);
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            // This only resets requestState and leaves the loading dialog open, unlike 6138 and
            // 6186.
            case 6286:
                this.activity.requestState = 0;
                return;
            case 6287:
                this.activity.dismissLoadingDialog();
                this.activity.requestState = 0;
                DialogHelper.showMessageDialog(NetworkUtil2.isNetworkAvailable(this.activity, true) ? this.activity.getString(R.string.conn_err) : this.activity.getString(R.string.net_err), 2, this.activity, this.activity.serviceHandler);
                return;
            // The flow matches 6188, except that ret 0 passes only model.getData() to
            // handleAutoLaunchToken, and handleRetCode receives serviceHandler instead of
            // mHandler.
            case 6288:
                this.activity.requestState = 0;
                if (message.obj != null) {
                    String json = message.obj.toString();
                    try {
                        ScreenUtil.logDebug("tokenResult", json);
                        model = AppData.gson.fromJson(json, Model.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        model = null;
                    }
                    if (model != null && model.getRet() == 0) {
                        this.activity.handleAutoLaunchToken(model.getData());
                        return;
                    } else if (model != null && model.getRet() == 6) {
                        this.activity.dismissLoadingDialog();
                        DialogHelper.showLoadingDialog(model.getMsg(), this.activity, this.activity.serviceHandler);
                        return;
                    } else if (model == null || !ErrorHelper.handleRetCode(this.activity, model, this.activity.serviceHandler)) {
                        if (model != null) {
                            this.activity.dismissLoadingDialog();
                            DialogHelper.showMessageDialog(model.getMsg(), 2, this.activity, this.activity.serviceHandler);
                            return;
                        }
                        this.activity.dismissLoadingDialog();
                        DialogHelper.showMessageDialog(this.activity.getString(R.string.zzy_noserver), 2, this.activity, this.activity.serviceHandler);
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            // Any other code is ignored.
            default:
                return;
        }
    }
}

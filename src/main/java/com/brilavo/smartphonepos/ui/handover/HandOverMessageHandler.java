/*
 * Main-thread handler for HandOverFragment's network replies and sign-in progress. 4024 re-posts
 * message 1 to messageHandler. For codes 6117–6119, a successful 6119 is converted with
 * PayUtils.buildResponse and passed as the model extra to DoHandOverActivity. Codes 10086, 10089,
 * 20089 and 20090 drive progressDialog: they update its text or close it, then show a result
 * dialog, and some also call startFetch. Most dialogs here report back to messageHandler; 6118
 * uses resultHandler instead.
 */
package com.brilavo.smartphonepos.ui.handover;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.NetworkUtil2;

class HandOverMessageHandler extends Handler {
    final HandOverFragment fragment;

    HandOverMessageHandler(HandOverFragment handOverFragment) {
        this.fragment = handOverFragment;
    }

    @Override
    public void handleMessage(Message message) {
        String str = "";
        try {
            // The detach check sits inside its own try with an empty catch. If it throws, handling
            // continues instead of returning.
            if (this.fragment.getActivity() == null) {
                return;
            }
        } catch (Exception e3) {
        }
        String string;
        FragmentActivity activity;
        Handler handler;
        switch (message.what) {
            case 4024:
                // 4024 does no work itself. It queues message 1 on messageHandler, so that step
                // runs as a separate message.
                this.fragment.messageHandler.sendMessage(this.fragment.messageHandler.obtainMessage(1));
                return;
            case 6117:
                this.fragment.payMode = 0;
                if (this.fragment.loadingDialog.isShowing()) {
                    this.fragment.loadingDialog.dismiss();
                    return;
                }
                return;
            case 6118:
                this.fragment.payMode = 0;
                if (this.fragment.loadingDialog.isShowing()) {
                    this.fragment.loadingDialog.dismiss();
                }
                if (message.obj != null) {
                    // The received text is stored but not shown. The dialog text depends only on
                    // isNetworkAvailable: conn_err when it returns true, net_err when it returns
                    // false.
                    str = message.obj.toString();
                    if (NetworkUtil2.isNetworkAvailable(this.fragment.getActivity(), true)) {
                        string = this.fragment.getString(R.string.conn_err);
                    } else {
                        string = this.fragment.getString(R.string.net_err);
                    }
                    // This is the only dialog here that reports to resultHandler rather than
                    // messageHandler.
                    DialogHelper.showMessageDialog(string, 2, this.fragment.getActivity(), this.fragment.resultHandler);
                    return;
                }
                return;
            case 6119:
                this.fragment.payMode = 0;
                if (this.fragment.loadingDialog.isShowing()) {
                    this.fragment.loadingDialog.dismiss();
                }
                if (message.obj != null) {
                    str = message.obj.toString();
                    Model model = null;
                    try {
                        Logger.logInfo("modelStr", str);
                        // A parse failure is swallowed and leaves model null, which leads to the
                        // returnerror dialog.
                        model = AppData.gson.fromJson(str, Model.class);
                    } catch (Exception e) {
                    }
                    if (model == null) {
                        string = this.fragment.getString(R.string.returnerror);
                        DialogHelper.showMessageDialog(string, 2, this.fragment.getActivity(), this.fragment.messageHandler);
                        return;
                    } else if (model.getRet() == 0) {
                        str = null;
                        try {
                            // Any exception from buildResponse is printed and leaves str null,
                            // which leads to the sign_err dialog below.
                            str = PayUtils.buildResponse(this.fragment.getActivity(), model);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        if (str != null) {
                            Logger.logInfo("data", str);
                            Intent intent = new Intent(this.fragment.getActivity(), DoHandOverActivity.class);
                            intent.putExtra("model", str);
                            // The loading overlay is hidden only after DoHandOverActivity has been
                            // started, and only on this success path.
                            this.fragment.getActivity().startActivity(intent);
                            this.fragment.hideLoading();
                            return;
                        }
                        string = this.fragment.getString(R.string.sign_err);
                        DialogHelper.showMessageDialog(string, 2, this.fragment.getActivity(), this.fragment.messageHandler);
                        return;
                    } else if (!ErrorHelper.handleRetCode(this.fragment.getActivity(), model, this.fragment.messageHandler)) {
                        str = model.getMsg();
                        DialogHelper.showMessageDialog(str, 2, this.fragment.getActivity(), this.fragment.messageHandler);
                        return;
                    } else {
                        return;
                    }
                }
                return;
            case 10086:
                // Under 10086, arg1 12 and 15 close the progress dialog, show a result dialog and
                // call startFetch, while 28 only updates the dialog text.
                switch (message.arg1) {
                    case 12:
                        if (this.fragment.progressDialog != null && this.fragment.progressDialog.isShowing()) {
                            this.fragment.progressDialog.dismiss();
                        }
                        str = this.fragment.getString(R.string.qdcg);
                        DialogHelper.showMessageDialog(str, 1, this.fragment.getActivity(), this.fragment.messageHandler);
                        this.fragment.startFetch();
                        return;
                    case 15:
                        if (this.fragment.progressDialog != null && this.fragment.progressDialog.isShowing()) {
                            this.fragment.progressDialog.dismiss();
                        }
                        // For arg1 15, the message is the text of obj, a newline, then qcxqd,
                        // shown as a type 2 dialog.
                        str = message.obj.toString() + "\n" + this.fragment.getString(R.string.qcxqd);
                        DialogHelper.showMessageDialog(str, 2, this.fragment.getActivity(), this.fragment.messageHandler);
                        this.fragment.startFetch();
                        return;
                    case 28:
                        // The text is updated only when obj has non-empty text and the progress
                        // dialog exists and is showing; otherwise the message is ignored.
                        if (!(message.obj == null || message.obj.toString().length() <= 0 || this.fragment.progressDialog == null)) {
                            if (this.fragment.progressDialog.isShowing()) {
                                this.fragment.progressDialog.setContentText(message.obj.toString());
                            }
                        }
                        return;
                    default:
                        return;
                }
            case 10089:
                // Under 10089, arg1 1 and 9 leave the switch with break and reach the shared
                // dialog call after it. Every other arg1 returns inside.
                switch (message.arg1) {
                    case 1:
                    case 9:
                        if (this.fragment.progressDialog != null && this.fragment.progressDialog.isShowing()) {
                            this.fragment.progressDialog.dismiss();
                        }
                        str = message.obj.toString();
                        activity = this.fragment.getActivity();
                        handler = this.fragment.messageHandler;
                        break;
                    case 10:
                        if (this.fragment.progressDialog != null && this.fragment.progressDialog.isShowing() && message.obj != null) {
                            this.fragment.progressDialog.setContentText(message.obj.toString());
                            return;
                        }
                        return;
                    case 11:
                        if (this.fragment.progressDialog != null && this.fragment.progressDialog.isShowing()) {
                            this.fragment.progressDialog.dismiss();
                        }
                        // arg1 11 shows a fixed text as a type 1 dialog, like 10086/12, but does
                        // not call startFetch.
                        string = "签到成功";
                        DialogHelper.showMessageDialog(string, 1, this.fragment.getActivity(), this.fragment.messageHandler);
                        return;
                    case 16:
                        if (this.fragment.progressDialog != null && this.fragment.progressDialog.isShowing() && message.obj != null) {
                            this.fragment.progressDialog.setContentText(message.obj.toString());
                            return;
                        }
                        return;
                    default:
                        return;
                }
                // Reached only from arg1 1 or 9, which both set str, activity and handler before
                // break.
                DialogHelper.showMessageDialog(str, 2, activity, handler);
                return;
            case 20089:
                if (this.fragment.progressDialog != null && this.fragment.progressDialog.isShowing()) {
                    this.fragment.progressDialog.dismiss();
                }
                // 20089 behaves like 10086/15 without obj text: it shows qcxqd alone and then
                // calls startFetch.
                str = this.fragment.getString(R.string.qcxqd);
                DialogHelper.showMessageDialog(str, 2, this.fragment.getActivity(), this.fragment.messageHandler);
                this.fragment.startFetch();
                return;
            case 20090:
                // 20090 is the code WifiOpenTask sends to resultHandler when waiting for the
                // network throws. Here it only closes the progress dialog and shows a fixed error
                // text.
                if (this.fragment.progressDialog != null && this.fragment.progressDialog.isShowing()) {
                    this.fragment.progressDialog.dismiss();
                }
                string = "Wifi网络开启失败，请重新开启";
                DialogHelper.showMessageDialog(string, 2, this.fragment.getActivity(), this.fragment.messageHandler);
                return;
            default:
                return;
        }
    }
}

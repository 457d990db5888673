/*
 * Dispatches messages for the app-info screen by their what code and updates shared state on the
 * AppInfoFragment it holds. Every non-default case first resets fragment.requestType to 0. Four
 * codes (6168, 6188, 6288, 6298) carry JSON in msg.obj, which is parsed with AppData.gson into a
 * Model and acted on by its ret value. The remaining codes only close the loading dialog, some
 * also showing a connection message. A ret of 0 moves the fragment on through handleRoles,
 * resolveToken or loadAppDetail, or stores extraData. A ret of 6 replaces the loading dialog with
 * one carrying the server message.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.NetworkUtil2;

class AppInfoHandler extends Handler {
    /**
     * The fragment whose fields (requestType, ready, extraData) and dialogs handleMessage reads
     * and writes, on the thread of this handler's Looper.
     */
    final AppInfoFragment fragment;

    AppInfoHandler(AppInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        String msgString;
        Model model;
        switch (msg.what) {
            // These four codes, like 6286 below, end the request and close the loading dialog
            // without telling the user anything.
            case 6166:
            case 6296:
            case 6186:
            case 6187:
                this.fragment.requestType = 0;
                this.fragment.dismissLoading();
                return;
            // Failure codes: the text is conn_err when NetworkUtil2.isNetworkAvailable returns
            // true and net_err when it returns false, so the user can tell a server problem from
            // no network.
            case 6167:
            case 6287:
            case 6297:
                this.fragment.requestType = 0;
                this.fragment.dismissLoading();
                if (NetworkUtil2.isNetworkAvailable(this.fragment.getActivity(), true)) {
                    msgString = this.fragment.getString(R.string.conn_err);
                } else {
                    msgString = this.fragment.getString(R.string.net_err);
                }
                // Dialogs here post back through fragment.uiHandler, not through this handler.
                DialogHelper.showMessageDialog(msgString, 2, this.fragment.getActivity(), this.fragment.uiHandler);
                return;
            case 6168:
                this.fragment.requestType = 0;
                // A null obj ends the case with nothing else done, so the loading dialog stays up.
                if (msg.obj != null) {
                    String jsonStr = msg.obj.toString();
                    // A parse failure is treated like a missing body: model becomes null and falls
                    // through to the returnerror dialog below.
                    try {
                        model = AppData.gson.fromJson(jsonStr, Model.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        model = null;
                    }
                    // On ret 0 (the roles reply) the roles are taken and the buttons stop
                    // refusing clicks.
                    if (model != null && model.getRet() == 0) {
                        this.fragment.ready = true;
                        this.fragment.handleRoles(model);
                        return;
                    } else if (model != null && model.getRet() == 6) {
                        this.fragment.dismissLoading();
                        DialogHelper.showLoadingDialog(model.getMsg(), this.fragment.getActivity(), this.fragment.uiHandler);
                        return;
                    } else if (model != null && model.getRet() == 11) {
                        this.fragment.dismissLoading();
                        this.fragment.ready = false;
                        return;
                    } else {
                        // ErrorHelper gets the first try at any other ret. Only when it returns
                        // false, or the model is null, is the loading dialog closed and a dialog
                        // shown with model.getMsg() or, for null, the returnerror string. When
                        // ErrorHelper handles the code, the loading dialog is left as it is.
                        if (model == null || !ErrorHelper.handleRetCode(this.fragment.getActivity(), model, this.fragment.handler)) {
                            if (model != null) {
                                this.fragment.dismissLoading();
                                msgString = model.getMsg();
                            } else {
                                this.fragment.dismissLoading();
                                msgString = this.fragment.getString(R.string.returnerror);
                            }
                            DialogHelper.showMessageDialog(msgString, 2, this.fragment.getActivity(), this.fragment.uiHandler);
                            return;
                        }
                        return;
                    }
                } else {
                    return;
                }
            // The decoded reply goes into extraData. AppInfoTabListener passes it to the
            // update-log tab when that tab is first built. This case never closes the loading
            // dialog.
            case 6188:
                this.fragment.requestType = 0;
                if (msg.obj != null) {
                    String jsonStr = msg.obj.toString();
                    try {
                        model = AppData.gson.fromJson(jsonStr, Model.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        model = null;
                    }
                    // Unlike the other JSON codes, a null model or a ret other than 0 or 6 shows
                    // no dialog here; only ErrorHelper may react, and only to a non-null model.
                    if (model == null || model.getRet() != 0) {
                        if (model == null || model.getRet() != 6) {
                            if (model != null) {
                                ErrorHelper.handleRetCode(this.fragment.getActivity(), model, this.fragment.handler);
                                return;
                            }
                            return;
                        }
                        this.fragment.dismissLoading();
                        DialogHelper.showLoadingDialog(model.getMsg(), this.fragment.getActivity(), this.fragment.uiHandler);
                        return;
                    }
                    try {
                        // An empty or null payReq leaves extraData unchanged, and an exception
                        // from buildResponse is only logged.
                        String payReq = PayUtils.buildResponse(this.fragment.getActivity(), model);
                        if (!TextUtils.isEmpty(payReq)) {
                            this.fragment.extraData = payReq;
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    return;
                }
            // Ends the request and closes the dialog without any message, like the first group.
            case 6286:
                this.fragment.requestType = 0;
                this.fragment.dismissLoading();
                return;
            case 6288:
                this.fragment.requestType = 0;
                if (msg.obj != null) {
                    String jsonStr = msg.obj.toString();
                    try {
                        model = AppData.gson.fromJson(jsonStr, Model.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        model = null;
                    }
                    // On ret 0 only resolveToken runs; the loading dialog is not closed at this
                    // point.
                    if (model != null && model.getRet() == 0) {
                        this.fragment.resolveToken(model.getData());
                        return;
                    } else if (model != null && model.getRet() == 6) {
                        this.fragment.dismissLoading();
                        DialogHelper.showLoadingDialog(model.getMsg(), this.fragment.getActivity(), this.fragment.uiHandler);
                        return;
                    } else {
                        if (model == null || !ErrorHelper.handleRetCode(this.fragment.getActivity(), model, this.fragment.handler)) {
                            if (model != null) {
                                this.fragment.dismissLoading();
                                msgString = model.getMsg();
                            } else {
                                this.fragment.dismissLoading();
                                msgString = this.fragment.getString(R.string.returnerror);
                            }
                            DialogHelper.showMessageDialog(msgString, 2, this.fragment.getActivity(), this.fragment.uiHandler);
                            return;
                        }
                        return;
                    }
                } else {
                    return;
                }
            // Same error handling as 6168 and 6288, but without a ret 11 branch.
            case 6298:
                this.fragment.requestType = 0;
                if (msg.obj != null) {
                    String jsonStr = msg.obj.toString();
                    try {
                        model = AppData.gson.fromJson(jsonStr, Model.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        model = null;
                    }
                    // On ret 0 (the entry reply) the loading dialog stays; loadAppDetail goes on
                    // to the token request.
                    if (model != null && model.getRet() == 0) {
                        this.fragment.loadAppDetail(model);
                        return;
                    } else if (model != null && model.getRet() == 6) {
                        this.fragment.dismissLoading();
                        DialogHelper.showLoadingDialog(model.getMsg(), this.fragment.getActivity(), this.fragment.uiHandler);
                        return;
                    } else {
                        if (model == null || !ErrorHelper.handleRetCode(this.fragment.getActivity(), model, this.fragment.handler)) {
                            if (model != null) {
                                this.fragment.dismissLoading();
                                msgString = model.getMsg();
                            } else {
                                this.fragment.dismissLoading();
                                msgString = this.fragment.getString(R.string.returnerror);
                            }
                            DialogHelper.showMessageDialog(msgString, 2, this.fragment.getActivity(), this.fragment.uiHandler);
                            return;
                        }
                        return;
                    }
                } else {
                    return;
                }
            // Unknown codes are ignored, and requestType keeps its value.
            default:
                return;
        }
    }
}

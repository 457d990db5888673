/*
 * Handles network result messages for the manager password check. For the three result codes, it
 * first clears the fragment's retryCount and dismisses its progressDialog. It then either shows an
 * error dialog or parses the returned body into a Model, decodes that model's content according to
 * the fragment's mode, and reads the validate_result flag from the decoded JSON map. A positive
 * result hands the fragment's password to its callback. Other outcomes show message dialogs tied
 * to the fragment's handler or timeoutHandler.
 */
package com.brilavo.smartphonepos.ui.manager;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonSyntaxException;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.Map;

class PwdResponseHandler extends Handler {
    final ManagerPwdFragment fragment;

    PwdResponseHandler(ManagerPwdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        Map<String, String> param;
        try {
            // Checking getActivity first drops results that arrive after the fragment has left its
            // activity, because getString and the dialogs below need one.
            if (this.fragment.getActivity() != null) {
                String message2;
                switch (message.what) {
                    case 1001:
                        boolean enabled = this.fragment.checkThread.running;
                        return;
                    case 4027:
                        int intValue = message.arg1;
                        return;
                    // Code 6268 only clears the retry counter and closes the progress dialog, and
                    // shows nothing else.
                    case 6268:
                        this.fragment.retryCount = 0;
                        if (this.fragment.progressDialog.isShowing()) {
                            this.fragment.progressDialog.dismiss();
                            return;
                        }
                        return;
                    case 6269:
                        this.fragment.retryCount = 0;
                        if (this.fragment.progressDialog.isShowing()) {
                            this.fragment.progressDialog.dismiss();
                        }
                        FragmentActivity activity;
                        Handler handler;
                        // The error text depends on whether NetworkUtil2 reports a network:
                        // net_err when one is available, conn_err when not. Either dialog reports
                        // to timeoutHandler rather than handler.
                        if (NetworkUtil2.isNetworkAvailable(this.fragment.getActivity(), true)) {
                            message2 = this.fragment.getString(R.string.net_err);
                            activity = this.fragment.getActivity();
                            handler = this.fragment.timeoutHandler;
                        } else {
                            message2 = this.fragment.getString(R.string.conn_err);
                            activity = this.fragment.getActivity();
                            handler = this.fragment.timeoutHandler;
                        }
                        DialogHelper.showMessageDialog(message2, 2, activity, handler);
                        return;
                    case 6270:
                        this.fragment.retryCount = 0;
                        if (this.fragment.progressDialog.isShowing()) {
                            this.fragment.progressDialog.dismiss();
                        }
                        // Code 6270 carries the response body in obj. A null obj ends handling
                        // after the progress dialog is closed, with no message shown.
                        if (message.obj != null) {
                            String json = message.obj.toString();
                            Model model = null;
                            try {
                                model = AppData.gson.fromJson(json, Model.class);
                            } catch (Exception e) {
                            }
                            // A body that Gson cannot read as a Model leaves model null and shows
                            // the returnerror dialog.
                            if (model == null) {
                                DialogHelper.showMessageDialog(this.fragment.getString(R.string.returnerror), 2, this.fragment.getActivity(), this.fragment.handler);
                                return;
                            } else if (model.getErrcode() == 0) {
                                String content;
                                try {
                                    int i = this.fragment.mode;
                                    // Pay mode 5 goes through verifyAndDecrypt with
                                    // AppData.openKey, and other modes use buildResponse. Any
                                    // exception leaves content null, which leads to the sign_err
                                    // dialog.
                                    if (i == 5) {
                                        content = PayUtils.verifyAndDecrypt(this.fragment.getActivity(), model, AppData.openKey);
                                    } else {
                                        content = PayUtils.buildResponse(this.fragment.getActivity(), model);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    content = null;
                                }

                                if (content != null) {
                                    param = null;
                                    try {
                                        // The decoded content must be a flat JSON object of string
                                        // values. StringMapTypeToken supplies the Map<String,
                                        // String> type that Gson needs, because generic types are
                                        // erased at runtime.
                                        param = AppData.gson.fromJson(content, new StringMapTypeToken(this).getType());
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                    }

                                    // A null map here means the content was not valid JSON, so the
                                    // same returnerror dialog as for an unreadable body is shown.
                                    if (param == null) {
                                        DialogHelper.showMessageDialog(this.fragment.getString(R.string.returnerror), 2, this.fragment.getActivity(), this.fragment.handler);
                                        return;
                                    } else if ("true".equals(param.get("validate_result"))) {
                                        // The callback receives the password the fragment holds.
                                        // With no callback registered, a successful check has no
                                        // visible effect.
                                        if (this.fragment.callback != null) {
                                            this.fragment.callback.onPasswordResult(this.fragment.password);
                                            return;
                                        }
                                        return;
                                    } else {
                                        DialogHelper.showMessageDialog(model.getMsg(), 1, this.fragment.getActivity(), this.fragment.handler);
                                        return;
                                    }
                                } else {
                                    // content is null when verifyAndDecrypt or buildResponse threw
                                    // or returned null, so this dialog covers every decoding
                                    // failure.
                                    DialogHelper.showMessageDialog(this.fragment.getString(R.string.sign_err), 2, this.fragment.getActivity(), this.fragment.handler);
                                    return;
                                }
                            } else if (ErrorHelper.handleRetCode(this.fragment.getActivity(), model, this.fragment.timeoutHandler)) {
                                return;
                            } else if (model != null && 1016 == model.getRet()) {
                                DialogHelper.showLoadingDialog(model.getMsg() + "", this.fragment.getActivity(), this.fragment.handler);
                                return;
                            } else {
                                DialogHelper.showMessageDialog(model.getMsg() + "", 2, this.fragment.getActivity(), this.fragment.handler);
                                return;
                            }
                        } else {
                            return;
                        }
                    default:
                        return;
                }
            }
        } catch (Exception e2) {
        }
    }
}

/*
 * Handles the network-result messages for a PaymentFragment, with the message codes handled in
 * groups of three that share one handling. Each branch that has a body parses it into a Model with
 * AppData.gson and checks ret == 0. On a non-zero ret or an unparsable body it shows a message
 * dialog that calls back into the fragment's paymentHandler. It shares requestType and servicesTel
 * with the fragment: code 6112 stores servicesTel from the platform info, and code 6198 later
 * reads it to word its confirmation. On success, code 6188 leaves the progress indicator up and
 * chains into submitCheck, and codes 4024 to 4026 close the screen.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.PayTypeData;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.MainGroupActivity;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class PaymentHandler extends Handler {
    final PaymentFragment fragment;

    PaymentHandler(PaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        String content;
        Model model;
        // Codes 6166/6186/6196, 6167/6187/6197 and 6168/6188/6198 are the same three outcomes for
        // three requests; only the third group is handled separately per request, and 6112 and
        // 4024-4026 stand apart.
        switch (msg.what) {
            case 6166:
            case 6186:
            case 6196:
                // These branches only clear requestType and the progress indicator, with nothing
                // shown to the user; 6112 and 4024-4026 never touch requestType.
                this.fragment.requestType = 0;
                this.fragment.dismissProgress();
                break;
            case 6167:
            case 6187:
            case 6197:
                this.fragment.requestType = 0;
                this.fragment.dismissProgress();
                content = (String) msg.obj;
                // getString and getActivity need the fragment attached, so a failure that arrives
                // after it was removed is dropped silently.
                if (this.fragment.isAdded()) {
                    int msgStr;
                    // The error text depends on the device's connectivity: if the network is
                    // reported available the fault is shown as conn_err, otherwise as net_err.
                    if (NetworkUtil2.isNetworkAvailable(this.fragment.getActivity(), true)) {
                        msgStr = R.string.conn_err;
                    } else {
                        msgStr = R.string.net_err;
                    }

                    DialogHelper.showMessageDialog(this.fragment.getString(msgStr), 2, this.fragment.getActivity(),
                            this.fragment.paymentHandler);
                }
                break;
            case 6168:
                this.fragment.requestType = 0;
                this.fragment.dismissProgress();
                // An empty result only ends the progress, with no dialog.
                if (msg.obj == null) {
                    break;
                }

                content = msg.obj.toString();
                model = null;

                try {
                    // A parse exception is only logged and leaves model null, which falls through
                    // to the generic returnerror dialog below.
                    model = AppData.gson.fromJson(content, Model.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (model != null) {
                    if (model.getRet() == 0) {
                        try {
                            // buildResponse turns the Model into a JSON string; a null result
                            // skips parsing, and any exception from decoding or list parsing is
                            // only logged.
                            String data = PayUtils.buildResponse(this.fragment.getActivity(), model);
                            if (data != null) {
                                // The TypeToken's getType supplies List<PayTypeData> with its
                                // element type, which Gson needs to build typed elements instead
                                // of maps.
                                Type type = (new PayTypeListToken(this)).getType();
                                List<PayTypeData> types = (List<PayTypeData>) AppData.gson.fromJson(data, type);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        DialogHelper.showMessageDialog(model.getMsg(), 2, this.fragment.getActivity(),
                                this.fragment.paymentHandler);
                    }
                } else {
                    DialogHelper.showMessageDialog(this.fragment.getString(R.string.returnerror), 2,
                            this.fragment.getActivity(), this.fragment.paymentHandler);
                }
                break;
            case 6112:
                // This branch neither dismisses progress nor resets requestType, and a body that
                // fails to parse is dropped without any message.
                if (msg.obj != null) {
                    content = msg.obj.toString();
                    model = null;

                    try {
                        ScreenUtil.logDebug("result", content);
                        model = AppData.gson.fromJson(content, Model.class);
                    } catch (Exception e) {
                    }

                    if (model == null) {
                        return;
                    }

                    if (model.getRet() == 0) {
                        String json = null;
                        try {
                            json = PayUtils.buildResponse(this.fragment.getActivity(), model);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (json != null) {
                            // The decoded platform info is saved under curr_platform_info before
                            // services_tel is read, so it is kept even if that key is missing; a
                            // missing key throws JSONException, which is logged and leaves
                            // servicesTel unchanged.
                            PrefsStore.putString(this.fragment.getActivity(), "curr_platform_info", json);
                            try {
                                JSONObject jsonObj = new JSONObject(json);
                                this.fragment.servicesTel = jsonObj.getString("services_tel");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Non-zero ret codes go through ErrorHelper with the fragment's own
                        // handler instead of paymentHandler.
                        ErrorHelper.handleRetCode(this.fragment.getActivity(),
                                model, this.fragment.handler);
                    }
                }
                break;
            case 6188:
                this.fragment.requestType = 0;
                if (msg.obj == null) {
                    break;
                }

                content = msg.obj.toString();
                model = null;

                try {
                    model = AppData.gson.fromJson(content, Model.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On success the progress indicator is kept open because submitCheck starts the
                // next step; only the failure paths dismiss it here.
                if (model != null && model.getRet() == 0) {
                    this.fragment.submitCheck();
                } else if (model != null) {
                    this.fragment.dismissProgress();
                    DialogHelper.showMessageDialog(model.getMsg(), 2, this.fragment.getActivity(),
                            this.fragment.paymentHandler);
                } else {
                    this.fragment.dismissProgress();
                    DialogHelper.showMessageDialog(this.fragment.getString(R.string.returnerror), 2,
                            this.fragment.getActivity(), this.fragment.paymentHandler);
                }
                break;
            case 6198:
                this.fragment.requestType = 0;
                this.fragment.dismissProgress();
                if (msg.obj == null) {
                    break;
                }

                content = msg.obj.toString();
                model = null;

                try {
                    model = AppData.gson.fromJson(content, Model.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (model != null && model.getRet() == 0) {
                    // The custom edition always shows a fixed notice; other editions include the
                    // service phone number when one was loaded by 6112.
                    if (AppData.isCustomEdition) {
                        DialogHelper.showConfirmDialog(false, this.fragment.getString(R.string.sure), this.fragment
                                .getString(R.string.check_notice_cdcmb), this.fragment.getActivity(),
                                this.fragment.paymentHandler);
                    } else {
                        String ok;
                        String msgStr = null;
                        // For example, with servicesTel empty the dialog shows check_notice; with
                        // a number, check_notice_ is formatted with it as its argument.
                        if (TextUtils.isEmpty(this.fragment.servicesTel)) {
                            ok = this.fragment.getString(R.string.sure);
                            msgStr = this.fragment.getString(R.string.check_notice);
                        } else {
                            ok = this.fragment.getString(R.string.sure);
                            msgStr = this.fragment.getString(R.string.check_notice_, this.fragment.servicesTel);
                        }

                        DialogHelper.showConfirmDialog(false, ok, msgStr, this.fragment.getActivity(),
                                this.fragment.paymentHandler);
                    }
                } else if (model != null) {
                    this.fragment.dismissProgress();
                    DialogHelper.showMessageDialog(model.getMsg(), 2, this.fragment.getActivity(),
                            this.fragment.paymentHandler);
                } else {
                    this.fragment.dismissProgress();
                    DialogHelper.showMessageDialog(this.fragment.getString(R.string.returnerror), 2,
                            this.fragment.getActivity(), this.fragment.paymentHandler);
                }
                break;
            case 4024:
            case 4025:
            case 4026:
                this.fragment.dismissProgress();
                DialogHelper.dismissAll();
                // The register argument decides whether MainGroupActivity is opened before the
                // current activity finishes; without it the activity only finishes, returning to
                // whatever is beneath it.
                if (this.fragment.getArguments().getBoolean("register")) {
                    this.fragment.getActivity().startActivity(new Intent(this.fragment.getActivity(),
                            MainGroupActivity.class));
                }

                this.fragment.getActivity().finish();
        }

    }
}

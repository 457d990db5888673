/*
 * Handler that drives the pay-type fetch for ConsumeFragment. Code 1 submits an amount and shows
 * payDialog. Codes 6157, 6156 and 6155 each reset requestCount and dismiss payDialog if it is
 * showing. Then 6157 parses the reply, stores the PayTypeData list in AppData and calls startPay,
 * while 6156 reports a connection or network error. Any exception during handling is caught and
 * printed.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.os.Handler;
import android.os.Message;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.PayTypeData;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.lang.reflect.Type;
import java.util.List;

class ConsumeHandler extends Handler {
    final ConsumeFragment fragment;

    ConsumeHandler(ConsumeFragment f) {
        fragment = f;
    }


    public void handleMessage(Message message) {
        try {
            // With no activity there is nothing to show dialogs on, so the message is dropped.
            if (fragment.getActivity() == null) {
                return;
            }

            switch (message.what) {
                case 1:
                    // obj carries the total amount as text; submitAmount gets null for its other
                    // two arguments.
                    String totalAmount = message.obj.toString();
                    fragment.submitAmount(totalAmount, null, null);
                    if (fragment.payDialog != null) {
                        fragment.payDialog.show();
                    }
                    break;
                case 6157:
                    fragment.requestCount = 0;
                    if (fragment.payDialog.isShowing()) {
                        fragment.payDialog.dismiss();
                    }
                    // A null reply ends handling after the dialog is closed, with nothing shown to
                    // the user.
                    if (message.obj == null) {
                        return;
                    }
                    Model model = null;
                    String response = message.obj.toString();
                    try {
                        ScreenUtil.logDebug("result", response);
                        // A parse failure is swallowed and leaves model null, which the next check
                        // reports as a return error.
                        model = AppData.gson.fromJson(response, Model.class);
                    } catch (Exception e) {}

                    if (model == null) {
                        DialogHelper.showMessageDialog(fragment.getString(R.string.returnerror), 2, fragment.getActivity(), fragment.handler);
                        return;
                    }

                    // ret 0 is the success case. PayUtils.buildResponse then yields the pay-type
                    // JSON, or null, which shows the sign_err message instead.
                    if (model.getRet() == 0) {
                        String value = PayUtils.buildResponse(fragment.getActivity(), model);
                        if (value != null) {
                            // PayTypeListToken keeps the generic List<PayTypeData> type so Gson
                            // can rebuild the list. The list replaces AppData's cached payTypes
                            // before startPay runs, and ConsumeKeyListener checks that cache to
                            // skip another fetch.
                            Type type = new PayTypeListToken(this).getType();
                            List<PayTypeData> list = AppData.gson.fromJson(value, type);
                            AppData.getInstance().payTypes = list;
                            ScreenUtil.logDebug("jsonParse:", AppData.gson.toJson(list));
                            fragment.startPay();
                        } else {
                            DialogHelper.showMessageDialog(fragment.getString(R.string.sign_err), 2, fragment.getActivity(), fragment.handler);
                        }
                    } else {
                        // ErrorHelper gets the first chance at a non-zero ret. When it returns
                        // true it has dealt with the code and no dialog follows; otherwise the
                        // server's msg is shown.
                        if (ErrorHelper.handleRetCode(fragment.getActivity(), model, fragment.retHandler)) {
                            return;
                        }

                        DialogHelper.showMessageDialog(model.getMsg(), 2, fragment.getActivity(), fragment.handler);
                    }
                    break;
                case 6156:
                    fragment.requestCount = 0;
                    if (fragment.payDialog.isShowing()) {
                        fragment.payDialog.dismiss();
                    }
                    if (message.obj == null) {
                        return;
                    }
                    String msg = (String) message.obj;
                    // The wording depends only on connectivity: conn_err when a network is
                    // available, net_err when not. The error string in obj is read but not shown.
                    String errorMsg = NetworkUtil2.isNetworkAvailable(
                            fragment.getActivity(), true) ? fragment
                            .getString(R.string.conn_err) : fragment
                            .getString(R.string.net_err);
                    DialogHelper.showMessageDialog(errorMsg, 2, fragment.getActivity(), fragment.handler);
                    break;
                case 6155:
                    // 6155 only resets the counter and closes the progress dialog.
                    fragment.requestCount = 0;
                    if (fragment.payDialog.isShowing()) {
                        fragment.payDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

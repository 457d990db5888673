/*
 * Handles the server's reply to the pre-auth check sent from PreAuthFragment, on the thread whose
 * looper owns this handler. Codes 6166, 6167 and 6168 each reset fragment.state to 0 and dismiss
 * progress first. A 6168 reply is parsed into a Model. When errcode is 0, the codeBin field is
 * pulled from the built response, and PreAuthConfirmActivity is opened with the fragment's order
 * fields. Every failure stops with a dialog tied to fragment.uiHandler and leaves the user on the
 * current screen.
 */
package com.brilavo.smartphonepos.ui.consume.preauth;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.sxnx.R;

import org.json.JSONObject;

class PreAuthResultHandler extends Handler {

    final PreAuthFragment fragment;

    PreAuthResultHandler(PreAuthFragment f) {
        fragment = f;
    }

    @Override
    public void handleMessage(Message msg) {

        // Returns when the fragment has no activity, because every branch needs one for strings
        // and dialogs; an exception from the check is swallowed.
        try {
            if (fragment.getActivity() == null) {
                return;
            }
        } catch (Exception eee) {
        }

        String dialogText = "";
        switch (msg.what) {

            // Only the shared reset runs; this code carries no payload.
            case 6166:
                fragment.state = 0;
                fragment.dismissProgress();
                break;

            case 6168:

                fragment.state = 0;
                fragment.dismissProgress();
                if (msg.obj != null) {
                    String response = msg.obj.toString();
                    Model model = null;
                    try {
                        ScreenUtil.logDebug("cancelResult", response);
                        // Invalid JSON is swallowed and leaves model null, which is reported below
                        // as a return error.
                        model = AppData.gson.fromJson(response, Model.class);
                    } catch (Exception e) {
                    }
                    if (model == null) {
                        dialogText = fragment.getString(R.string.returnerror);
                        DialogHelper.showMessageDialog(dialogText, 2, fragment.getActivity(), fragment.uiHandler);
                        return;
                    }

                    if (model.getErrcode() == 0) {
                        // ordNo holds the whole JSON text from buildResponse, not an order number;
                        // it stays null if buildResponse throws.
                        String ordNo = null;
                        try {
                            ordNo = PayUtils.buildResponse(fragment.getActivity(), model);
                        } catch (Exception eeee) {
                            eeee.printStackTrace();
                        }
                        // A null or empty built response stops the flow with a fixed message
                        // before any JSON parsing.
                        if (TextUtils.isEmpty(ordNo)) {
                            dialogText = "授权码与订单号不匹配，请检查授权码";
                            DialogHelper.showMessageDialog(dialogText, 2, fragment.getActivity(), fragment.uiHandler);
                            return;
                        }
                        String codeBin = "";
                        try {
                            // Text that is not a JSON object throws here and shows a fixed
                            // data-error message.
                            JSONObject jobj = new JSONObject(ordNo);
                            codeBin = jobj.optString("codeBin");
                        } catch (Exception eeee) {
                            eeee.printStackTrace();
                            dialogText = "服务器数据异常";
                            DialogHelper.showMessageDialog(dialogText, 2, fragment.getActivity(), fragment.uiHandler);
                            return;
                        }
                        // optString returns "" for a missing key, so an absent and an empty
                        // codeBin are both rejected.
                        if(TextUtils.isEmpty(codeBin)){
                            dialogText = "codeBin为空";
                            DialogHelper.showMessageDialog(dialogText, 2, fragment.getActivity(), fragment.uiHandler);
                            return;
                        }
                        // The order fields come from the fragment, not from the response. Only
                        // codeBin is taken from the server, and payListModel is passed through
                        // unchanged. The current activity is not finished, so it remains beneath
                        // the confirm screen.
                        Intent intent = new Intent(fragment.getActivity(), PreAuthConfirmActivity.class);
                        intent.putExtra("original_ord_no", fragment.originalOrdNo);
                        intent.putExtra("original_ord_amount", fragment.originalOrdAmount);
                        intent.putExtra("trade_amount", fragment.tradeAmount);
                        intent.putExtra("ord_no", fragment.ordNo);
                        intent.putExtra("trade_time", fragment.tradeTime);
                        intent.putExtra("code_bin", codeBin);
                        intent.putExtra("payListModel", fragment.getArguments().getString("payListModel"));
                        fragment.getActivity().startActivity(intent);
                    } else {
                        // When ErrorHelper reports that it handled the return code, the server
                        // message is not shown a second time.
                        if (ErrorHelper.handleRetCode(fragment.getActivity(), model, fragment.handler)) {
                            return;
                        }
                        dialogText = model.getMsg();

                        DialogHelper.showMessageDialog(dialogText, 2, fragment.getActivity(), fragment.uiHandler);
                    }

                } else {
                    dialogText = fragment.getString(R.string.returnerror);
                    DialogHelper.showMessageDialog(dialogText, 2, fragment.getActivity(), fragment.uiHandler);
                }


                break;
            case 6167:

                fragment.state = 0;
                fragment.dismissProgress();
                if (msg.obj != null) {
                    // Assumes a String payload; a null payload skips the dialog entirely.
                    String errorString = (String) msg.obj;
                    if (!NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)) {
                        dialogText = fragment.getString(R.string.conn_err);
                    } else {
                        dialogText = fragment.getString(R.string.net_err);
                    }
                    DialogHelper.showMessageDialog(dialogText, 2, fragment.getActivity(), fragment.uiHandler);
                }
                return;

            default:
                break;

        }

    }
}

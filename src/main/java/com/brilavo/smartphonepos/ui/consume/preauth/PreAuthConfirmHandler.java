/*
 * Turns the server's reply to a pre-auth completion request into UI for PreAuthConfirmFragment, on
 * the thread whose looper owns this handler. Codes 6166, 6167 and 6168 each first clear the
 * fragment's submitting flag and submitState and dismiss its progress dialog, which lets the user
 * submit again. Code 6168 carries the response text: it is parsed into a Model. An errcode of 0
 * opens PaySuccessActivity with a summary and finishes the current activity. Other outcomes show a
 * message dialog tied to fragment.uiHandler, and 6167 shows a network message.
 */
package com.brilavo.smartphonepos.ui.consume.preauth;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.consume.result.PaySuccessActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class PreAuthConfirmHandler extends Handler {

    final PreAuthConfirmFragment fragment;

    PreAuthConfirmHandler(PreAuthConfirmFragment f) {
        fragment = f;
    }

    @Override
    public void handleMessage(Message msg) {


        // Returns early when the fragment has no activity, since getString and dialogs need one;
        // if the check itself throws, the exception is swallowed and handling goes on.
        try {
            if (fragment.getActivity() == null) {
                return;
            }
        } catch (Exception eee) {
        }

        String dialogText = "";
        switch (msg.what) {

            // Carries no payload; only the shared reset runs.
            case 6166:
                fragment.submitting = false;
                fragment.submitState = 0;
                fragment.dismissProgress();
                break;

            case 6168:
                fragment.submitting = false;
                fragment.submitState = 0;
                fragment.dismissProgress();
                if (msg.obj != null) {
                    String response = msg.obj.toString();
                    Model model = null;
                    try {
                        ScreenUtil.logDebug("cancelResult", response);
                        // A parse failure is swallowed and leaves model null, which the next check
                        // turns into the generic return-error dialog.
                        model = AppData.gson.fromJson(response, Model.class);
                    } catch (Exception e) {
                    }
                    if (model == null) {
                        dialogText = fragment.getString(R.string.returnerror);
                        DialogHelper.showMessageDialog(dialogText, 2, fragment.getActivity(), fragment.uiHandler);
                        return;
                    }

                    if (model.getErrcode() == 0) {
                        String ordNo = "";
                        String original_ord_no = "";
                        String trade_amount = "";
                        try {
                            // optString yields "" for absent keys; if buildResponse or the JSON
                            // parse throws, all three fields stay "" and the success screen still
                            // opens with blank values.
                            JSONObject jobj = new JSONObject(PayUtils.buildResponse(fragment.getActivity(), model));
                            ordNo = jobj.optString("ord_no");
                            original_ord_no = jobj.optString("original_ord_no");
                            trade_amount = jobj.optString("trade_amount");
                        } catch (Exception eeee) {
                            eeee.printStackTrace();
                        }
                        Intent intent = new Intent(fragment.getActivity(), PaySuccessActivity.class);
                        // Passes the payListModel argument on unchanged, so the fragment must have
                        // been created with that argument.
                        intent.putExtra("model", fragment.getArguments().getString("payListModel"));
                        List<Object> list = new ArrayList<Object>();
                        // Builds three display rows, in order: order number, completed amount and
                        // original authorization order number.
                        list.add(fragment.createPayListModel(fragment.getString(R.string.ddbh),ordNo,"0"));
                        list.add(fragment.createPayListModel(fragment.getString(R.string.to_complete_the_amount),trade_amount,"0"));
                        list.add(fragment.createPayListModel(fragment.getString(R.string.org_auth_order_no),original_ord_no,"0"));
                        intent.putExtra("showInfo", AppData.gson.toJson(list));
                        fragment.startActivity(intent);
                        // Finishing removes the confirm screen so it no longer sits under the
                        // success screen.
                        fragment.getActivity().finish();
                    } else {
                        // A true result means ErrorHelper has dealt with this return code itself,
                        // so no second dialog is shown.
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
                fragment.submitting = false;
                fragment.submitState = 0;
                fragment.dismissProgress();
                if (msg.obj != null) {
                    // The cast assumes the sender always posts a String; any other non-null object
                    // would throw here.
                    String errorString = (String) msg.obj;
                    // The dialog text tells the user whether no network is available at all or the
                    // request failed while connected; a null payload shows nothing.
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

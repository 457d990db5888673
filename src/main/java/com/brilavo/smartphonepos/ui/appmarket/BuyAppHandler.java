/*
 * Handles messages for BuyAppFragment's purchase screen, chiefly the JSON reply to a purchase
 * request. A ret of 0 goes to handlePayResult. A ret of 4007 stores act_balance from the decoded
 * reply in zeroValue and shows a confirm dialog with the lack_of_balance text. Code 4024 opens
 * TMoreActivity with an amount computed from the total and zeroValue. Cases 6167 and 6168 end at
 * the hideLoading after the switch; 6166 hides the dialog itself, and 4024 dismisses all dialogs
 * instead.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.taccount.TMoreActivity;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.PriceCalculator;

import org.json.JSONObject;

class BuyAppHandler extends Handler {
    final BuyAppFragment fragment;

    BuyAppHandler(BuyAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        Model model;
        switch (msg.what) {
            case 4024:
                Intent intent = new Intent(this.fragment.getActivity(), TMoreActivity.class);
                intent.putExtra("mode", 1);
                // The arguments are the displayed total and zeroValue divided by 100; for example,
                // total "12.50" and zeroValue "300" pass 12.5 and 3.0. Both strings must parse as
                // doubles, so zeroValue must already have been set by a 4007 reply, or parseDouble
                // throws.
                intent.putExtra("money", PriceCalculator.calculate(Double.parseDouble(this.fragment.totalView.getText().toString()), Double.parseDouble(this.fragment.zeroValue) / 100.0d));
                this.fragment.startActivityForResult(intent, 1);
                DialogHelper.dismissAll();
                return;
            case 6166:
                this.fragment.hideLoading();
                DialogHelper.showMessageDialog(NetworkUtil2.isNetworkAvailable(this.fragment.getActivity(), true) ? this.fragment.getString(R.string.conn_err) : this.fragment.getString(R.string.net_err), 2, this.fragment.getActivity(), this.fragment.buyAppHandler);
                return;
            case 6167:
                // 6167 does nothing but fall through to the hideLoading call below.
                break;
            case 6168:
                if (msg.obj != null) {
                    String jsonStr = msg.obj.toString();
                    try {
                        model = AppData.gson.fromJson(jsonStr, Model.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        model = null;
                    }
                    if (model == null || model.getRet() != 0) {
                        // Checks run in order: ret 0, then 4007, then 6, then ErrorHelper. A null
                        // model skips straight to ErrorHelper, which receives null.
                        if (model == null || model.getRet() != 4007) {
                            if (model != null && model.getRet() == 6) {
                                DialogHelper.showLoadingDialog(model.getMsg(), this.fragment.getActivity(), this.fragment.buyAppHandler);
                            } else if (!ErrorHelper.handleRetCode(this.fragment.getActivity(), model, this.fragment.handler)) {
                                String msgStr = model != null ? model.getMsg() : this.fragment.getString(R.string.returnerror);
                                DialogHelper.showMessageDialog(msgStr, 2, this.fragment.getActivity(), this.fragment.buyAppHandler);
                            }
                        } else {
                            // Any failure decoding the 4007 payload or reading act_balance shows
                            // returnerror instead of the confirm dialog. An empty payReq shows
                            // nothing.
                            try {
                                String payReq = PayUtils.buildResponse(this.fragment.getActivity(), model);
                                if (!TextUtils.isEmpty(payReq)) {
                                    JSONObject json = new JSONObject(payReq);
                                    this.fragment.zeroValue = json.getString("act_balance");
                                    DialogHelper.showConfirmDialog(this.fragment.getString(R.string.button_cancle), this.fragment.getString(R.string.cz), this.fragment.getString(R.string.lack_of_balance), this.fragment.getActivity(), this.fragment.buyAppHandler);
                                }
                            } catch (Exception e2) {
                                DialogHelper.showMessageDialog(this.fragment.getString(R.string.returnerror), 2, this.fragment.getActivity(), this.fragment.buyAppHandler);
                                e2.printStackTrace();
                            }
                        }
                    } else {
                        this.fragment.handlePayResult(model);
                    }
                }
                break;
            default:
                return;
        }
        // Reached only by the breaks from 6167 and 6168.
        this.fragment.hideLoading();
    }
}

/*
 * Handles the results of the settlement submission. Each handled code first resets
 * fragment.settlementType to 0 and hides the loading indicator. Failure codes show a connection or
 * network error. A reply is parsed into a Model: ret 0 shows a success toast and pops back to the
 * previous fragment, and other outcomes show an error dialog. Unknown codes are ignored.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.os.Handler;
import android.os.Message;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.ToastUtil;

class CheckSettlementHandler extends Handler {

    private final CheckSettlementFragment fragment;

    CheckSettlementHandler(final CheckSettlementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        String str;
        switch (msg.what) {
            default:
                return;
            // There is no break here, so 6166 continues into the 6167 steps and both codes end
            // with the same error dialog.
            case 6166:
                this.fragment.settlementType = 0;
                this.fragment.hideLoading();
            case 6167:
                this.fragment.settlementType = 0;
                this.fragment.hideLoading();
                String jsonText = (String) msg.obj;
                // Stops if the fragment is detached, since getString needs an attached fragment.
                if (!this.fragment.isAdded()) {
                    return;
                }
                if (NetworkUtil2.isNetworkAvailable(this.fragment.getActivity(), true)) {
                    str = this.fragment.getString(R.string.conn_err);
                    DialogHelper.showMessageDialog(str, 2, fragment.getActivity(), fragment.handler);
                    return;
                }
                str = this.fragment.getString(R.string.net_err);
                DialogHelper.showMessageDialog(str, 2, fragment.getActivity(), fragment.handler);
                return;

            case 6168:
                this.fragment.settlementType = 0;
                this.fragment.hideLoading();
                Model model = null;
                Object obj = msg.obj;
                if (obj == null) {
                    return;

                }
                String json = obj.toString();


                try {
                    model = AppData.gson.fromJson(json, Model.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (model != null){
                    if (model.getRet() == 0) {
                        // Any exception from the toast or the back-stack pop is logged, and the
                        // handler returns either way.
                        try {
                            ToastUtil.show(this.fragment.getActivity(), this.fragment.getString(R.string.submit_success));
                            this.fragment.getFragmentManager().popBackStack();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    } else {
                        str = model.getMsg();
                    }
                } else {
                    // Only the parse-failure path checks isAdded before getString; a server msg
                    // goes straight to the dialog.
                    if (!this.fragment.isAdded()) {
                        return;
                    }
                    str = this.fragment.getString(R.string.returnerror);
                }

                DialogHelper.showMessageDialog(str, 2, fragment.getActivity(), fragment.handler);
                break;
        }
    }
}

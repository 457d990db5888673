/*
 * When the dialog this listener is attached to is cancelled, it serializes the fragment's pay
 * order to JSON with the shared Gson, writes it to the log, and passes the same JSON to the
 * fragment's force-submit method.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.content.DialogInterface;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.util.LogUtil2;

class ForceSubmitCancelListener implements DialogInterface.OnCancelListener {
    final PayConsumeFragment fragment;

    ForceSubmitCancelListener(PayConsumeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface diaInterface) {
        LogUtil2.log(fragment.getActivity(), "强制提交订单：" + AppData.gson.toJson(fragment.payOrder));
        fragment.submitForceOrder(AppData.gson.toJson(fragment.payOrder));
    }
}

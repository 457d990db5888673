/*
 * Cancelling the dialog opens PaySuccessActivity with the fragment's payModel as JSON under the
 * "model" extra, then finishes the fragment's activity. A serialization error is only printed, so
 * the activity still opens, without the extra.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.content.DialogInterface;
import android.content.Intent;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.ui.consume.result.PaySuccessActivity;

import java.lang.reflect.Type;

class PaySuccessCancelListener implements DialogInterface.OnCancelListener {
    final PayCardFragment fragment;

    PaySuccessCancelListener(PayCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Intent intent = new Intent(fragment.getActivity(), PaySuccessActivity.class);
        Type type = new PaySuccessTypeToken(this).getType();
        try {
            intent.putExtra("model", AppData.gson.toJson(fragment.payModel, type));
        } catch (Exception e) {
            e.printStackTrace();
        }

        fragment.getActivity().startActivity(intent);
        fragment.getActivity().finish();
    }
}

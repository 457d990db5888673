/*
 * Confirm handler for InputDialog: an empty field shows the input_remark toast and keeps the
 * dialog open; otherwise it posts 4364 with requestId in arg1 and arg2 and the text as obj, then
 * dismisses.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ToastUtil;

class RemarkConfirmListener implements View.OnClickListener {
    final InputDialog dialog;

    RemarkConfirmListener(InputDialog inputDialog) {
        this.dialog = inputDialog;
    }

    @Override
    public void onClick(View v) {
        // TextUtils.isEmpty only tests for null or zero length, so a remark of only spaces passes
        // and is sent untrimmed.
        if (TextUtils.isEmpty(this.dialog.contentInput.getText().toString())) {
            ToastUtil.show(this.dialog.context, this.dialog.context.getResources().getString(R.string.input_remark));
            return;
        }
        this.dialog.handler.sendMessage(Message.obtain(this.dialog.handler, 4364, this.dialog.requestId, this.dialog.requestId, this.dialog.contentInput.getText().toString()));
        this.dialog.dismiss();
    }
}

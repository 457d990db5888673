/*
 * Confirm handler for InputCodeDialog that accepts the trimmed code only when it has at least 18
 * characters; otherwise it shows a long toast and leaves the dialog open.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;
import android.widget.Toast;

class PayCodeConfirmListener implements View.OnClickListener {
    final InputCodeDialog dialog;

    PayCodeConfirmListener(InputCodeDialog inputCodeDialog) {
        this.dialog = inputCodeDialog;
    }

    @Override
    public void onClick(View v) {
        String code = this.dialog.editView.getText().toString().trim();
        // With the field capped at 18 by InputCodeDialog's filter, 17 digits are rejected and 18
        // pass; surrounding spaces are trimmed before counting.
        if (code.length() < 18) {
            Toast.makeText(this.dialog.getContext(), "付款码格式不正确", Toast.LENGTH_LONG).show();
            return;
        }
        // Unlike the shouqian key path, this message carries no requestCode: arg1 and arg2 stay 0
        // and obj is the code.
        this.dialog.handler.sendMessage(Message.obtain(this.dialog.handler, 4067, code));
        this.dialog.dismiss();
    }
}

/*
 * Handles the cancel button of InputCodeDialog: posts message 4068, with no arguments or payload,
 * to the dialog's handler and then dismisses the dialog.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class InputCodeCancelListener implements View.OnClickListener {
    final InputCodeDialog dialog;

    InputCodeCancelListener(InputCodeDialog inputCodeDialog) {
        this.dialog = inputCodeDialog;
    }

    @Override
    public void onClick(View v) {
        Handler handler = this.dialog.handler;
        handler.sendMessage(Message.obtain(handler, 4068));
        this.dialog.dismiss();
    }
}

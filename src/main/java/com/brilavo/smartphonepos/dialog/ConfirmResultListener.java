/*
 * Handles the tap-to-close area of ResultDialog: while enabled, posts message 4025 with requestId
 * in arg1 and arg2 and the dialog's message as obj, then dismisses.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;

class ConfirmResultListener implements View.OnClickListener {
    final ResultDialog dialog;

    ConfirmResultListener(ResultDialog resultDialog) {
        this.dialog = resultDialog;
    }

    @Override
    public void onClick(View v) {
        if (this.dialog.enabled) {
            this.dialog.handler.sendMessage(Message.obtain(this.dialog.handler, 4025, this.dialog.requestId, this.dialog.requestId, this.dialog.message));
            this.dialog.dismiss();
        }
    }
}

/*
 * Handles the cancel button of InputDialog by posting an empty message with code 4365 to the
 * dialog's handler and then dismissing the dialog.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Handler;
import android.view.View;

class CancelInputListener implements View.OnClickListener {
    final InputDialog dialog;

    CancelInputListener(InputDialog inputDialog) {
        this.dialog = inputDialog;
    }

    @Override
    public void onClick(View v) {
        Handler handler = this.dialog.handler;
        handler.sendEmptyMessage(4365);
        this.dialog.dismiss();
    }
}

/*
 * Handles the close icon of InputDialog exactly as the cancel button does: posts empty message
 * 4365 to the dialog's handler, then dismisses it.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Handler;
import android.view.View;

class CloseInputListener implements View.OnClickListener {
    final InputDialog dialog;

    CloseInputListener(InputDialog inputDialog) {
        this.dialog = inputDialog;
    }

    @Override
    public void onClick(View v) {
        Handler handler = this.dialog.handler;
        handler.sendEmptyMessage(4365);
        this.dialog.dismiss();
    }
}

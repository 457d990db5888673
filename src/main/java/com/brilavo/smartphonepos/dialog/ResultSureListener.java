/*
 * Confirm handler for PasswordInputDialog that, while ready, posts 4028 with requestId in arg1 and
 * arg2 and extraData as obj, then dismisses whatever the requestId.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;

class ResultSureListener implements View.OnClickListener {
    final PasswordInputDialog dialog;

    ResultSureListener(PasswordInputDialog passwordInputDialog) {
        this.dialog = passwordInputDialog;
    }

    @Override
    public void onClick(View v) {
        if (this.dialog.ready) {
            this.dialog.callback.sendMessage(Message.obtain(this.dialog.callback, 4028, this.dialog.requestId, this.dialog.requestId, this.dialog.extraData));
            this.dialog.dismiss();
        }
    }
}

/*
 * Confirm handler for PasswordInputDialog that does nothing unless the dialog's ready flag is set;
 * then it posts message 4028 to the callback with requestId in arg1 and arg2 and extraData as obj.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;

class ChoiceSureListener implements View.OnClickListener {
    final PasswordInputDialog dialog;

    ChoiceSureListener(PasswordInputDialog passwordInputDialog) {
        this.dialog = passwordInputDialog;
    }

    @Override
    public void onClick(View v) {
        if (this.dialog.ready) {
            // Both branches post the same message; only a real request id also dismisses, so with
            // -1 the dialog stays open after confirming.
            if (this.dialog.requestId != -1) {
                this.dialog.callback.sendMessage(Message.obtain(this.dialog.callback, 4028, this.dialog.requestId, this.dialog.requestId, this.dialog.extraData));
                this.dialog.dismiss();
            } else {
                this.dialog.callback.sendMessage(Message.obtain(this.dialog.callback, 4028, this.dialog.requestId, this.dialog.requestId, this.dialog.extraData));
            }
        }
    }
}

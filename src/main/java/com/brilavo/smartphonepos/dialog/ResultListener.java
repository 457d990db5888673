/*
 * Handler for PasswordInputDialog that posts 4027 with requestId in arg1 and arg2 on every click,
 * whatever the ready flag. With a real requestId the obj is extraData when counter is 0, otherwise
 * the counter as an Integer, and the dialog closes; with -1 it sends extraData and stays open.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;

class ResultListener implements View.OnClickListener {
    final PasswordInputDialog dialog;

    ResultListener(PasswordInputDialog passwordInputDialog) {
        this.dialog = passwordInputDialog;
    }

    @Override
    public void onClick(View v) {
        if (this.dialog.requestId != -1) {
            if (this.dialog.counter == 0) {
                this.dialog.callback.sendMessage(Message.obtain(this.dialog.callback, 4027, this.dialog.requestId, this.dialog.requestId, this.dialog.extraData));
            } else {
                // Example: counter 3 sends Integer 3 as obj in place of extraData.
                this.dialog.callback.sendMessage(Message.obtain(this.dialog.callback, 4027, this.dialog.requestId, this.dialog.requestId, Integer.valueOf(this.dialog.counter)));
            }
            this.dialog.dismiss();
            return;
        }
        this.dialog.callback.sendMessage(Message.obtain(this.dialog.callback, 4027, this.dialog.requestId, this.dialog.requestId, this.dialog.extraData));
    }
}

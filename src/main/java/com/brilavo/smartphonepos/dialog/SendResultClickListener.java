/*
 * Cancel-button handler for SelectDialog2: when confirmation is enabled it posts message 4056 with
 * the request code in arg1 and arg2 and the dialog's message as obj. The dialog is dismissed only
 * when requestCode is not -1; with -1 it stays open after sending.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;

class SendResultClickListener implements View.OnClickListener {
    final SelectDialog2 dialog;

    SendResultClickListener(SelectDialog2 dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view)
    {
        if (dialog.enableConfirm)
            if (dialog.requestCode != -1)
            {
                dialog.handler.sendMessage(Message.obtain(dialog.handler, 4056, dialog.requestCode, dialog.requestCode, dialog.message));
                dialog.dismiss();
            }
            else
            {
                dialog.handler.sendMessage(Message.obtain(dialog.handler, 4056, dialog.requestCode, dialog.requestCode, dialog.message));
            }
    }
}

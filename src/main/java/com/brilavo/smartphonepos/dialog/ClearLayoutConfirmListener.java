/*
 * Handles taps on SelectDialog2's background area: when confirmation is enabled it sends message
 * 4056 with the request code in arg1 and arg2 and the dialog's message as obj, then dismisses;
 * otherwise the tap does nothing.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;

class ClearLayoutConfirmListener implements View.OnClickListener {
    final SelectDialog2 dialog;

    ClearLayoutConfirmListener(SelectDialog2 dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view)
    {
        if (dialog.enableConfirm)
        {
            dialog.handler.sendMessage(Message.obtain(dialog.handler, 4056, dialog.requestCode, dialog.requestCode, dialog.message));
            dialog.dismiss();
        }
    }
}

/*
 * Confirms a CancelPayDialog selection and closes the dialog only when an item is selected. With
 * no selection it posts 4024 with -1 and the content, and the dialog stays open.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;

class ItemConfirmClickListener implements View.OnClickListener {
    final CancelPayDialog dialog;

    ItemConfirmClickListener(CancelPayDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.selectedIndex != -1) {
            if (dialog.titleSize == 0) {
                dialog.handler.sendMessage(Message.obtain(dialog.handler, 4024, dialog.selectedIndex, dialog.selectedIndex));
            } else {
                // A non-zero titleSize makes the selected index the message code. For example,
                // index 2 with titleSize 5 sends what 2, arg1 2, arg2 5.
                dialog.handler.sendMessage(Message.obtain(dialog.handler, dialog.selectedIndex, dialog.selectedIndex, dialog.titleSize));
            }
            dialog.dismiss();
        } else {
            dialog.handler.sendMessage(Message.obtain(dialog.handler, 4024, dialog.selectedIndex, dialog.selectedIndex, dialog.content));
        }
    }
}

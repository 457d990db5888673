/*
 * Handles a MessageDialog click only while confirming is enabled, posting code 4028 with the
 * selected index in both args and the extra data as the object.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;

class ConditionalConfirmClickListener implements View.OnClickListener {
    final MessageDialog dialog;

    ConditionalConfirmClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.confirmEnabled) {
            // With no selection (-1) the same message still goes out, but the dialog stays open.
            if (dialog.selectedIndex != -1) {
                dialog.handler.sendMessage(Message.obtain(dialog.handler, 4028, dialog.selectedIndex, dialog.selectedIndex, dialog.extraData));
                dialog.dismiss();
            } else {
                dialog.handler.sendMessage(Message.obtain(dialog.handler, 4028, dialog.selectedIndex, dialog.selectedIndex, dialog.extraData));
            }
        }
    }
}

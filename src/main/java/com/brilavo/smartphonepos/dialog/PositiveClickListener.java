/*
 * Handles the sure button: it always posts 4027 with the selected index in both args, and closes
 * the dialog only when something is selected.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;

class PositiveClickListener implements View.OnClickListener {
    final MessageDialog dialog;

    PositiveClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.selectedIndex != -1) {
            // With dataMode 0, the object is extraData; otherwise dataMode goes as a boxed
            // Integer, so mode 3 sends obj 3.
            if (dialog.dataMode == 0) {
                dialog.handler.sendMessage(Message.obtain(dialog.handler, 4027, dialog.selectedIndex, dialog.selectedIndex, dialog.extraData));
            } else {
                dialog.handler.sendMessage(Message.obtain(dialog.handler, 4027, dialog.selectedIndex, dialog.selectedIndex, dialog.dataMode));
            }
            dialog.dismiss();
        } else {
            dialog.handler.sendMessage(Message.obtain(dialog.handler, 4027, dialog.selectedIndex, dialog.selectedIndex, dialog.extraData));
        }
    }
}

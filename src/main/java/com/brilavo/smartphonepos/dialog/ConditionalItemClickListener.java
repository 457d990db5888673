/*
 * Acts on a CancelPayDialog click only while it can confirm: with a selection it posts 4025 and
 * closes, with none it posts 4024 and stays open.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;

class ConditionalItemClickListener implements View.OnClickListener {
    final CancelPayDialog dialog;

    ConditionalItemClickListener(CancelPayDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.canConfirm) {
            if (dialog.selectedIndex != -1) {
                // Both args carry the selected index, and the object is the dialog's content.
                dialog.handler.sendMessage(Message.obtain(dialog.handler, 4025, dialog.selectedIndex, dialog.selectedIndex, dialog.content));
                dialog.dismiss();
            } else {
                dialog.handler.sendMessage(Message.obtain(dialog.handler, 4024, dialog.selectedIndex, dialog.selectedIndex, dialog.content));
            }
        }
    }
}

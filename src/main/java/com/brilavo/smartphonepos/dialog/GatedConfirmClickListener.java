/*
 * Only when the CancelPayDialog can confirm and an item is selected, posts 4025 with the index in
 * both args and the content as object, then closes the dialog. Otherwise the click does nothing.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;

class GatedConfirmClickListener implements View.OnClickListener {
    final CancelPayDialog dialog;

    GatedConfirmClickListener(CancelPayDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.canConfirm && dialog.selectedIndex != -1) {
            dialog.handler.sendMessage(Message.obtain(dialog.handler, 4025, dialog.selectedIndex, dialog.selectedIndex, dialog.content));
            dialog.dismiss();
        }
    }
}

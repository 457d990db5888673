/*
 * Acts only when the owner's canConfirm is true: it sends message 4022 with selectedIndex in arg1
 * and arg2 and resultText as obj, and dismisses only if an index is selected. With selectedIndex
 * at -1 the message still goes out, but the dialog stays open.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;

class UpdateCancelListener implements View.OnClickListener {
    final UpdateDialog owner;

    UpdateCancelListener(UpdateDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(View view) {
        if (owner.canConfirm) {
            if (owner.selectedIndex != -1) {
                owner.handler.sendMessage(Message.obtain(owner.handler, 4022, owner.selectedIndex, owner.selectedIndex, owner.resultText));
                owner.dismiss();
            } else {
                owner.handler.sendMessage(Message.obtain(owner.handler, 4022, owner.selectedIndex, owner.selectedIndex, owner.resultText));
            }
        }
    }
}

/*
 * Reports the sure button as message 4021 with selectedIndex in arg1 and arg2, and is not gated by
 * canConfirm. With an index selected it sends resultText or selectedValue and dismisses; with none
 * it sends resultText and leaves the dialog open.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;

class UpdateSureListener implements View.OnClickListener {
    final UpdateDialog owner;

    UpdateSureListener(UpdateDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(View view) {
        if (owner.selectedIndex != -1) {
            // A non-zero selected value is sent instead of the result text
            if (owner.selectedValue == 0) {
                owner.handler.sendMessage(Message.obtain(owner.handler, 4021, owner.selectedIndex, owner.selectedIndex, owner.resultText));
            } else {
                // The int is autoboxed, so the handler gets an Integer as obj here instead of a
                // String.
                owner.handler.sendMessage(Message.obtain(owner.handler, 4021, owner.selectedIndex, owner.selectedIndex, owner.selectedValue));
            }
            owner.dismiss();
        } else {
            owner.handler.sendMessage(Message.obtain(owner.handler, 4021, owner.selectedIndex, owner.selectedIndex, owner.resultText));
        }
    }
}

/*
 * Bound to the dialog's clear layout; when canConfirm is true, sends 4022 with selectedIndex and
 * resultText and dismisses whether or not anything is selected.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;

class UpdateConfirmListener implements View.OnClickListener {
    final UpdateDialog owner;

    UpdateConfirmListener(UpdateDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(View view) {
        if (owner.canConfirm) {
            owner.handler.sendMessage(Message.obtain(owner.handler, 4022, owner.selectedIndex, owner.selectedIndex, owner.resultText));
            owner.dismiss();
        }
    }
}

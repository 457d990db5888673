/*
 * Backs out of the member dialog from its close icon: sends an empty message 4068 to the owner's
 * handler, then dismisses, just as the cancel button does.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;

class ChooseMemberReturnListener implements View.OnClickListener {
    final ChooseMemberDialog owner;

    ChooseMemberReturnListener(ChooseMemberDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(View view) {
        owner.handler.sendMessage(Message.obtain(owner.handler, 4068));
        owner.dismiss();
    }
}

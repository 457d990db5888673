/*
 * Cancels the member choice: sends an empty message 4068 to the owner's handler, then dismisses;
 * the close icon's listener does exactly the same.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;

class ChooseMemberCancelListener implements View.OnClickListener {
    final ChooseMemberDialog owner;

    ChooseMemberCancelListener(ChooseMemberDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(View view) {
        owner.handler.sendMessage(Message.obtain(owner.handler, 4068));
        owner.dismiss();
    }
}

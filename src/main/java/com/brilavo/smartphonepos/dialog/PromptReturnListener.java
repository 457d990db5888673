/*
 * Sends an empty message 4068 to the InputCodeDialog owner's handler, then dismisses that dialog.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;

class PromptReturnListener implements View.OnClickListener {
    final InputCodeDialog owner;

    PromptReturnListener(InputCodeDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(View view) {
        owner.handler.sendMessage(Message.obtain(owner.handler, 4068));
        owner.dismiss();
    }
}

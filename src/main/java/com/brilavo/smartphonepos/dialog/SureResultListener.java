/*
 * Sure-button handler for ResultDialog that ignores the enabled flag. With a real requestId it
 * posts 4024 when resultCode is 0, otherwise a message whose what is requestId, arg1 requestId and
 * arg2 resultCode, and then dismisses. With -1 it posts 4024 carrying the message and stays open.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;

class SureResultListener implements View.OnClickListener {
    final ResultDialog dialog;

    SureResultListener(ResultDialog resultDialog) {
        this.dialog = resultDialog;
    }

    @Override
    public void onClick(View v) {
        if (this.dialog.requestId != -1) {
            if (this.dialog.resultCode == 0) {
                this.dialog.handler.sendMessage(Message.obtain(this.dialog.handler, 4024, this.dialog.requestId, this.dialog.requestId));
            } else {
                // Example: requestId 12 and resultCode 3 send what 12, arg1 12, arg2 3, with no
                // obj.
                this.dialog.handler.sendMessage(Message.obtain(this.dialog.handler, this.dialog.requestId, this.dialog.requestId, this.dialog.resultCode));
            }
            this.dialog.dismiss();
            return;
        }
        this.dialog.handler.sendMessage(Message.obtain(this.dialog.handler, 4024, this.dialog.requestId, this.dialog.requestId, this.dialog.message));
    }
}

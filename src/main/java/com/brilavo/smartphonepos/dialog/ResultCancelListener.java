/*
 * Cancel handler for ResultDialog that acts only while enabled. With a real requestId it posts
 * 4025 carrying the message and dismisses; with -1 it posts 4024 and leaves the dialog open.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;

class ResultCancelListener implements View.OnClickListener {
    final ResultDialog dialog;

    ResultCancelListener(ResultDialog resultDialog) {
        this.dialog = resultDialog;
    }

    @Override
    public void onClick(View v) {
        if (this.dialog.enabled) {
            // Example: requestId 7 gives what 4025 with arg1 7 and arg2 7; requestId -1 gives what
            // 4024 with -1 in both args.
            if (this.dialog.requestId != -1) {
                this.dialog.handler.sendMessage(Message.obtain(this.dialog.handler, 4025, this.dialog.requestId, this.dialog.requestId, this.dialog.message));
                this.dialog.dismiss();
            } else {
                this.dialog.handler.sendMessage(Message.obtain(this.dialog.handler, 4024, this.dialog.requestId, this.dialog.requestId, this.dialog.message));
            }
        }
    }
}

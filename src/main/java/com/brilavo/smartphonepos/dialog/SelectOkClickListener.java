/*
 * While confirming is enabled, posts 4028 with the selected index (possibly -1) and the extra
 * data, then closes the dialog whatever the selection.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;

class SelectOkClickListener implements View.OnClickListener {
    final MessageDialog dialog;

    SelectOkClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.confirmEnabled) {
            dialog.handler.sendMessage(Message.obtain(dialog.handler, 4028, dialog.selectedIndex, dialog.selectedIndex, dialog.extraData));
            dialog.dismiss();
        }
    }
}

/*
 * Close handler for SelectDialog that behaves like the cancel handler: it posts message code 4025
 * to the dialog's handler, then dismisses.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class SelectCloseListener implements View.OnClickListener {
    final SelectDialog dialog;

    SelectCloseListener(SelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Handler h1, h2;
        int size1, size2;
        // A selected index such as 1 is sent as both arguments; with -1, cancelTextSize is sent in
        // its place.
        if (dialog.selectedIndex != -1) {
            h1 = dialog.handler;
            h2 = dialog.handler;
            size1 = dialog.selectedIndex;
            size2 = dialog.selectedIndex;
        } else {
            h1 = dialog.handler;
            h2 = dialog.handler;
            size1 = dialog.cancelTextSize;
            size2 = dialog.cancelTextSize;
        }
        h1.sendMessage(Message.obtain(h2, 4025, size1, size2));
        dialog.dismiss();
    }
}

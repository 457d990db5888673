/*
 * Cancel handler for SelectDialog: it sends message code 4025 to the dialog's handler and then
 * dismisses the dialog.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class SelectCancelListener implements View.OnClickListener {
    final SelectDialog dialog;

    SelectCancelListener(SelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Handler h1, h2 ;
        int size1, size2 ;
        // Both arguments carry the selected index, or cancelTextSize when nothing is selected
        // (-1); selecting item 3, for example, sends 3 and 3.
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

/*
 * Click handler for bank pay option 5: sends the dialog's resultWhat with arg1 and arg2 set to 5
 * through the dialog's Handler, then dismisses the dialog.
 */
package com.brilavo.smartphonepos.dialog;

import android.view.View;

class BankPayExtraListener implements View.OnClickListener {
    final BankPayDialog dialog;

    BankPayExtraListener(BankPayDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view)
    {
        dialog.handler.sendMessage(dialog.handler.obtainMessage(dialog.resultWhat, 5, 5));
        dialog.dismiss();
    }
}

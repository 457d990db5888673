/*
 * Cancel button handler for CouponTypeDialog: posts a bare message with what 4068 to the dialog's
 * Handler, independent of resultWhat, then dismisses the dialog.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;

class CouponCancelListener  implements View.OnClickListener {
    final CouponTypeDialog dialog;

    CouponCancelListener(CouponTypeDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view)
    {
        dialog.handler.sendMessage(Message.obtain(dialog.handler, 4068));
        dialog.dismiss();
    }
}

/*
 * On CouponTypeDialog's cancel button, sends message code 4068 to the dialog's handler and then
 * dismisses the dialog.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;

class CouponTypeCancelListener implements View.OnClickListener {
    final CouponTypeDialog holder;

    CouponTypeCancelListener(CouponTypeDialog holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        holder.handler.sendMessage(Message.obtain(holder.handler,4068));
        holder.dismiss();
    }
}

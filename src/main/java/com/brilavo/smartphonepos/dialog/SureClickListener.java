/*
 * On PrivacyPolicyDialog's confirm button, sends code 4097 to the handler with requestCode in both
 * arguments. When requestCode is not -1, the payload is extraText if mode is 0 and the boxed mode
 * value otherwise, and the dialog is dismissed. When requestCode is -1, extraText is sent and the
 * dialog stays open.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;

class SureClickListener implements View.OnClickListener {
    final PrivacyPolicyDialog holder;

    SureClickListener(PrivacyPolicyDialog holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        if (holder.requestCode != -1) {
            if (holder.mode == 0) {
                holder.handler.sendMessage(Message.obtain(holder.handler, 4097, holder.requestCode, holder.requestCode, holder.extraText));
            }else {
                holder.handler.sendMessage(Message.obtain(holder.handler, 4097, holder.requestCode, holder.requestCode, holder.mode));
            }
            holder.dismiss();
        }else {
            holder.handler.sendMessage(Message.obtain(holder.handler, 4097, holder.requestCode, holder.requestCode, holder.extraText));
        }
    }
}

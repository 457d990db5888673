/*
 * On PrivacyPolicyDialog's cancel button, does nothing unless showExtra is set. Then it sends code
 * 4098 with requestCode as both arguments and extraText as the payload. The dialog is dismissed
 * only when requestCode is not -1; with -1 the message is sent and the dialog stays open.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;

class PrivacyPolicyCancelListener implements View.OnClickListener {
    final PrivacyPolicyDialog holder;

    PrivacyPolicyCancelListener(PrivacyPolicyDialog holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        if (holder.showExtra) {
            if (holder.requestCode != -1) {
                holder.handler.sendMessage(Message.obtain(holder.handler,4098,holder.requestCode,holder.requestCode,holder.extraText));
                holder.dismiss();
            }else {
                holder.handler.sendMessage(Message.obtain(holder.handler,4098,holder.requestCode,holder.requestCode,holder.extraText));
            }

        }
    }
}

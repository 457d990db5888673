/*
 * Handler passed to CashKeyBoard. handleMessage returns after checking whether the fragment still
 * has an activity and reads nothing from the message.
 */
package com.brilavo.smartphonepos.ui.consume.changeamt;

import android.os.Handler;
import android.os.Message;

class UiHandler extends Handler {
    final ChangeAmountFragment fragment;

    UiHandler(ChangeAmountFragment changeAmountFragment) {
        super();
        fragment = changeAmountFragment;

    }

    @Override
    public void handleMessage(Message message) {
        try {
            // No keyboard message needs handling on this screen.
            if (fragment.getActivity() == null) {
                return;
            }
        } catch (Exception exception) {
            return;
        }
    }
}

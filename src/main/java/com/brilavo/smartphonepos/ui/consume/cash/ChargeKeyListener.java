/*
 * Routes the cash keyboard's confirm callback to the fragment by posting message 1111 to its
 * ConfirmHandler, so it acts like the on-screen confirm button. The charge value it receives is
 * ignored.
 */
package com.brilavo.smartphonepos.ui.consume.cash;

import com.brilavo.smartphonepos.widget.CashKeyBoard;

class ChargeKeyListener implements CashKeyBoard.KeyOtherListenr {
    final CashPayFragment fragment;

    ChargeKeyListener(CashPayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAmountConfirmed(double charge) {
        fragment.confirmHandler.sendMessage(fragment.confirmHandler.obtainMessage(1111));
    }
}

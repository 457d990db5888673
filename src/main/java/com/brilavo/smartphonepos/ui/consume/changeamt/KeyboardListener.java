/*
 * Turns the keyboard's confirm callback into message 1111. The passed amount is ignored, and the
 * handler reads the edit field again instead.
 */
package com.brilavo.smartphonepos.ui.consume.changeamt;

import com.brilavo.smartphonepos.widget.CashKeyBoard;

class KeyboardListener implements CashKeyBoard.KeyOtherListenr {
    final ChangeAmountFragment fragment;

    KeyboardListener(ChangeAmountFragment changeAmountFragment) {
        fragment = changeAmountFragment;

    }

    @Override
    public void onAmountConfirmed(double d) {
        fragment.resultHandler.sendMessage(fragment.resultHandler.obtainMessage(1111));
    }
}

/*
 * CashKeyBoard listener for PreAuthFragment; it keeps a fragment reference, but confirming an
 * amount on the keyboard triggers no action.
 */
package com.brilavo.smartphonepos.ui.consume.preauth;

import com.brilavo.smartphonepos.widget.CashKeyBoard;

class PreAuthKeyListener implements CashKeyBoard.KeyOtherListenr{

    final PreAuthFragment fragment;

    PreAuthKeyListener(PreAuthFragment feagment){
        this.fragment=feagment;
    }

    /**
     * The confirmed amount is ignored.
     */
    @Override
    public void onAmountConfirmed(double damount){
    }
}

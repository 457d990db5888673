/*
 * When the amount field gains focus, attaches the fragment's CashKeyBoard to amountEditText;
 * losing focus leaves the keyboard as it is.
 */
package com.brilavo.smartphonepos.ui.consume.preauth;

import android.view.View;

class PreAuthFocusListener implements android.view.View.OnFocusChangeListener {

    final PreAuthFragment fragment;

    PreAuthFocusListener(PreAuthFragment feagment) {
        this.fragment = feagment;
    }

    @Override
    public void onFocusChange(View view, boolean flag) {
        if (flag) {
            this.fragment.keyBoard.bindEditText(this.fragment.amountEditText, false, 7, false);
        }
    }
}

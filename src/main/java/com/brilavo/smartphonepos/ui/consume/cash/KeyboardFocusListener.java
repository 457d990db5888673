/*
 * When the amount field gains focus, binds the fragment's cash keyboard to it with fixed
 * arguments; losing focus does nothing.
 */
package com.brilavo.smartphonepos.ui.consume.cash;

import android.view.View;

class KeyboardFocusListener implements View.OnFocusChangeListener {
    final CashPayFragment fragment;

    KeyboardFocusListener(CashPayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        if (b) {
            fragment.keyBoard.bindEditText(fragment.amountEditText, false, 1000, false);
        }
    }
}

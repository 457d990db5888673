/*
 * Rebinds the fragment's cash keyboard to the amount field each time that field gains focus;
 * losing focus leaves the binding as it is.
 */
package com.brilavo.smartphonepos.ui.consume.changeamt;

import android.view.View;

class AmountFocusListener implements android.view.View.OnFocusChangeListener {
    final ChangeAmountFragment fragment;

    AmountFocusListener(ChangeAmountFragment amountFragment) {
        fragment = amountFragment;

    }

    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus)
            fragment.keyBoard.bindEditText(fragment.amountEdit, false, 1000, false);
    }
}

/*
 * Copies the input field's focus onto the selected state of the fragment's editLayout, so the
 * surrounding layout can be styled while the field is being edited.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.view.View;

class CardCouponFocusListener implements View.OnFocusChangeListener {
    final CardCouponFragment fragment;

    CardCouponFocusListener(CardCouponFragment cardCouponFragment) {
        this.fragment = cardCouponFragment;
    }

    @Override
    // android.view.View.OnFocusChangeListener
    public void onFocusChange(View view, boolean hasFocus) {
        this.fragment.editLayout.setSelected(hasFocus);
    }
}

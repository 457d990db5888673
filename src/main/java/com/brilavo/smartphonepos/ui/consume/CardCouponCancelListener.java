/*
 * When the dialog it is attached to is cancelled, by the back key or a touch outside, the
 * card/coupon fragment's timers are reset.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.content.DialogInterface;

class CardCouponCancelListener implements DialogInterface.OnCancelListener {
    final CardCouponFragment fragment;

    CardCouponCancelListener(CardCouponFragment cardCouponFragment) {
        this.fragment = cardCouponFragment;
    }

    @Override
    // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialogInterface) {
        this.fragment.resetTimers();
    }
}

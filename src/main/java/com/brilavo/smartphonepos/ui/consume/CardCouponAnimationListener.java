/*
 * Hides the card/coupon panels that are not current once an animation finishes. The fragment's
 * layoutIndex picks which panel stays: 1 keeps layout1, 2 keeps layout2 and 3 keeps layout3, and
 * the other two are hidden.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

class CardCouponAnimationListener implements Animation.AnimationListener {
    final CardCouponFragment fragment;

    CardCouponAnimationListener(CardCouponFragment cardCouponFragment) {
        this.fragment = cardCouponFragment;
    }

    @Override
    // android.view.animation.Animation.AnimationListener
    public void onAnimationEnd(Animation animation) {
        // Any layoutIndex other than 1, 2 or 3 falls through both returns and leaves all three
        // panels as they are.
        int i = this.fragment.layoutIndex;
        if (i != 1) {
            if (i != 2) {
                if (i == 3) {
                    // Each hidden panel has its animation cleared before it is set GONE, so no
                    // animation stays attached to a view that is gone.
                    this.fragment.layout1.clearAnimation();
                    this.fragment.layout1.setVisibility(View.GONE);
                    this.fragment.layout2.clearAnimation();
                    this.fragment.layout2.setVisibility(View.GONE);
                    return;
                }
                return;
            }
            this.fragment.layout1.clearAnimation();
            this.fragment.layout1.setVisibility(View.GONE);
            this.fragment.layout3.clearAnimation();
            this.fragment.layout3.setVisibility(View.GONE);
            return;
        }
        this.fragment.layout2.clearAnimation();
        this.fragment.layout2.setVisibility(View.GONE);
        this.fragment.layout3.clearAnimation();
        this.fragment.layout3.setVisibility(View.GONE);
    }

    /**
     * Start and repeat events need no handling; only the end of the animation changes visibility.
     */
    @Override
    // android.view.animation.Animation.AnimationListener
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    // android.view.animation.Animation.AnimationListener
    public void onAnimationStart(Animation animation) {
    }
}

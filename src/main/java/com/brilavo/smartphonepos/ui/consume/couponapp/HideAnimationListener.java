/*
 * When a hide animation ends, removes from layout the panel that matches the fragment's current
 * viewState. State 1 hides leftPanel, state 2 hides rightPanel, and any other state does nothing.
 */
package com.brilavo.smartphonepos.ui.consume.couponapp;

import android.view.View;
import android.view.animation.Animation;

class HideAnimationListener implements Animation.AnimationListener {
    final CouponAppFragment fragment;

    HideAnimationListener(CouponAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        switch (fragment.viewState) {
            case 1: {
                // The animation is cleared before GONE is set, because a view that still holds an
                // animation can keep being drawn.
                fragment.leftPanel.clearAnimation();
                fragment.leftPanel.setVisibility(View.GONE);
            }
            break;
            case 2: {
                fragment.rightPanel.clearAnimation();
                fragment.rightPanel.setVisibility(View.GONE);
            }
            break;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}

/*
 * Animation end listener for CancleTradeFragment that hides its layouts according to the
 * fragment's lastAction at the moment the animation ends.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import android.view.View;
import android.view.animation.Animation;

/**
 * 动画执行的时候的监听器
 */
class TradeFragmentAnimationEndListener implements Animation.AnimationListener {
    final CancleTradeFragment fragment;
    TradeFragmentAnimationEndListener(CancleTradeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Action 3 falls through, hiding detailLayout and then topLayout. Action 2 hides only
        // topLayout, and other values hide nothing. Each view's animation is cleared before it is
        // set to GONE.
        switch (fragment.lastAction) {
            case 3:
                fragment.detailLayout.clearAnimation();
                fragment.detailLayout.setVisibility(View.GONE);
                // 继续隐藏 cancelButton
            case 2:
                fragment.topLayout.clearAnimation();
                fragment.topLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

}

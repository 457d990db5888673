/*
 * Animation listener for the totals fragment's second search panel. When an animation ends,
 * searchLayout2 is hidden if isPanel2Open is false, so a closing animation finishes before the
 * view disappears.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.view.View;
import android.view.animation.Animation;

// 动画结束后隐藏面板
class TradeTotalAnimationListener implements Animation.AnimationListener {
    final TradeTotalFragment fragment;

    TradeTotalAnimationListener(TradeTotalFragment tradeTotalFragment) {
        this.fragment = tradeTotalFragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!fragment.isPanel2Open) {
            fragment.searchLayout2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // 空方法
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // 空方法
    }
}

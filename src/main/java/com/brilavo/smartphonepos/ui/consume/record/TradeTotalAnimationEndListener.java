/*
 * Animation listener for the totals fragment's search type panel. When an animation ends, the
 * layout is hidden if isPanelOpen is false, so a closing animation plays before the view
 * disappears.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.view.View;
import android.view.animation.Animation;

// 动画结束后隐藏面板
class TradeTotalAnimationEndListener implements Animation.AnimationListener {
    final TradeTotalFragment fragment;

    TradeTotalAnimationEndListener(TradeTotalFragment tradeTotalFragment) {
        this.fragment = tradeTotalFragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!fragment.isPanelOpen) {
            fragment.searchTypeLayout.setVisibility(View.GONE);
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

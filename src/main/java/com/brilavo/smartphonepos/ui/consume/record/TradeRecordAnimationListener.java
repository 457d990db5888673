/*
 * Animation listener for the record fragment's search panel. When an animation ends, it clears the
 * animations on the search and content layouts. It hides the search layout only if the panel flag
 * says closed.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.view.View;
import android.view.animation.Animation;

// 动画结束后隐藏搜索面板
class TradeRecordAnimationListener implements Animation.AnimationListener {
    final TradeRecordFragment fragment;

    TradeRecordAnimationListener(TradeRecordFragment tradeRecordFragment) {
        this.fragment = tradeRecordFragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.searchLayout.clearAnimation();
        fragment.contentLayout.clearAnimation();
        // panelOpen is read when the animation ends, so a panel reopened during the animation
        // stays visible.
        if (!fragment.panelOpen) {
            fragment.searchLayout.setVisibility(View.GONE);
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

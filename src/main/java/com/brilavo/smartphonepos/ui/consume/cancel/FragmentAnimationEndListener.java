/*
 * Animation end listener that hides panels of CancleReadyFragment according to the fragment's
 * pageIndex at the moment the animation ends.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import android.view.View;
import android.view.animation.Animation;

/**
 * 片段动画显示隐藏的时候的监听器
 */
class FragmentAnimationEndListener implements Animation.AnimationListener {
    FragmentAnimationEndListener(CancleReadyFragment fragment) {
        this.fragment = fragment;
    }

    final CancleReadyFragment fragment;

    @Override
    public void onAnimationEnd(Animation animation) {
        // Page 3 falls through, hiding detailPanel and then firstPanel. Page 2 hides only
        // firstPanel, and any other index hides nothing. Each panel's animation is cleared before
        // it is set to GONE.
        switch (fragment.pageIndex) {
            case 3:
                fragment.detailPanel.clearAnimation();
                fragment.detailPanel.setVisibility(View.GONE);
                // 继续隐藏 firstPanel
            case 2:
                fragment.firstPanel.clearAnimation();
                fragment.firstPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

}

/*
 * Animation listener for WingPayFragment that acts only when an animation ends. In panelState 2 it
 * hides the grid; state 1 and any other state leave the grid as it is.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.view.View;
import android.view.animation.Animation;

class WingPayAnimationListener implements Animation.AnimationListener {
    final WingPayFragment fragment;


    WingPayAnimationListener(WingPayFragment f) {
        fragment = f;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        switch (fragment.panelState) {
            case 1:
                break;
            case 2:
                // The animation is cleared before the grid is set to GONE, so the finished
                // animation does not keep affecting the hidden view.
                fragment.gridView.clearAnimation();
                fragment.gridView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

/*
 * Animator update listener that shows each value's plain toString text. On the final frame it sets
 * animating back to 0 and calls the view's end listener, if one is set.
 */
package com.brilavo.smartphonepos.widget;

import android.animation.ValueAnimator;

class RiseNumberPlainUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    RiseNumberTextView view;

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.setText(animation.getAnimatedValue().toString());
        if (animation.getAnimatedFraction() >= 1) {
            view.animating = 0;
            if (view.endListener != null)
                view.endListener.onEnd();
        }
    }
}

/*
 * Animator update listener that shows each value through the view's DecimalFormat. On the final
 * frame it sets the view's animating flag back to 0 and calls its end listener, if one is set.
 */
package com.brilavo.smartphonepos.widget;

import android.animation.ValueAnimator;

class RiseNumberFormattedUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    RiseNumberTextView view;

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.setText(view.format.format(Float.parseFloat(animation.getAnimatedValue().toString())));
        if (animation.getAnimatedFraction() >= 1) {
            view.animating = 0;
            if (view.endListener != null)
                view.endListener.onEnd();
        }
    }
}

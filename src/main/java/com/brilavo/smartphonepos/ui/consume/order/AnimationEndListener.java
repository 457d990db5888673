/*
 * Completes a row-delete fade in ManagerTradeFragment. When the animation ends, it refreshes the
 * fragment's adapter so the removed entry disappears, clears the animation from the faded row
 * view, and recomputes whether the list or the empty tip is shown.
 */
package com.brilavo.smartphonepos.ui.consume.order;

import android.view.View;
import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {
    final ManagerTradeFragment fragment;
    final View view;

    AnimationEndListener(ManagerTradeFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationEnd(Animation animation) {
        this.fragment.tradeAdapter.notifyDataSetChanged();
        // Clearing drops the transparent end state the fade keeps, so the reused row view is drawn
        // normally again.
        this.view.clearAnimation();
        this.fragment.refreshEmptyState();
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationRepeat(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationStart(Animation animation) {
    }
}

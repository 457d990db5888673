/*
 * Animation listener that acts only when a hide animation ends, choosing the layout from the
 * activity's step: step 1 hides detailLayout, step 2 hides msgLayout, and any other step leaves
 * both alone. The start and repeat callbacks are empty.
 */
package com.brilavo.smartphonepos.ui.consume.dorvotro;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

class HideAnimationListener implements Animation.AnimationListener {
    final DorvoTroActivity activity;

    HideAnimationListener(DorvoTroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        LinearLayout layout;
        // The step is read when the animation ends, not when it starts, so a step change made
        // meanwhile selects the other layout.
        switch (activity.step) {
            case 1:
                activity.detailLayout.clearAnimation();
                layout = activity.detailLayout;
                break;
            case 2:
                activity.msgLayout.clearAnimation();
                layout = activity.msgLayout;
                break;
            default:
                return;
        }
        layout.setVisibility(View.GONE);
    }
}

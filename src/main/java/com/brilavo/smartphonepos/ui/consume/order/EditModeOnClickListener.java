/*
 * Toggles the trade fragment's editMode flag and applies it in the same order as the matching off
 * listener (adapter flag, swipe state, redraw), then shows the bottom menu with a slide-in and
 * points the title's right button at the cancel label and the fragment's chooseAllClickListener.
 */
package com.brilavo.smartphonepos.ui.consume.order;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.brilavo.smartphonepos.sxnx.R;

class EditModeOnClickListener implements View.OnClickListener {

    final ManagerTradeFragment fragment;//碎片

    EditModeOnClickListener(ManagerTradeFragment managerTradeFragment) {
        this.fragment = managerTradeFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.editMode = !fragment.editMode;
        fragment.tradeAdapter.setEditMode(fragment.editMode);
        fragment.listView.setSwipeState(!fragment.editMode);
        fragment.tradeAdapter.notifyDataSetChanged();

        fragment.botMenuLayout.setVisibility(View.VISIBLE);
        // The menu starts one full own height below its final position (Y from 1 to 0, X fixed)
        // and slides up over 300 ms with accelerate-decelerate easing; it is made VISIBLE first so
        // the animation has something to draw.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(300);
        animation.setInterpolator(AnimationUtils.loadInterpolator(fragment.activity,
                android.R.anim.accelerate_decelerate_interpolator));
        fragment.botMenuLayout.startAnimation(animation);
        fragment.titleInterface.setRightButton(fragment.getString(R.string.cancel), fragment.chooseAllClickListener);
    }

}

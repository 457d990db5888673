/*
 * When an animation ends, hides CanclePayFragment layouts according to the fragment's layoutState,
 * clearing each view's animation before setting it GONE.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import android.view.View;
import android.view.animation.Animation;

class HideViewAnimationListener implements Animation.AnimationListener {
	final CanclePayFragment fragment;

	HideViewAnimationListener(CanclePayFragment canclePayFragment) {
		this.fragment = canclePayFragment;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// State 1 and any unknown state hide nothing. State 2 hides only firstLayout. State 3
		// hides both detailLayout and firstLayout.
		switch (fragment.layoutState) {

		case 1:
			break;
		case 2:
			fragment.firstLayout.clearAnimation();
			fragment.firstLayout.setVisibility(View.GONE);
			break;
		case 3:
			fragment.detailLayout.clearAnimation();
			fragment.detailLayout.setVisibility(View.GONE);
			fragment.firstLayout.clearAnimation();
			fragment.firstLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}

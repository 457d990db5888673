/*
 * Hides the panel that slid away once the incoming slide animation started by switchPanel
 * finishes, picking that panel from the activity's animState.
 */
package com.brilavo.smartphonepos.ui.consume.swipcard;

import android.view.View;
import android.view.animation.Animation;

class PanelAnimationListener implements Animation.AnimationListener {

	final SwipCardActivity activity;

	PanelAnimationListener(SwipCardActivity activity) {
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

		// animState 1 means the message panel slid in, so the detail panel is hidden; 2 is the
		// reverse; any other value leaves both views untouched.
		switch (activity.animState) {
		case 1:

			activity.detailLayout.clearAnimation();
			activity.detailLayout.setVisibility(View.GONE);
			break;

		case 2:

			activity.msgLayout.clearAnimation();
			activity.msgLayout.setVisibility(View.GONE);
			break;
		}

	}
}

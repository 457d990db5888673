/*
 * Click listener for the title bar's left button; its onClick body is empty, so clicks have no
 * effect.
 */
package com.brilavo.smartphonepos.ui.consume.swipcard;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {

	final SwipCardActivity activity;

	ConfirmClickListener(SwipCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
	}

}

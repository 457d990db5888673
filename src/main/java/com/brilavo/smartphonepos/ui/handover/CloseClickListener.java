/*
 * Click listener that closes the hand-over screen by calling finish on the HandOverActivity passed
 * to its constructor.
 */
package com.brilavo.smartphonepos.ui.handover;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final HandOverActivity activity;

    CloseClickListener(HandOverActivity handOverActivity) {
        this.activity = handOverActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}

/*
 * Click listener that finishes the DoHandOverActivity passed at construction, whichever view fired
 * the click.
 */
package com.brilavo.smartphonepos.ui.handover;

import android.view.View;

class FinishHandOverClickListener implements View.OnClickListener {
    final DoHandOverActivity activity;

    FinishHandOverClickListener(DoHandOverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}

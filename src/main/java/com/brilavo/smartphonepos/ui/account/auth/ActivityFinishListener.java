/*
 * Click listener that closes its SubmitPicActivity by calling finish(), without setting any result
 * first.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.view.View;

class ActivityFinishListener implements View.OnClickListener {
    final SubmitPicActivity owner;

    ActivityFinishListener(SubmitPicActivity activity) {
        this.owner = activity;
    }

    @Override
    public void onClick(View v) {
        this.owner.finish();
    }
}

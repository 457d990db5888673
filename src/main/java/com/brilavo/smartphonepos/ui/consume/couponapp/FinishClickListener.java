/*
 * Click handler that closes the CouponAppActivity it was built with; that activity installs it on
 * its title button.
 */
package com.brilavo.smartphonepos.ui.consume.couponapp;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final CouponAppActivity activity;

    FinishClickListener(CouponAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}

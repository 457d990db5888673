/*
 * Click handler that finishes ScanInOneActivity; the activity registers it as its title bar's
 * right-click listener in onCreate.
 */
package com.brilavo.smartphonepos.ui.consume.scaninone;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final ScanInOneActivity activity;

    FinishClickListener(ScanInOneActivity scanInOneActivity) {
        this.activity = scanInOneActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}

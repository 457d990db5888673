/*
 * Click handler that only finishes the NetPayActivity; onCreate installs it on the title bar.
 */
package com.brilavo.smartphonepos.ui.consume.wxpay;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final NetPayActivity activity;

    FinishClickListener(NetPayActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        activity.finish();
    }
}

/*
 * Click listener that finishes the device-management activity it holds, which ends that screen.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.view.View;

class DevicesCloseListener implements View.OnClickListener {
    final DevicesManageActivity activity;

    DevicesCloseListener(DevicesManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}

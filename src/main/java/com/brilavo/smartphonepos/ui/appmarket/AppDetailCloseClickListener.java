/*
 * Closes the AppDetailInfoActivity it was built with when the view it is attached to is clicked.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.view.View;

class AppDetailCloseClickListener implements View.OnClickListener {
    final AppDetailInfoActivity activity;

    AppDetailCloseClickListener(AppDetailInfoActivity activeActivity) {
        activity = activeActivity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}

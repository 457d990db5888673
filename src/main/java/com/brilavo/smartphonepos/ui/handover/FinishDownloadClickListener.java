/*
 * Click listener that finishes the DoDownLoadMYActivity it was built with, whatever view was
 * clicked.
 */
package com.brilavo.smartphonepos.ui.handover;

import android.view.View;

class FinishDownloadClickListener implements View.OnClickListener {
    final DoDownLoadMYActivity activity;

    FinishDownloadClickListener(DoDownLoadMYActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}

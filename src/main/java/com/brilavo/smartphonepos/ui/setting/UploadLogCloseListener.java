package com.brilavo.smartphonepos.ui.setting;

import android.view.View;

/**
 * Close button: finishes the whole upload-log activity.
 */
class UploadLogCloseListener implements View.OnClickListener {
    final UploadLogActivity activity;

    UploadLogCloseListener(UploadLogActivity uploadlogactivity) {
        this.activity = uploadlogactivity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}

/*
 * Click listener that finishes the upload-log activity it holds, which closes that screen.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.view.View;

class UploadLogCloseListener implements View.OnClickListener {
    final UploadLogActivity activity;

    UploadLogCloseListener(UploadLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}

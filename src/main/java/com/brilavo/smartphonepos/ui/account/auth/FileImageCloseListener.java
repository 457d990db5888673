/*
 * Closes FileImageActivity by calling finish() when the view it is attached to is clicked.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.view.View;

class FileImageCloseListener implements View.OnClickListener {
    final FileImageActivity owner;

    FileImageCloseListener(FileImageActivity activity) {
        this.owner = activity;
    }

    @Override
    public void onClick(View v) {
        this.owner.finish();
    }
}

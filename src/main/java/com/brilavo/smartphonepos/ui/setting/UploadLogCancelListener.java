/*
 * Cancel listener that holds the upload-log fragment; its cancel callback has an empty body, so
 * cancelling runs no code here.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.content.DialogInterface;

class UploadLogCancelListener implements DialogInterface.OnCancelListener {
    final UploadLogFragment fragment;

    UploadLogCancelListener(UploadLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {

    }
}

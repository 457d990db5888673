/*
 * Dialog cancel listener that makes the version-manager fragment save its loader progress when the
 * dialog is cancelled.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.content.DialogInterface;

class VerManagerCancelListener implements DialogInterface.OnCancelListener {
    final VerManagerFragment fragment;

    VerManagerCancelListener(VerManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        fragment.saveLoaderProgress();
    }
}

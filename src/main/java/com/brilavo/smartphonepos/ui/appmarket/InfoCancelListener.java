/*
 * Dialog cancel listener that asks the AppInfoFragment to cancel its pending request when the
 * dialog is cancelled.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.content.DialogInterface;

class InfoCancelListener implements DialogInterface.OnCancelListener {
    final AppInfoFragment fragment;

    InfoCancelListener(AppInfoFragment appInfoFragment) {
        fragment = appInfoFragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.cancelRequest();
    }
}

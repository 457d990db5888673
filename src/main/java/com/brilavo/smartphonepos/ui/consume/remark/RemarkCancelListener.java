/*
 * Cancel listener for SellTagInfoFragment's loading dialog; it holds the fragment but does nothing
 * when the dialog is cancelled.
 */
package com.brilavo.smartphonepos.ui.consume.remark;

import android.content.DialogInterface;

class RemarkCancelListener implements DialogInterface.OnCancelListener {

    final SellTagInfoFragment fragment;

    RemarkCancelListener(SellTagInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }
}

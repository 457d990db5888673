/*
 * When the bound dialog is cancelled, it calls printReceipts with fragment.printModels and 1, then
 * switches the fragment to page 3.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import android.content.DialogInterface;

class DialogCancelListener implements android.content.DialogInterface.OnCancelListener {
    final CancleReadyFragment fragment;
    DialogCancelListener(CancleReadyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.printReceipts(fragment.printModels, 1);
        fragment.switchPage(3);
    }
}

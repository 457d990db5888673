/*
 * Dialog cancel listener that, whenever the dialog is cancelled, makes its PrintRyWxFragment run
 * cancelRequests.
 */
package com.brilavo.smartphonepos.ui.print;

import android.content.DialogInterface;

class PrintRyWxCancelListener implements DialogInterface.OnCancelListener {
    final PrintRyWxFragment fragment;
    PrintRyWxCancelListener(PrintRyWxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.cancelRequests();
    }
}

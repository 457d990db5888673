/*
 * Dialog cancel handler that stops the fragment's pending work by calling cancelPendingTasks when
 * the user cancels the dialog.
 */
package com.brilavo.smartphonepos.ui.main;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnCancelListener {
    final MainPageFragment fragment;

    CancelDialogListener(MainPageFragment mainPageFragment) {
        fragment = mainPageFragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        fragment.cancelPendingTasks();
    }
}

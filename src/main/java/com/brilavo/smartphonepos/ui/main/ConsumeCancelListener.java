/*
 * When the dialog it is attached to is cancelled, asks ConsumeOpFragment to stop its running tasks
 * through cancelTasks.
 */
package com.brilavo.smartphonepos.ui.main;

import android.content.DialogInterface;

class ConsumeCancelListener implements DialogInterface.OnCancelListener {
    final ConsumeOpFragment fragment;

    ConsumeCancelListener(ConsumeOpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.fragment.cancelTasks();
    }
}

/*
 * Dialog cancel listener that keeps a ConsumeFragment reference; onCancel is empty, so cancelling
 * the dialog triggers no further action.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.content.DialogInterface;

class ConsumeCancelListener implements DialogInterface.OnCancelListener {
    final ConsumeFragment fragment;


    ConsumeCancelListener(ConsumeFragment f) {
        fragment = f;
    }

    public void onCancel(DialogInterface dialog) {
    }
}

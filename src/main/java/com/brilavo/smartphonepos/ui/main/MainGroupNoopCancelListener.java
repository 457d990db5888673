/*
 * A dialog cancel listener that does nothing, so cancelling does not start the auto launch that
 * MainGroupCancelListener can trigger.
 */
package com.brilavo.smartphonepos.ui.main;

import android.content.DialogInterface;

class MainGroupNoopCancelListener implements DialogInterface.OnCancelListener {
    final MainGroupActivity activity;

    MainGroupNoopCancelListener(MainGroupActivity mainGroupActivity) {
        this.activity = mainGroupActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
    }
}

/*
 * When a dialog is cancelled, this restarts the activity's automatic launch, but only if the
 * activity reports that it has an auto app id.
 */
package com.brilavo.smartphonepos.ui.main;

import android.content.DialogInterface;

class MainGroupCancelListener implements DialogInterface.OnCancelListener {
    final MainGroupActivity activity;

    MainGroupCancelListener(MainGroupActivity mainGroupActivity) {
        this.activity = mainGroupActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (this.activity.hasAutoAppId()) {
            this.activity.startAutoLaunch();
        }
    }
}

/*
 * Click listener that calls the voice-permission activity's navigateBack method on any click of
 * its view.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.view.View;

class VoicePermissionClickListener implements View.OnClickListener {
    final VoicePermissionActivity activity;

    VoicePermissionClickListener(VoicePermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.navigateBack();
    }
}

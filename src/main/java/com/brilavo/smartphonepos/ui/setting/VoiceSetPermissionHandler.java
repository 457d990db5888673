/*
 * Handler attached to the voice permission setup fragment; it reads the message code but takes no
 * action for any message.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.os.Handler;
import android.os.Message;

class VoiceSetPermissionHandler extends Handler {
    final VoiceSetPermissionFragment fragment;

    VoiceSetPermissionHandler(VoiceSetPermissionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        int i = message.what;
    }
}

/*
 * Handler that applies a phone model picked from a list in the voice-permission fragment.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.os.Handler;
import android.os.Message;

import com.brilavo.smartphonepos.model.ClsTypeModel;

class VoicePermissionHandler extends Handler {
    final VoicePermissionFragment fragment;

    VoicePermissionHandler(VoicePermissionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 4096) {
            // arg1 is an index into phoneModels and must be in range; the entry's value becomes
            // selectedModel and is passed to showBrand.
            fragment.selectedModel = ((ClsTypeModel) fragment.phoneModels.get(message.arg1)).getValue();
            fragment.showBrand(fragment.selectedModel);
        }
    }
}

/*
 * Handler for the confirm fragment that returns at once when the fragment has no activity and
 * otherwise ignores every message, since its switch has only a default branch.
 */
package com.brilavo.smartphonepos.ui.consume.preauth;

import android.os.Handler;
import android.os.Message;

class PreAuthConfirmFragmentHandler extends Handler {
    final PreAuthConfirmFragment fragment;

    PreAuthConfirmFragmentHandler(PreAuthConfirmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        // Any exception raised inside is caught and dropped, so this handler never throws.
        try {
            if (this.fragment.getActivity() == null) {
                return;
            }
            switch (message.what) {
                default: {
                    return;
                }
            }
        } catch (Exception e) {
        }
    }
}

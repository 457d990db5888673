/*
 * Message handler for PreAuthFragment. After checking that the fragment is still attached, every
 * message code falls to the default branch, so no message has any effect.
 */
package com.brilavo.smartphonepos.ui.consume.preauth;

import android.os.Handler;
import android.os.Message;

class PreAuthFragmentHandler extends Handler {

    final PreAuthFragment fragment;

    PreAuthFragmentHandler(PreAuthFragment f) {
        fragment = f;
    }

    @Override
    public void handleMessage(Message msg) {

        try {
            if (fragment.getActivity() == null) {
                return;
            }
        } catch (Exception eee) {
        }

        switch (msg.what) {

            default:
                break;

        }

    }
}

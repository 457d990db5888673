/*
 * Handles messages for DoDownLoadMYFragment: what 4028 dismisses the fragment's inputHelper if it
 * exists, 4027 also finishes the host activity, and any other value is ignored.
 */
package com.brilavo.smartphonepos.ui.handover;

import android.os.Handler;
import android.os.Message;

class DownloadMessageHandler extends Handler {
    final DoDownLoadMYFragment fragment;

    DownloadMessageHandler(DoDownLoadMYFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            default:
                return;
            case 4028:
                if (this.fragment.inputHelper != null) {
                    this.fragment.inputHelper.dismiss();
                    return;
                }
                return;
            case 4027:
                if (this.fragment.inputHelper != null) {
                    this.fragment.inputHelper.dismiss();
                }
                // getActivity() is used without a null check, so a 4027 message must arrive while
                // the fragment is attached.
                this.fragment.getActivity().finish();
                return;
        }
    }
}

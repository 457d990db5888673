/*
 * Carries out UI requests for the password fragment. Code 100 shows the progress dialog if one
 * exists, and code 108 shows the text of the message's obj as a long toast. Messages that arrive
 * while the fragment has no activity are dropped.
 */
package com.brilavo.smartphonepos.ui.manager;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class PwdUiHandler extends Handler {
    final ManagerPwdFragment fragment;

    PwdUiHandler(ManagerPwdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        try {
            if (this.fragment.getActivity() != null) {
                switch (message.what) {
                    case 100:
                        if (this.fragment.progressDialog != null) {
                            this.fragment.progressDialog.show();
                            return;
                        }
                        return;
                    case 108:
                        // A null obj produces no toast, so anything that sends 108 must put the
                        // text in obj.
                        if (message.obj != null) {
                            Toast.makeText(this.fragment.getActivity(), message.obj.toString(), Toast.LENGTH_LONG).show();
                            return;
                        }
                        return;
                    case 4024:
                        int intValue = message.arg1;
                        return;
                    default:
                        return;
                }
            }
        } catch (Exception e) {

        }
    }
}

/*
 * Runs UI requests for a PrintRyWxFragment on this handler's looper, chosen by msg.what, and drops
 * them once the fragment has no activity.
 */
package com.brilavo.smartphonepos.ui.print;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class PrintRyWxToastHandler extends Handler {
    final PrintRyWxFragment fragment;
    PrintRyWxToastHandler(PrintRyWxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            if (fragment.getActivity() == null) {
                return;
            }
            switch (msg.what) {
                // Code 100 shows the progress dialog only if the fragment has created one.
                case 100:
                    if (fragment.progressDialog != null) {
                        fragment.progressDialog.show();
                    }
                    break;
                // Code 108 shows the text of msg.obj as a toast; a null obj shows nothing.
                case 108:
                    if (msg.obj != null) {
                        Toast.makeText(fragment.getActivity(),
                                msg.obj.toString(), 3000).show();
                    }
                    break;
                // Code 1003 passes the text to showMessage, with arg1 equal to 1 as the success
                // flag and any other value as failure.
                case 1003:
                    if (msg.obj != null) {
                        boolean isOk = (msg.arg1 == 1);
                        fragment.showMessage(msg.obj.toString(), isOk);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }
};

/*
 * Handles the two query result codes, 1123 and 2123, for CanclePayFragment. For both codes the
 * progress dialog is dismissed only while the fragment reports isActive. Then arg1 1 reopens the
 * query dialog for 1123, or shows a long toast from a string resource for 2123. arg1 2 posts code
 * 3 with no obj to dialogHandler when dialogHandler exists. Other codes and arg1 values change
 * nothing.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brilavo.smartphonepos.sxnx.R;

class CancelQueryHandler extends Handler {
    final CanclePayFragment fragment;

    CancelQueryHandler(CanclePayFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 1123) {
            if (this.fragment.progressDialog != null && this.fragment.isActive) {
                this.fragment.progressDialog.dismiss();
            }
            if (message.arg1 == 1) {
                this.fragment.startQueryDialog();
            } else if (message.arg1 == 2 && this.fragment.dialogHandler != null) {
                this.fragment.dialogHandler.sendMessage(this.fragment.dialogHandler.obtainMessage(3));
            }
        } else if (message.what != 2123) {
        } else {
            if (this.fragment.progressDialog != null && this.fragment.isActive) {
                this.fragment.progressDialog.dismiss();
            }
            if (message.arg1 == 1) {
                Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.qcxqhwl), Toast.LENGTH_LONG).show();
            } else if (message.arg1 == 2 && this.fragment.dialogHandler != null) {
                this.fragment.dialogHandler.sendMessage(this.fragment.dialogHandler.obtainMessage(3));
            }
        }
    }
}

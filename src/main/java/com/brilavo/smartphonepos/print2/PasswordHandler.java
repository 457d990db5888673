/*
 * Runs the enter-then-confirm password flow for PasswordBridge. Message 1 stores the first entry
 * and opens the confirm dialog. Message 2 compares the two entries, sending the password to the
 * parent as 4450 when they match, or clearing both and asking again when they differ. Message 4028
 * sends 4450 with an empty password.
 */
package com.brilavo.smartphonepos.print2;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brilavo.smartphonepos.dialog.PasswordInputDialog;
import com.brilavo.smartphonepos.sxnx.R;

class PasswordHandler extends Handler {
    final PasswordBridge owner;

    PasswordHandler(PasswordBridge bridge) {
        this.owner = bridge;
    }

    @Override
    public void handleMessage(Message msg) {
        PasswordInputDialog pwdDlg;
        switch (msg.what) {
            // A null obj in case 1 or case 2 is ignored, so no dialog follows and nothing is sent.
            case 1:
                if (msg.obj != null) {
                    this.owner.firstPwd = msg.obj.toString();
                    pwdDlg = new PasswordInputDialog(this.owner.activity, R.style.dialogstyle2, this.owner.pwdHandler, 2);
                    pwdDlg.setRequestId(2);
                    pwdDlg.show();
                    return;
                }
                return;
            case 2:
                if (msg.obj != null) {
                    this.owner.secondPwd = msg.obj.toString();
                    if (this.owner.secondPwd.equals(this.owner.firstPwd)) {
                        // Sends what 4450 carries: arg1 and arg2 are both 1, and obj holds the
                        // matched password.
                        this.owner.parentHandler.sendMessage(this.owner.parentHandler.obtainMessage(4450, 1, 1, this.owner.secondPwd));
                        return;
                    }
                    // On a mismatch both entries are cleared, so the next round's comparison
                    // cannot reuse the old first entry.
                    this.owner.firstPwd = "";
                    this.owner.secondPwd = "";
                    pwdDlg = new PasswordInputDialog(this.owner.activity, R.style.dialogstyle2, this.owner.pwdHandler, 2);
                    // The reopened dialog is given request id 1 but mode 2.
                    pwdDlg.setRequestId(1);
                    pwdDlg.show();
                    Toast.makeText(this.owner.activity, "两次密码不一致，请重新输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            // Reports an empty password under the same 4450 code as a successful match.
            case 4028:
                this.owner.parentHandler.sendMessage(this.owner.parentHandler.obtainMessage(4450, 1, 1, ""));
                return;
            default:
                return;
        }
    }
}

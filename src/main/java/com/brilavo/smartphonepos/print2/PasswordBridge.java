/*
 * Lets page script start a two-entry password setup. gotoPwd1 opens the first input dialog and
 * gotoPwd2 opens the confirm dialog directly. Both dialogs report to pwdHandler, which keeps the
 * entries in firstPwd and secondPwd and sends the confirmed value to parentHandler.
 */
package com.brilavo.smartphonepos.print2;

import android.app.Activity;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.brilavo.smartphonepos.dialog.PasswordInputDialog;
import com.brilavo.smartphonepos.sxnx.R;

public class PasswordBridge {
    Activity activity;
    /**
     * Filled by PasswordHandler when the first dialog returns, and reset to "" on a mismatch.
     */
    String firstPwd;
    Handler parentHandler;
    String secondPwd;
    /**
     * Shared by every dialog this bridge opens, so all entries land in the same fields.
     */
    Handler pwdHandler = new PasswordHandler(this);

    public PasswordBridge(Activity ac, Handler _p) {
        this.activity = ac;
        this.parentHandler = _p;
    }

    @JavascriptInterface
    public void gotoPwd1() {
        PasswordInputDialog pwdDlg = new PasswordInputDialog(this.activity, R.style.dialogstyle2, this.pwdHandler, 1);
        pwdDlg.setRequestId(1);
        pwdDlg.show();
    }

    @JavascriptInterface
    public void gotoPwd2() {
        PasswordInputDialog pwdDlg = new PasswordInputDialog(this.activity, R.style.dialogstyle2, this.pwdHandler, 2);
        pwdDlg.setRequestId(2);
        pwdDlg.show();
    }
}

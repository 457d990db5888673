/*
 * Stops the find-password fragment's timers when a dialog is cancelled, so no countdown keeps
 * running after cancellation.
 */
package com.brilavo.smartphonepos.ui.account;

import android.content.DialogInterface;

class FindPwdCancelListener implements DialogInterface.OnCancelListener {

    final FindPwdFragment findPwdFragment;
    FindPwdCancelListener(FindPwdFragment findPwdFragment) {
        this.findPwdFragment = findPwdFragment;
    }

    public void onCancel(DialogInterface dialog) {

        findPwdFragment.stopTimers();
    }

}

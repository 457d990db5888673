/*
 * Forwards every message to the find-password fragment's handleMessage on the thread of the Looper
 * this Handler is bound to.
 */
package com.brilavo.smartphonepos.ui.account;

import android.os.Handler;
import android.os.Message;

class FindPwdMessageHandler extends Handler {

    final FindPwdFragment findPwdFragment;
    FindPwdMessageHandler(FindPwdFragment findPwdFragment) {
        this.findPwdFragment = findPwdFragment;
    }

    @Override
    public void handleMessage(Message msg) {

        findPwdFragment.handleMessage(msg);
    }

}

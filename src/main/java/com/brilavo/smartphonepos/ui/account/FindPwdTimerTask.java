/*
 * Timer task that reports the current countdown value to the fragment's handler as a what-1
 * message and then decrements it by one.
 */
package com.brilavo.smartphonepos.ui.account;

import android.os.Message;

import java.util.TimerTask;

class FindPwdTimerTask extends TimerTask {

    final FindPwdFragment findPwdFragment;
    FindPwdTimerTask(FindPwdFragment findPwdFragment) {
        this.findPwdFragment = findPwdFragment;
    }

    public void run() {

        Message message = Message.obtain();
        message.what = 1;
        // Reading the value before decrementing means a tick at 60 sends 60 and leaves 59 for the
        // next tick.
        message.obj = findPwdFragment.countdownSeconds;
        findPwdFragment.findPwdHandler.sendMessage(message);
        findPwdFragment.countdownSeconds--;
    }

}

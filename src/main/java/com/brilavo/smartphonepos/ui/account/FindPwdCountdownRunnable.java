/*
 * Drives the get-code button's countdown by showing the remaining seconds and then rescheduling
 * one second later until the count runs out.
 */
package com.brilavo.smartphonepos.ui.account;

import com.brilavo.smartphonepos.sxnx.R;

class FindPwdCountdownRunnable implements Runnable {

    final FindPwdFragment findPwdFragment;
    FindPwdCountdownRunnable(FindPwdFragment findPwdFragment) {
        this.findPwdFragment = findPwdFragment;
    }

    public void run() {

        // The label is set from the count before it is decremented, so the number shown is the
        // value left at this tick.
        findPwdFragment.getCodeButton.setText(String.format("%ds后再获取",findPwdFragment.retryCount));
        findPwdFragment.retryCount--;
        // With retryCount 2, the button shows 2, the count drops to 1 and the task is reposted. It
        // then shows 1, drops to 0 and restores the button text.
        if(findPwdFragment.retryCount > 0) {
            findPwdFragment.findPwdHandler.postDelayed(findPwdFragment.countdownTask, 1000);
        }
        else {
            findPwdFragment.getCodeButton.setText(findPwdFragment.getString(R.string.get_code));
        }
    }

}

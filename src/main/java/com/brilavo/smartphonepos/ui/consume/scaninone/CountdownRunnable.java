/*
 * Drives a one-second countdown on the fragment: each run decrements countdownSeconds, refreshes
 * the wait dialog text while countdownRunning is set, and reposts itself through the fragment's
 * handler. When the count reaches zero it stops reposting, and unless the fragment is already
 * finishing it shows a two-button message dialog whose result goes to uiHandler, then stops the
 * countdown.
 */
package com.brilavo.smartphonepos.ui.consume.scaninone;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.LogUtil2;

class CountdownRunnable implements Runnable {
    final ScanInOneFragment fragment;

    CountdownRunnable(ScanInOneFragment scanInOneFragment) {
        this.fragment = scanInOneFragment;
    }

    @Override
    public void run() {
        this.fragment.countdownSeconds--;
        // The decrement comes first, so a countdown started at 1 takes this timeout branch on its
        // very first run.
        if (this.fragment.countdownSeconds <= 0) {
            LogUtil2.log(this.fragment.getActivity(), "refreshLeftTime Timeover need choose -> isPaySuccess:" + this.fragment.finishing);
            if (!this.fragment.finishing) {
                DialogHelper.createMessageDialog(this.fragment.getActivity(), this.fragment.getString(R.string.kdsjnwcxdjy), 2, 8201, "\u7ee7\u7eed\u67e5\u8be2", "\u9000\u51fa", false, this.fragment.uiHandler);
                this.fragment.stopCountdown();
            }
            return;
        }
        // Nothing is drawn once a cancelled dialog has cleared countdownRunning, but the tick
        // below is still scheduled.
        if (this.fragment.waitDialog != null && this.fragment.countdownRunning) {
            this.fragment.waitDialog.show();
            this.fragment.waitDialog.setCancelable(this.fragment.countdownCancelable);
            StringBuffer stringBuffer = new StringBuffer();
            // For example, a message "Waiting" with 12 seconds left becomes "Waiting 12S", with
            // extraTip added on a new line when it is set.
            stringBuffer.append(String.format(this.fragment.countdownMessage + " %dS", new Object[]{Integer.valueOf(this.fragment.countdownSeconds)}));
            if (this.fragment.extraTip != null) {
                stringBuffer.append("\r\n");
                stringBuffer.append(this.fragment.extraTip);
            }
            this.fragment.waitDialog.setMessageSingleLine(stringBuffer.toString(), false);
        }
        // Reposts the fragment's countdownRunnable field, not this object, one second later.
        this.fragment.handler.postDelayed(this.fragment.countdownRunnable, 1000);
    }
}

/*
 * Ticks once per second on the fragment's handler: it counts countdownSeconds down and refreshes
 * the wait dialog text. At zero it stops rescheduling. Unless the fragment is finishing, it then
 * opens a message dialog that reports to dialogHandler with code 8201, and resets the countdown.
 */
package com.brilavo.smartphonepos.ui.consume.wxpay;

import android.annotation.SuppressLint;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.LogUtil2;

class CountdownRunnable implements Runnable {
    final NetPayFragment fragment;

    CountdownRunnable(NetPayFragment fragment) {
        this.fragment = fragment;
    }
    @SuppressLint("DefaultLocale")
    @Override
    public void run() {
        fragment.countdownSeconds--;
        // Returning without reposting leaves the loop stopped until something posts
        // countdownRunnable again.
        if (fragment.countdownSeconds <= 0) {
            LogUtil2.log(fragment.getActivity(), "refreshLeftTime Timeover need choose -> isPaySuccess:" + fragment.isFinishing);
            if (!fragment.isFinishing) {
                DialogHelper.createMessageDialog(fragment.getActivity(),
                        fragment.getString(R.string.kdsjnwcxdjy), 2, 8201, "\u7ee7\u7eed\u67e5\u8be2", "\u9000\u51fa", false,
                        fragment.dialogHandler);
                fragment.resetCountdown();
            }

            return;
        }
        // The text is the wait message plus the seconds left, so 30 gives "<message> 30S", with
        // extraMessage on a second line when it is set.
        if (fragment.waitDialog != null && fragment.countingDown) {
            fragment.waitDialog.show();
            fragment.waitDialog.setCancelable(fragment.waitCancelable);
            StringBuffer sb = new StringBuffer();
            sb.append(String.format(fragment.waitMessage + " %dS",
                    fragment.countdownSeconds));
            if (fragment.extraMessage != null) {
                sb.append("\r\n");
                sb.append(fragment.extraMessage);
            }
            fragment.waitDialog.setMessageSingleLine(sb.toString(), false);
        }

        fragment.handler.postDelayed(fragment.countdownRunnable, 1000);
    }
}

/*
 * Timer tick that lowers activity.countdown by one per run; once countdown is zero, every later
 * tick sends code 1001 to activity.dialogHandler until the timer stops.
 */
package com.brilavo.smartphonepos.ui.consume;

import java.util.TimerTask;

class CountdownTask extends TimerTask {
    final CheckAmtActivity activity;


    CountdownTask(CheckAmtActivity a) {
        activity = a;
    }

    public void run() {
        if (activity.countdown > 0) {
            activity.countdown--;
        } else {
            activity.dialogHandler.sendEmptyMessage(1001);
        }
    }
}

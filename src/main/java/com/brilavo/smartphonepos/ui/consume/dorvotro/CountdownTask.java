/*
 * Timer task that decrements the activity's countdownSeconds on each run; once it reaches zero,
 * every further run sends code 1001 to dialogHandler until the timer is stopped.
 */
package com.brilavo.smartphonepos.ui.consume.dorvotro;

import java.util.TimerTask;

class CountdownTask extends TimerTask {
    final DorvoTroActivity activity;

    CountdownTask(DorvoTroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.countdownSeconds > 0) {
            --activity.countdownSeconds;
        } else {
            activity.dialogHandler.sendEmptyMessage(1001);
        }
    }
}

/*
 * Timer tick for CancleReadyFragment. Each run lowers countdown by one while it is positive; once
 * it reaches 0, every later run posts code 4097 to the fragment's handler.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import java.util.TimerTask;

class CountdownTask extends TimerTask {
    final CancleReadyFragment fragment;

    CountdownTask(CancleReadyFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (this.fragment.countdown > 0) {
            this.fragment.countdown = this.fragment.countdown - 1;
        } else {
            this.fragment.handler.sendEmptyMessage(4097);
        }
    }
}

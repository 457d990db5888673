/*
 * Timer task that lowers the fragment's shared countdown by one on each run, and once it is zero
 * posts message 4097 to the fragment's handler on every later run.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import java.util.TimerTask;

/**
 * 读卡倒计时
 */
class CancelFlowCountdownTask extends TimerTask {
    final CancleReadyFragment fragment;
    
    CancelFlowCountdownTask(CancleReadyFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void run() {
        if (fragment.countdown > 0)
            fragment.countdown--;
        else
            fragment.handler.sendEmptyMessage(4097);
    }
}

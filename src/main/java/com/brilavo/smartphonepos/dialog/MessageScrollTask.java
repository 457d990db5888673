/*
 * While the owner's messages list is not empty, logs its first entry and schedules the owner's
 * messageRunnable after 3000 ms; once the list is empty, no further run is scheduled.
 */
package com.brilavo.smartphonepos.dialog;

import com.brilavo.smartphonepos.util.ScreenUtil;

class MessageScrollTask implements Runnable {
    final UpdateDialog owner;

    MessageScrollTask(UpdateDialog dialog) {
        owner = dialog;
    }

    @Override
    public void run() {
        if (owner.messages.size() > 0) {
            String text = owner.messages.get(0);
            ScreenUtil.logDebug("setMsg:", text);
            owner.handler.postDelayed(owner.messageRunnable, 3000L);
        }
    }
}

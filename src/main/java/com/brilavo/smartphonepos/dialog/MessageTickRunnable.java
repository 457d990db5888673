/*
 * Periodic task for SelectDialog2: while the dialog's messages list is non-empty it logs the first
 * message and re-posts rotateTask on the dialog's Handler after three seconds.
 */
package com.brilavo.smartphonepos.dialog;

import com.brilavo.smartphonepos.util.ScreenUtil;

class MessageTickRunnable implements Runnable {
    final SelectDialog2 dialog;

    MessageTickRunnable(SelectDialog2 dialog) {
        this.dialog = dialog;
    }

    public void run()
    {
        if (dialog.messages.size() > 0)
        {
            ScreenUtil.logDebug("setMsg:", dialog.messages.get(0));
            dialog.handler.postDelayed(dialog.rotateTask, 3000L);
        }
    }
}

package com.brilavo.smartphonepos.dialog;

/**
 * Its own instance is hideTask, so it reposts itself every 3 seconds until pendingItems is empty.
 */
class DelayedRetryTask implements Runnable {
    final MessageDialog dialog;

    DelayedRetryTask(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // Reschedules the dialog's task every 3 seconds while items are pending
        if (dialog.pendingItems.size() > 0) {
            dialog.handler.postDelayed(dialog.hideTask, 3000L);
        }
    }
}

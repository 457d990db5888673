/*
 * When run, schedules the dialog's dismissTask on its handler three seconds later, but only if the
 * dialog's messages list is non-empty.
 */
package com.brilavo.smartphonepos.dialog;

class DelayedPostRunnable implements Runnable {
    final PrivacyPolicyDialog holder;

    DelayedPostRunnable(PrivacyPolicyDialog holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        if (holder.messages.size() > 0) {
            holder.handler.postDelayed(holder.dismissTask, 3000L);
        }
    }
}

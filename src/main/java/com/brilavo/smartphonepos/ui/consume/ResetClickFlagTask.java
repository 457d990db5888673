/*
 * Delayed task posted from PayConsumeHandler that clears the fragment's isDoPay guard, skipping
 * this once the fragment has no activity.
 */
package com.brilavo.smartphonepos.ui.consume;

class ResetClickFlagTask implements Runnable {
    final PayConsumeHandler owner;

    ResetClickFlagTask(PayConsumeHandler payConsumeHandler) {
        this.owner = payConsumeHandler;
    }

    @Override
    public void run() {
        if (this.owner.fragment.getActivity() != null) {
            this.owner.fragment.isDoPay = false;
        }
    }
}

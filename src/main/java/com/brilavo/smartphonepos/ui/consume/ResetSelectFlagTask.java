/*
 * Posted two seconds after an accepted payment-type tap to clear isDoPay so taps are accepted
 * again, unless the fragment has detached.
 */
package com.brilavo.smartphonepos.ui.consume;

class ResetSelectFlagTask implements Runnable {
    final PayTypeClickListener listener;

    ResetSelectFlagTask(PayTypeClickListener payTypeClickListener) {
        this.listener = payTypeClickListener;
    }

    @Override
    public void run() {
        if (this.listener.fragment.getActivity() != null) {
            this.listener.fragment.isDoPay = false;
        }
    }
}

/*
 * Starts the app list load and shows the waiting dialog, but only while the fragment is still
 * added, because getString needs an attached fragment.
 */
package com.brilavo.smartphonepos.ui.main;

import com.brilavo.smartphonepos.sxnx.R;

class MyAppLoadRunnable implements Runnable {
    private final MyAppFragment owner;

    MyAppLoadRunnable(MyAppFragment myAppFragment) {
        this.owner = myAppFragment;
    }

    @Override
    public void run() {
        if (owner.isAdded()) {
            owner.loadApps();
            owner.showLoading(owner.getString(R.string.waitting));
        }
    }
}

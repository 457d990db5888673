/*
 * Asks the fragment to request its report, but skips the request when getActivity returns null at
 * run time.
 */
package com.brilavo.smartphonepos.ui.main;

class MainPageDelayedRefreshRunnable implements Runnable {
    final MainPageFragment fragment;

    MainPageDelayedRefreshRunnable(MainPageFragment mainPageFragment) {
        this.fragment = mainPageFragment;
    }

    @Override
    public void run() {
        if (this.fragment.getActivity() != null) {
            this.fragment.requestReport();
        }
    }
}

package com.brilavo.smartphonepos.ui.consume.scaninone;

/**
 * Schedules another status query on the fragment after three seconds.
 */
class QueryRetryTask implements Runnable {
    final ScanInOneHandler2 callback;

    QueryRetryTask(ScanInOneHandler2 callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.schedulePoll(3000L);
    }
}

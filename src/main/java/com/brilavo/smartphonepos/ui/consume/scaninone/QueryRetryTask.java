package com.brilavo.smartphonepos.ui.consume.scaninone;

/**
 * Schedules another status query on the fragment after three seconds.
 */
class QueryRetryTask implements Runnable {
    final ScanInOneCallback callback;

    QueryRetryTask(ScanInOneCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.queryDelayed(3000L);
    }
}

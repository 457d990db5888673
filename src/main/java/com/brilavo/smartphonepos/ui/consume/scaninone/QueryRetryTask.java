/*
 * Runnable that, when run, asks the handler's fragment to schedule another poll after 3000 ms.
 */
package com.brilavo.smartphonepos.ui.consume.scaninone;

class QueryRetryTask implements Runnable {
    final ScanInOneMainHandler callback;

    QueryRetryTask(ScanInOneMainHandler callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.schedulePoll(3000L);
    }
}

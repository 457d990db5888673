/*
 * Runnable that reloads the report. Only while the fragment is still added does it cancel pending
 * tasks and then call requestReport.
 */
package com.brilavo.smartphonepos.ui.main;

class ConsumeRefreshTask implements Runnable {
    final ConsumeOpFragment fragment;

    ConsumeRefreshTask(ConsumeOpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (this.fragment.isAdded()) {
            this.fragment.cancelTasks();
            this.fragment.requestReport();
        }
    }
}

/*
 * Polls for the pay result once per second while the fragment waits for a payment to be confirmed.
 * Each run decrements queryRetryLimit and shows it in the wait dialog, then reposts the fragment's
 * queryRunnable while a payment is in progress, or while retries remain and no exit was requested.
 * Otherwise it removes the pending query task, resets the download and end-check states, stops
 * pollRunnable and queryRunnable, sets payQueryFailed and cancelPending, and calls
 * finishWithResult. Nothing happens once the fragment is detached or finishing.
 */
package com.brilavo.smartphonepos.ui.consume.scaninone;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.Logger;

class QueryCheckRunnable implements Runnable {
    final ScanInOneFragment fragment;

    QueryCheckRunnable(ScanInOneFragment scanInOneFragment) {
        this.fragment = scanInOneFragment;
    }

    @Override
    public void run() {
        if (this.fragment.getActivity() == null) {
            return;
        }
        if (this.fragment.finishing) {
            return;
        }
        // Counting down before the checks means a limit of 3 shows "...2", "...1", "...0", and the
        // run that shows 0 takes the close branch unless paying is set; below zero the timeout
        // text replaces the count.
        this.fragment.queryRetryLimit--;
        Logger.logDebug("currLeftTime", this.fragment.queryRetryLimit + " ");
        if (this.fragment.queryRetryLimit >= 0) {
            this.fragment.showWaitDialog(this.fragment.getString(R.string.query_confirm_wait) + "..." + this.fragment.queryRetryLimit, false);
        } else {
            this.fragment.showWaitDialog(this.fragment.getString(R.string.wait_query_ot), false);
        }
        this.fragment.scanMode = false;
        // While paying is set, polling goes on regardless of the retry limit or an exit request.
        if (this.fragment.paying) {
            // Removing before posting leaves at most one queued queryRunnable, even when this runs
            // from several places.
            this.fragment.handler.removeCallbacks(this.fragment.queryRunnable);
            this.fragment.handler.postDelayed(this.fragment.queryRunnable, 1000);
        } else if (this.fragment.queryRetryLimit > 0 && !this.fragment.cancelPending) {
            this.fragment.handler.removeCallbacks(this.fragment.queryRunnable);
            this.fragment.handler.postDelayed(this.fragment.queryRunnable, 1000);
        } else {
            // time is up or exit was requested: cancel the pending query and close the order
            this.fragment.showWaitDialog(this.fragment.getString(R.string.close_order_wait), false);
            LogUtil2.log(this.fragment.getActivity(), "cancleCheckRunnableReadyExit-->exitLeftTime:" + this.fragment.queryRetryLimit + "_isWantExit:" + this.fragment.cancelPending + "_isCheckTask:" + this.fragment.payQueryFailed);
            try {
                // Removal errors are only printed, so the close-down steps below still run.
                TaskManager.getInstance().removeByTimestamp(this.fragment.queryCallback.getTimestamp());
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.fragment.downloadState = 0;
            this.fragment.endCheckState = 0;
            this.fragment.mainHandler.removeCallbacks(this.fragment.pollRunnable);
            this.fragment.showWaitDialog(this.fragment.getString(R.string.close_order_wait), false);
            this.fragment.handler.removeCallbacks(this.fragment.queryRunnable);
            // With both flags set, CheckTaskRunnable no longer calls queryTrade, and any later run
            // skips the retry branch.
            this.fragment.payQueryFailed = true;
            this.fragment.cancelPending = true;
            this.fragment.finishWithResult();
        }
    }
}

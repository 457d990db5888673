/*
 * One tick of a wait-for-confirmation loop on fragment.handler. Each run decrements
 * queryRetryCount, shows it in the wait dialog, and reposts cancelWaitRunnable a second later
 * while paying, or while retries remain and no cancel was asked for. Otherwise it removes the
 * pending query task, zeroes flowState and lifeState, stops status queries, sets queryFailed and
 * isCancelRequested, and calls finishPayment.
 */
package com.brilavo.smartphonepos.ui.consume.wxpay;

import android.app.Activity;

import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.Logger;

class QueryTimerRunnable implements Runnable {
    final NetPayFragment fragment;

    QueryTimerRunnable(NetPayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        if (fragment.isFinishing) {
            return;
        }
        // Starting from 1: this run shows "...0" and exits unless still paying. If still paying,
        // the next run reaches -1, shows the timeout text, clears isPaying and takes the exit
        // branch.
        fragment.queryRetryCount--;
        Logger.logDebug("currLeftTime", fragment.queryRetryCount + " ");
        String dspInfo;
        if (fragment.queryRetryCount >= 0) {
            dspInfo = fragment.getString(R.string.query_confirm_wait) + "..." + fragment.queryRetryCount;
        } else {
            dspInfo = fragment.getString(R.string.wait_query_ot);
            fragment.isPaying = false;
        }
        fragment.showWaitDialog(dspInfo, false);
        fragment.isScanMode = false;
        if (fragment.isPaying) {
            fragment.handler.removeCallbacks(fragment.cancelWaitRunnable);
            fragment.handler.postDelayed(fragment.cancelWaitRunnable, 1000);
        } else {
            if (fragment.queryRetryCount > 0 && !fragment.isCancelRequested) {
                fragment.handler.removeCallbacks(fragment.cancelWaitRunnable);
                fragment.handler.postDelayed(fragment.cancelWaitRunnable, 1000);
            } else {
                // 超时或请求退出：取消任务并关闭订单
                fragment.showWaitDialog(fragment.getString(R.string.close_order_wait), false);
                LogUtil2.log(fragment.getActivity(), "cancleCheckRunnableReadyExit-->exitLeftTime:" + fragment.queryRetryCount + "_isWantExit:" + fragment.isCancelRequested + "_isCheckTask:" + fragment.queryFailed);
                try {
                    // Removing the task can throw; the error is printed and the shutdown steps
                    // continue.
                    TaskManager.getInstance().removeByTimestamp(fragment.queryRequest.getTimestamp());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // States are reset and the status-query callback removed before finishPayment, so
                // no poll fires while the order closes.
                fragment.flowState = 0;
                fragment.lifeState = 0;

                fragment.queryHandler.removeCallbacks(fragment.getQueryStatusRunnable);
                fragment.showWaitDialog(fragment.getString(R.string.close_order_wait), false);
                fragment.handler.removeCallbacks(fragment.cancelWaitRunnable);
                fragment.queryFailed = true;
                fragment.isCancelRequested = true;
                fragment.finishPayment();
            }
        }
    }
}

/*
 * Runnable that shows the activity's wait dialog with a querying text and false as the second
 * argument, reaching the activity through the listener's activity field.
 */
package com.brilavo.smartphonepos.ui.consume;

class QueryRunnable implements Runnable {
    final CheckAmtActivity.QueryListener listener;


    QueryRunnable(CheckAmtActivity.QueryListener l) {
        listener = l;
    }

    public void run() {
        listener.activity.showWaitDialog("查询中", false);
    }
}

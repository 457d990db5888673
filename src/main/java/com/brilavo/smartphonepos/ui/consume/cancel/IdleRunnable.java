/*
 * Runnable whose run does nothing; it keeps the CancelReadyHandler that starts it.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

class IdleRunnable implements Runnable {
    final CancelReadyHandler handler;
    IdleRunnable(CancelReadyHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // 空操作
    }
}

/*
 * Runnable bound to a PayCardHandler whose run does nothing, so running it has no effect.
 */
package com.brilavo.smartphonepos.ui.consume;

class NoOpTask implements Runnable {
    final PayCardHandler owner;

    NoOpTask(PayCardHandler payCardHandler) {
        this.owner = payCardHandler;
    }

    @Override
    public void run() {
    }
}

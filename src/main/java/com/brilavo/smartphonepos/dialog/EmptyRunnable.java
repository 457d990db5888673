/*
 * A Runnable holding an InputCodeDialog reference; its run method has an empty body.
 */
package com.brilavo.smartphonepos.dialog;

class EmptyRunnable implements Runnable {
    final InputCodeDialog dialog;

    EmptyRunnable(InputCodeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
    }
}

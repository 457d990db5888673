package com.brilavo.smartphonepos.util;

import android.os.Looper;

/**
 * The background thread whose handler eventually dispatches Task to the thread pool
 */
class LooperThread extends Thread {
    final ImageLoader loader;

    LooperThread(ImageLoader loader) {
        super();
        this.loader = loader;
    }

    @Override
    public void run() {
        // Must run before the TaskHandler is built so the handler binds to this thread's looper.
        Looper.prepare();

        loader.dispatchHandler = new TaskHandler(this);
        // Released only after dispatchHandler is assigned, so a thread that acquires
        // dispatcherReady sees the handler set.
        loader.dispatcherReady.release();

        Looper.loop();
    }
}

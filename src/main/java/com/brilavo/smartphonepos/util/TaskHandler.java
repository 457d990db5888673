package com.brilavo.smartphonepos.util;

import android.os.Handler;
import android.os.Message;

/**
 * The handler running in background thread, dispatches next task and acquires a permit of
 * threadPermits
 */
class TaskHandler extends Handler {
    final LooperThread owner;

    TaskHandler(LooperThread looperThread) {
        super();
        owner = looperThread;
    }

    /**
     * Sends one task to the pool, then blocks this looper thread until a permit is free, which
     * limits how fast tasks are dispatched. LoadTask.run releases a permit when it finishes.
     */
    @Override
    public void handleMessage(Message msg) {
        owner.loader.threadPool.execute(owner.loader.takeTask());

        try {
            owner.loader.threadPermits.acquire();
        } catch (InterruptedException e) {
        }
    }
}

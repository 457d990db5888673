/*
 * Hands Runnables to a fixed pool of maxNum threads. Tasks beyond that number wait in a queue, and
 * a maxNum below 1 makes the constructor throw.
 */
package com.brilavo.smartphonepos.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor implements Dispatcher {

    private ExecutorService pool;

    public TaskExecutor(int maxNum) {
        this.pool = Executors.newFixedThreadPool(maxNum);
    }

    public void execute(Runnable task) {
        if(this.pool != null)
            this.pool.execute(task);
    }

}

/*
 * Base for runnable tasks that can be cancelled; the constructor stamps its TaskKey with the
 * current time, which TaskQueue.removeByTimestamp later matches against.
 */
package com.brilavo.smartphonepos.scheduler;

public abstract class ScheduledTask implements Runnable {

    private TaskKey key;

    public ScheduledTask(TaskKey key) {
        this.key = key;
        this.key.setTimestamp(System.currentTimeMillis());
    }

    public String getKey() {
        return this.key != null ? this.key.getKey() : "";
    }

    public long getTimestamp() {
        return this.key != null ? this.key.getTimestamp() : 0;
    }

    public abstract void cancel();

}

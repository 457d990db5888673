/*
 * Keeps ScheduledTasks that subclasses manage, beside a TaskExecutor sized at construction. Each
 * removal method is synchronized, so removals never interleave. Removal by timestamp or by key
 * also cancels the task, while remove() does not.
 */
package com.brilavo.smartphonepos.scheduler;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class TaskQueue {

    protected TaskExecutor executor;
    protected ArrayList<ScheduledTask> tasks;

    protected TaskQueue(int poolSize) {
        this.executor = new TaskExecutor(poolSize);
        this.tasks = new ArrayList<>();
    }

    /**
     * Stops at the first task whose timestamp matches, so of two tasks stamped in the same
     * millisecond, only the one listed earlier is removed and cancelled.
     */
    public synchronized void removeByTimestamp(long timestamp) {
        if(this.tasks == null)
            return ;
        ScheduledTask needReove = null;
        for(ScheduledTask task : tasks) {
            if(timestamp == task.getTimestamp()) {
                needReove = task;
                break;
            }
        }
        if(needReove != null) {
            tasks.remove(needReove);
            needReove.cancel();
        }
    }

    /** Removes this task without cancelling it, as a finished run does. */
    public synchronized void remove(ScheduledTask task) {
        tasks.remove(task);
    }

    /**
     * Removes and cancels every task with an equal key, going through the iterator so that
     * removing mid-loop does not throw ConcurrentModificationException.
     */
    public synchronized void removeByKey(String key) {
        if(this.tasks == null)
            return ;
        Iterator<ScheduledTask> iterator = tasks.iterator();
        while(iterator.hasNext()) {
            ScheduledTask task = iterator.next();
            if(key.equals(task.getKey())) {
                task.cancel();
                iterator.remove();
            }
        }
    }

}

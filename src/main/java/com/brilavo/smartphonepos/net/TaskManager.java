/*
 * Process-wide task queue: getInstance lazily creates the single instance under a static lock, and
 * submit wraps each task and a newly created provider in a TaskRunner that the inherited executor
 * runs.
 */
package com.brilavo.smartphonepos.net;

import android.content.Context;

import com.brilavo.smartphonepos.scheduler.TaskQueue;

public class TaskManager
  extends TaskQueue
{
  private static TaskManager Instance = null;
  private static Object lock = new Object();
  
  private TaskManager()
  {
    super(3);
  }
  
  public static final TaskManager getInstance()
  {
    synchronized (lock)
    {
      if (Instance == null) {
        Instance = new TaskManager();
      }
      return Instance;
    }
  }
  
  public synchronized void submit(Context context, String key, int priority, AbstractResultTask task, ProviderFactory factory)
  {
    TaskRunner runner = new TaskRunner(context, key, priority, task, factory.create());
    // The runner is added before execute, so even a run that finishes at once finds itself in the
    // list when it removes itself.
    this.tasks.add(runner);
    this.executor.execute(runner);
  }
}

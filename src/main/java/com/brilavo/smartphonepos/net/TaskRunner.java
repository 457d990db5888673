/*
 * Runs one submitted task on the executor: it sets the thread priority, asks the provider for its
 * key's result, and passes that result and the stop flag to the task, or passes an error string if
 * anything throws. cancel and run share the StopState flag: cancel sets it to 1 and stops the
 * provider, and the end of run sets it to 2. A provider of null makes run do nothing but the
 * cleanup.
 */
package com.brilavo.smartphonepos.net;

import android.content.Context;
import android.os.Process;

import com.brilavo.smartphonepos.model.ResultDataModel;
import com.brilavo.smartphonepos.model.StopState;
import com.brilavo.smartphonepos.scheduler.ScheduledTask;

public class TaskRunner
  extends ScheduledTask
{
  private Context appContext;
  private String key2;
  private AbstractResultTask task;
  private ResultProvider provider;
  private StopState stopState;
  private int priority = 0;
  
  public TaskRunner(Context context, String key, int threadPriority, AbstractResultTask resultTask, ResultProvider resultProvider)
  {
    super(resultTask);
    this.key2 = key;
    // The value is a Linux nice level, where lower means more urgent; anything outside -19..19
    // keeps 0, so 25 runs at 0.
    if ((threadPriority >= -19) && (threadPriority <= 19)) {
      this.priority = threadPriority;
    }
    this.task = resultTask;
    this.provider = resultProvider;
    this.stopState = new StopState();
    // The application context is kept so a queued or running task does not hold on to an Activity.
    this.appContext = context.getApplicationContext();
  }
  
  @Override
  public void cancel()
  {
    this.stopState.ifstop = 1;
    if (this.provider != null) {
      this.provider.stop();
    }
  }
  
  @Override
  public void run()
  {
    try
    {
      Process.setThreadPriority(this.priority);
      ResultDataModel resultModel = null;
      if (this.provider != null)
      {
        resultModel = this.provider.fetchResult(this.appContext, this.key2);
        if (this.task != null) {
          this.task.onResult(this.appContext, this.stopState, resultModel);
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // The top stack frame is appended when there is one, e.g. the exception text followed by the
      // method, file and line where it was thrown.
      if (e.getStackTrace().length > 0)
      {
        if (this.task != null) {
          this.task.onError(e.toString() + " " + e.getStackTrace()[0].toString());
        }
      }
      else if (this.task != null) {
        this.task.onError(e.toString());
      }
    }
    finally
    {
      // Only runs that were not cancelled remove themselves. Not by timestamp: a notifier keeps the
      // stamp of its first run, and another notifier first run in the same millisecond shares it.
      if (this.stopState.ifstop == 0) {
        TaskManager.getInstance().remove(this);
      }
      this.stopState.ifstop = 2;
    }
  }
}

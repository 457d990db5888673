/*
 * Base for keyed tasks that TaskRunner feeds: onResult gets the fetched result with the shared
 * stop flag, and onError gets the text of any exception thrown.
 */
package com.brilavo.smartphonepos.net;

import android.content.Context;

import com.brilavo.smartphonepos.model.ResultDataModel;
import com.brilavo.smartphonepos.model.StopState;
import com.brilavo.smartphonepos.scheduler.TaskKey;

public abstract class AbstractResultTask extends TaskKey
{
  public AbstractResultTask(String key)
  {
    super(key);
  }
  
  protected abstract void onResult(Context context, StopState stopState, ResultDataModel result);
  
  public abstract void onError(String message);
}

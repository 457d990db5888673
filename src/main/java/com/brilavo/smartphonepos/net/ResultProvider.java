/*
 * Fetches a result model for a key, and can be stopped, which TaskRunner.cancel does for a running
 * task.
 */
package com.brilavo.smartphonepos.net;

import android.content.Context;

import com.brilavo.smartphonepos.model.ResultDataModel;
import com.brilavo.smartphonepos.scheduler.Stoppable;

public abstract interface ResultProvider
  extends Stoppable
{
  public abstract ResultDataModel fetchResult(Context context, String key);
}

/*
 * Turns a fetched result into exactly one of three callbacks, chosen by the runner's stop flag and
 * the result's rt code.
 */
package com.brilavo.smartphonepos.net;

import android.content.Context;

import com.brilavo.smartphonepos.model.ResultDataModel;
import com.brilavo.smartphonepos.model.StopState;
import com.brilavo.smartphonepos.client.http.ResourceHelper;

public abstract class ResultTask extends AbstractResultTask
{
  public ResultTask(String key)
  {
    super(key);
  }
  
  @Override
  protected final void onResult(Context context, StopState stopState, ResultDataModel result)
  {
    // A flag of 1 means cancel() ran, so onStopped is called and any fetched result is ignored.
    if (stopState.ifstop == 1) {
      onStopped();
    } else {
      String str = "";
      if (result != null)
      {
        // An rt of 0 passes the result string to onSuccess; any other rt passes the server message
        // to onFailure.
        if (result.getRt() == 0) {
          onSuccess(result.getResult());
        } else {
          str = result.getMsg();
          onFailure(str);
        }
      } else {
        // A null result fails with a string resource looked up by its name.
        str = context.getString(ResourceHelper.getStringId(context, "zzy_datanone"));
        onFailure(str);
      }
    }
  }
  
  public abstract void onSuccess(String result);
  
  public abstract void onStopped();
  
  public abstract void onFailure(String message);
}

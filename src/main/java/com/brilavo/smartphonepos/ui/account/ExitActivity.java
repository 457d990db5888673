/*
 * Closes the app's task: exitApp starts ExitActivity with NEW_TASK and CLEAR_TASK, which clears
 * the task's other activities, and ExitActivity then finishes itself at once in onCreate.
 */
package com.brilavo.smartphonepos.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ExitActivity extends Activity
{
  public static void exitApp(Activity activity)
  {
    Intent intent = new Intent(activity, ExitActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    activity.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    finish();
  }
}

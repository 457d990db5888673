package com.brilavo.smartphonepos.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Finishes in onCreate, so it never shows; the launch flags decide what happens to the task.
 */
public class ExitActivity extends Activity
{
  public static void exitApp(Activity paramActivity)
  {
    Intent localIntent = new Intent(paramActivity, ExitActivity.class);
    localIntent.addFlags(268468224);
    paramActivity.startActivity(localIntent);
  }

  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    finish();
  }
}

/*
 * Process-wide static holder for the app context, the SDK callback, directory strings and a
 * pending list. SdkInitializer.init fills the context and the callback.
 */
package com.melmerio.trans.api;

import android.content.Context;

import java.util.Vector;

import sdk.app.SdkCallback;

public class AppState
{
  public static Vector pending = new Vector();
  public static String filesDir = "";
  public static String tempDir = "";
  public static String logDir = "";
  public static Context context = null;
  public static SdkCallback sdkCallback = null;
}

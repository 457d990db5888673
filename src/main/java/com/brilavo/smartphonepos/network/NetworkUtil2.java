/*
 * Brings up mobile data or Wi-Fi by disabling the other one and then polling ConnectivityManager
 * every 100 ms. The mobile-data switch uses reflection on the hidden connectivity service; when
 * that fails it is only logged, and the polling timeout decides the outcome. Each method returns
 * at once if the wanted link is already connected, and throws Exception("overTime") when the final
 * wait runs out.
 */
package com.brilavo.smartphonepos.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Forces the device onto one network type. The calling thread is blocked by sleep loops.
 */
public class NetworkUtil2
{
  public static void switchToMobileData(Context context)
    throws Exception
  {

    ConnectivityManager cm =
      (ConnectivityManager)context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    

    // Type 0 is ConnectivityManager.TYPE_MOBILE; if it is already connected, nothing is changed.
    NetworkInfo.State mobile = cm.getNetworkInfo(0).getState();
    if (NetworkInfo.State.CONNECTED == mobile) {
      return;
    }
    // Wi-Fi is turned off first so that it cannot stay the active network once mobile data is on.
    WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    wm.setWifiEnabled(false);


    // wait up to about 45 s until no network is active any more
    int offTime = 0;
    while ((cm.getActiveNetworkInfo() != null) && (offTime <= 450)) {
      offTime++;
      Thread.sleep(100L);
    }
    
    try
    {
      // The mService field and its setMobileDataEnabled method are looked up by name; any failure
      // is only printed, and the wait below then times out unless mobile data comes up another
      // way.
      Field iConnectivityManagerField = Class.forName(cm.getClass().getName()).getDeclaredField("mService");
      iConnectivityManagerField.setAccessible(true);
      Object iConnectivityManager = iConnectivityManagerField.get(cm);
      Method setMobileDataEnabledMethod = Class.forName(iConnectivityManager.getClass().getName()).getDeclaredMethod("setMobileDataEnabled", new Class[] { Boolean.TYPE });
      setMobileDataEnabledMethod.setAccessible(true);

      setMobileDataEnabledMethod.invoke(iConnectivityManager, new Object[] { Boolean.valueOf(true) });
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    NetworkInfo info = cm.getActiveNetworkInfo();
    int sleepTime = 0;

    // Unlike the wait above, this one is fatal: after 451 polls without an active network,
    // sleepTime is 451 and the method throws.
    while ((info == null) && (sleepTime <= 450)) {
      info = cm.getActiveNetworkInfo();
      ++sleepTime;        
      Thread.sleep(100L);
    }
    
    if (sleepTime > 450) {
      throw new Exception("overTime");
    }
  }
  
  public static void waitForNetwork(Context context, String ssid, String password)
    throws Exception
  {
    ConnectivityManager cm = (ConnectivityManager)context
      .getSystemService(Context.CONNECTIVITY_SERVICE);
    

    // Type 1 is TYPE_WIFI; its info is checked for null before its state is read.
    if (cm.getNetworkInfo(1) != null)
    {
      NetworkInfo.State wifiState = cm.getNetworkInfo(1).getState();
      if (NetworkInfo.State.CONNECTED == wifiState) {
        return;
      }
    }
    // Type 9 is TYPE_ETHERNET, which devices without Ethernet report as null; a connected Ethernet
    // link is also accepted.
    NetworkInfo ethernetInfo = cm.getNetworkInfo(9);
    if (ethernetInfo != null)
    {
      NetworkInfo.State ethernetState = cm.getNetworkInfo(9).getState();
      if (NetworkInfo.State.CONNECTED == ethernetState) {
        return;
      }
    }



    try
    {
      // Mobile data is switched off through the same reflective call as above; failures are only
      // printed.
      Field iConnectivityManagerField = Class.forName(cm.getClass().getName()).getDeclaredField("mService");
      iConnectivityManagerField.setAccessible(true);
      Object iConnectivityManager = iConnectivityManagerField.get(cm);
      Method setMobileDataEnabledMethod = Class.forName(iConnectivityManager.getClass().getName()).getDeclaredMethod("setMobileDataEnabled", new Class[] { Boolean.TYPE });
      setMobileDataEnabledMethod.setAccessible(true);
      setMobileDataEnabledMethod.invoke(iConnectivityManager, new Object[] { Boolean.valueOf(false) });
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    try
    {
      // Enabling is retried every 200 ms with no limit until the manager reports Wi-Fi enabled; an
      // exception ends the retries and is only printed.
      while (!wifiManager.isWifiEnabled()) {
        wifiManager.setWifiEnabled(true);
        if (!wifiManager.isWifiEnabled())
          Thread.sleep(200L);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    NetworkInfo NI = cm.getActiveNetworkInfo();
    int WiFiOver = 0;


    // This first wait for any active network never throws; it only gives Wi-Fi time before the
    // fatal wait below.
    while ((NI == null) && (WiFiOver <= 450)) {
      NI = cm.getActiveNetworkInfo();
      WiFiOver++;
      Thread.sleep(100L);
    }
    

    NetworkInfo.State state = cm.getNetworkInfo(1).getState();
    int overTime = 0;
    // Only a CONNECTED Wi-Fi state ends this wait; after 451 polls, about 45 s, the method throws.
    while ((state != NetworkInfo.State.CONNECTED) && (overTime <= 450)) {
      state = cm.getNetworkInfo(1).getState();
      overTime++;
      Thread.sleep(100L);
    }
    
    if (overTime > 450) {
      throw new Exception("overTime");
    }
  }
}

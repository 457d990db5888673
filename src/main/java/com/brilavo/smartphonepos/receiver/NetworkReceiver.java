/*
 * Shows a toast describing network state whenever a connectivity broadcast arrives: a connected
 * active network is named by its type, and an absent or unconnected one gets the not-connected
 * message. Wi-Fi state broadcasts are matched but lead to no toast.
 */
package com.brilavo.smartphonepos.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.brilavo.smartphonepos.util.SecurityUtil;
import com.brilavo.smartphonepos.util.ToastUtil;

public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent carries no action to dispatch on, so it is ignored.
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();

        if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            notifyNetworkState(context);
        }
    }

    /**
     * Reads the active network from ConnectivityManager. A null active network, or one whose state
     * is anything other than CONNECTED, falls to the else branch and shows the not-connected text.
     */
    private void notifyNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager.getActiveNetworkInfo() != null
                && manager.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED) {
            String text;
            switch (manager.getActiveNetworkInfo().getType()) {

                case ConnectivityManager.TYPE_ETHERNET:
                    text = "以太网已连接";
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    text = "数据已连接";
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    // For Wi-Fi, the result of SecurityUtil.isConnectedToOpenWifi picks one of two
                    // messages, and both ask the user to confirm the Wi-Fi is safe before use.
                    if (SecurityUtil.isConnectedToOpenWifi(context)) {
                        text = "WIFI已连接，请确认WiFi安全";
                    } else {
                        text = "连接的WiFi可能存在风险，请确认WiFi安全后使用";
                    }
                    break;
                default:
                    // Any connected type other than Ethernet, mobile or Wi-Fi returns here, so it
                    // shows no toast at all.
                    return;
            }
            ToastUtil.show(context, text);
        } else {
            ToastUtil.show(context, "网络未连接");
        }
    }

}

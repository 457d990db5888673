/*
 * Registers NetworkReceiver on the application context, broadcasts a connectivity change with a
 * chosen active network and reads the toast the receiver shows. A connected mobile network and no
 * network must give different toasts, while a Wi-Fi state change on its own must show none.
 */
package com.brilavo.smartphonepos.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkReceiverTest {

    /**
     * Sets the active network on the shadow ConnectivityManager before broadcasting, so the
     * receiver sees it when it handles the broadcast. Returns the latest toast text, or null if no
     * toast was shown.
     */
    private String toastAfterBroadcast(NetworkInfo active) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(active);
        if (active == null) {
            // no active network: the terminal's mobile radio is still there (PosReceiver reads it), disconnected
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                    NetworkInfo.State.DISCONNECTED));
        }
        // registered as the screens register it (BaseFragmentActivity.registerNetworkReceiver)
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        NetworkReceiver receiver = new NetworkReceiver();
        context.registerReceiver(receiver, filter);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, so the looper must be idled before the
        // toast exists.
        ShadowLooper.idleMainLooper();
        // Unregistering keeps this receiver from handling the next call's broadcast alongside the
        // new receiver.
        context.unregisterReceiver(receiver);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void connectivityChangeToastsTheActiveNetwork() {
        assertEquals("数据已连接", toastAfterBroadcast(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED)));
        assertEquals("网络未连接", toastAfterBroadcast(null));
    }

    @Test
    public void wifiStateChangeShowsNothing() {
        Context context = RuntimeEnvironment.getApplication();
        NetworkReceiver receiver = new NetworkReceiver();
        context.registerReceiver(receiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        // Only the Wi-Fi action is registered and sent, so a toast count of zero shows that this
        // action produces no toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}

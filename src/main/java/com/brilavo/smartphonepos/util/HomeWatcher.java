/*
 * Reports Home and recent-apps presses by listening for the close-system-dialogs broadcast and
 * reading its "reason" extra. setListener must be called before register, because it creates the
 * receiver and register does nothing without one. unregister removes the receiver and drops it, so
 * registering again needs another setListener call.
 */
package com.brilavo.smartphonepos.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Home键的广播监听器
 */
public class HomeWatcher {
    private Context context;
    private IntentFilter filter;
    private HomeReceiver receiver;
    private HomeKeyListener listener;

    public HomeWatcher(Context context) {
        this.context = context;
        this.filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    /**
     * Without a prior setListener, the receiver is null and nothing is registered.
     */
    public void register() {
        if (receiver != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
        // Each call creates a new receiver instance.
        this.receiver = new HomeReceiver();
    }

    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Nulling the receiver makes a second unregister a no-op instead of an error from the
            // context.
            receiver = null;
        }
    }

    class HomeReceiver extends BroadcastReceiver {
        final String reasonKey = "reason";
        final String globalActionsValue = "globalactions";
        final String recentAppsValue = "recentapps";
        final String homeKeyValue = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the close-system-dialogs action is handled, which matches the filter built in
            // the constructor.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                // Broadcasts without a reason extra are ignored; when a reason is present it is
                // logged, even if no listener is set.
                if (reason != null) {
                    Log.e("HomeWatcher", "action:" + action + ",reason:" + reason);
                    if (listener != null) {
                        // A "globalactions" reason is logged but triggers no callback, since only
                        // the Home and recent-apps reasons are matched.
                        if (reason.equals(homeKeyValue)) {
                            listener.onHomePressed();
                        } else if (reason.equals(recentAppsValue)) {
                            listener.onRecentAppsPressed();
                        }
                    }
                }
            }
        }
    }

    public interface HomeKeyListener {
        void onHomePressed();

        void onRecentAppsPressed();
    }
}

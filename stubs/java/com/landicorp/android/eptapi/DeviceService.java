// Stand-in for the terminal vendor's device service login (com.landicorp.android.eptapi). Login
// gives this process the devices until logout.
package com.landicorp.android.eptapi;

import android.content.Context;

public class DeviceService {

    private static Context loggedIn;

    public static synchronized void login(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("no context");
        }
        loggedIn = context.getApplicationContext();
    }

    public static synchronized void logout() {
        loggedIn = null;
    }

    public static synchronized boolean isLoggedIn() {
        return loggedIn != null;
    }
}

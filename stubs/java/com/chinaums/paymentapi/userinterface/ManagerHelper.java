// Stand-in for the Bluetooth card terminal SDK (com.chinaums.paymentapi): hands out the terminal manager.
package com.chinaums.paymentapi.userinterface;

import android.content.Context;

public class ManagerHelper {

    private static TraditionManager manager;

    public static synchronized TraditionManager getManager(Context context) {
        if (manager == null) {
            manager = new TraditionManager(context.getApplicationContext());
        }
        return manager;
    }
}

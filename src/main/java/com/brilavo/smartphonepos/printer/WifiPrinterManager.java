/*
 * Holds one shared WifiSocketService, created with a Handler that reads each message's what but
 * acts on none. The Handler is tied to the looper of the thread that first calls getInstance.
 * connAndPrint only forwards the address and port to connect.
 */
package com.brilavo.smartphonepos.printer;

import android.os.Handler;
import android.os.Message;

import com.brilavo.smartphonepos.wifiprinter.WifiSocketService;

public class WifiPrinterManager {


    private static WifiPrinterManager manager;

    private WifiPrinterManager() {

    }

    public synchronized static WifiPrinterManager getInstance() {
        if (manager == null) {
            manager = new WifiPrinterManager();
        }
        return manager;

    }


    /**
     * 执行socket连接的Handler类
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int i = msg.what;
        }
    };
    /**
     * WIFI打印执行类
     */
    private WifiSocketService mService = new WifiSocketService(handler);


    public void connAndPrint( String ip, int port) {
        mService.connect(ip, port);
    }

}

/*
 * Runs on the UI thread, posted by the BluetoothPrinter constructor. It creates the ConnHandler
 * there and then the BluetoothConnection, and until it has run printer.connection stays null.
 */
package com.brilavo.smartphonepos.print;

import android.app.Activity;

import com.brilavo.smartphonepos.bluetooth.BluetoothConnection;

class ConnectTask implements Runnable {
    final Activity activity;
    final BluetoothPrinter printer;

    ConnectTask(BluetoothPrinter printerRef, Activity activityRef) {
        this.printer = printerRef;
        this.activity = activityRef;
    }

    @Override
    public void run() {
        ConnHandler handler = new ConnHandler(this);
        this.printer.connection = new BluetoothConnection(this.activity, handler);
    }
}

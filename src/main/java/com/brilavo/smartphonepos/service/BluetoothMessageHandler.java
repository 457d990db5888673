/*
 * Handler that passes every message it receives straight to PosService.handleBluetoothMessage, on
 * the thread of the looper it is bound to.
 */
package com.brilavo.smartphonepos.service;

import android.os.Handler;
import android.os.Message;

class BluetoothMessageHandler extends Handler {
    final PosService service;

    BluetoothMessageHandler(PosService posService) {
        // The no-argument Handler constructor binds to the current thread's Looper, so this must
        // be built on a thread that has one.
        super();
        service = posService;
    }

    @Override
    public void handleMessage(Message msg) {
        service.handleBluetoothMessage(msg);
    }
}

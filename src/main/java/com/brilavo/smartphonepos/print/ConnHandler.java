/*
 * Receives connection events from BluetoothConnection and turns them into the volatile state and
 * replyState values that BluetoothPrinter polls from another thread. It runs on the looper of the
 * thread that created it, which ConnectTask makes the UI thread.
 */
package com.brilavo.smartphonepos.print;

import android.os.Handler;
import android.os.Message;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.ImageFileUtil;

class ConnHandler extends Handler {
    final ConnectTask owner;

    ConnHandler(ConnectTask taskRef) {
        this.owner = taskRef;
    }

    /**
     * Every message is written to the log file; the more detailed debug log is skipped in release
     * builds.
     */
    @Override
    public void handleMessage(Message msg) {
        // 4: connection result arrived; 5/6: send acknowledged / failed
        int code = msg.what;
        if (code == 4) {
            owner.printer.state = 1;
        } else if (code == 5) {
            owner.printer.replyState = 1;
        } else if (code == 6) {
            owner.printer.replyState = 2;
        }
        ImageFileUtil.writeLog("", "btConnRes:" + msg.what);
        if (AppData.isRelease) {
            return;
        }
        Logger.logInfo("handler", msg.what + "   " + msg.arg1 + "   " + msg.obj);
    }
}

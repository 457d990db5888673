package com.melmerio.trans.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * It is a communication channel between ota-app and ota-agent
 * <ul>
 *  <li>GetFileList</li>
 *  <li>UploadLog</li>
 * </ul>
 */
class LogRequestReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context xt, Intent intt) {
        String xx = intt.getStringExtra("pkg");
        if (xx == null) return;
        boolean oi = xx.contentEquals(OtaLogger.packageName);
        if (!oi) return;
        OtaLogger.processRequestFile();
    }
}

/*
 * Shows a short exit Toast from a background thread during crash handling.
 */
package com.brilavo.smartphonepos.util;

import android.os.Looper;
import android.widget.Toast;

/**
 * 显示Toast的线程
 */
class ExitToastThread extends Thread {
    final AppCrashHandler crashHandler;

    ExitToastThread(AppCrashHandler crashHandler) {
        this.crashHandler = crashHandler;
    }

    @Override
    public void run() {
        // Toast needs a Looper on the calling thread; loop() then runs its queue so the Toast
        // shows, and nothing here quits it.
        Looper.prepare();
        Toast.makeText(crashHandler.context, "It will be exit",
                Toast.LENGTH_SHORT).show();
        Looper.loop();
    }
}

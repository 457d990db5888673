package com.brilavo.smartphonepos.util;

import android.content.Context;
import android.os.Debug;

/**
 * Whether the app runs where it may be watched or changed: an emulator, an attached debugger, or a
 * hooking framework loaded into the process.
 */
public class SecurityChecks {

    private static final String[] HOOK_CLASSES = {
            "de.robv.android.xposed.XposedBridge", "com.saurik.substrate.MS$2"};

    public static boolean isRiskEnvironment(Context context) {
        if (ScreenUtil.isEmulator(context) || Debug.isDebuggerConnected()) {
            return true;
        }
        for (String name : HOOK_CLASSES) {
            try {
                Class.forName(name, false, ClassLoader.getSystemClassLoader());
                return true;
            } catch (ClassNotFoundException e) {
                // not loaded
            }
        }
        return false;
    }
}

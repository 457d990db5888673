// Stand-in for the speech SDK's logger (com.iflytek.util.Logs): writes to android.util.Log while
// printing is on.
package com.iflytek.util;

import android.util.Log;

public class Logs {

    private static boolean print = true;
    private static boolean perf;
    private static boolean save;
    private static String saveDir;

    public static void setPrintFlag(boolean flag) {
        print = flag;
    }

    public static void setPerfFlag(boolean flag) {
        perf = flag;
    }

    /** Saving log files is not rebuilt; the flag and folder are kept. */
    public static void setSaveFlag(boolean flag, String dir) {
        save = flag;
        saveDir = dir;
    }

    public static void v(String tag, String msg) {
        if (print) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (print) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (print) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (print) {
            Log.e(tag, msg);
        }
    }

    public static void e(Throwable t) {
        if (print) {
            Log.e("AIPSDK", String.valueOf(t), t);
        }
    }
}

/*
 * Writes messages to the Android log under one fixed tag, at debug, info or error level. Before
 * writing, format fills each "{}" placeholder with the next argument.
 */
package com.dorvovan.common;

import android.util.Log;

/**
 * Log output of the device layer. Messages may hold "{}" placeholders that the arguments fill in
 * order.
 */
public class LogUtils {

    private static final String TAG = "SmartPos";

    public static void debug(String msg, Object... args) {
        Log.d(TAG, format(msg, args));
    }

    public static void info(String msg, Object... args) {
        Log.i(TAG, format(msg, args));
    }

    public static void error(String msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }

    private static String format(String msg, Object... args) {
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        for (Object arg : args) {
            // The search restarts from the start each time. So format("a {} b", 1, 2) gives "a 1 b
            // 2": the 1 fills the placeholder, and the 2 finds none left and is appended after a
            // space.
            int i = sb.indexOf("{}");
            if (i < 0) {
                sb.append(' ').append(arg);
            } else {
                sb.replace(i, i + 2, String.valueOf(arg));
            }
        }
        return sb.toString();
    }
}

package com.brilavo.smartphonepos.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The trade log: one file a day, "yyyy-MM-dd_tradelog.log" under {@link #logDir}, that the log upload
 * screens list and send.
 */
public class LogUtil2 {

    private static final String TAG = "LogUtil2";

    /** Folder of the trade logs, ending in "/"; AppData sets it to files/log_file/. */
    public static String logDir;

    /** Appends a timed line to today's trade log (and the console). */
    public static synchronized void log(Context context, String msg) {
        Log.i(TAG, String.valueOf(msg));
        if (logDir == null) {
            return;
        }
        Date now = new Date();
        File dir = new File(logDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        File file = new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(now) + "_tradelog.log");
        try (Writer writer = new FileWriter(file, true)) {
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.CHINA).format(now) + " " + msg + "\n");
        } catch (IOException e) {
            Log.w(TAG, "log file " + file, e);
        }
    }

    /** Console only, at a level: 1 debug, 2 info, anything else error. */
    public static void log(String tag, String msg, int level) {
        if (level == 1) {
            Log.d(tag, String.valueOf(msg));
        } else if (level == 2) {
            Log.i(tag, String.valueOf(msg));
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }

    /** Notes the screen that is shown. */
    public static void logPageView(Activity activity) {
        if (activity != null) {
            log(activity, "page:" + activity.getClass().getSimpleName());
        }
    }
}

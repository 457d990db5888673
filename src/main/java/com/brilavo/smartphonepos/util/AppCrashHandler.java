/*
 * Installs itself as the process-wide default uncaught exception handler. On a crash it gathers
 * the app version and some device fields, shows an exit Toast on a separate thread, logs the
 * device fields with the stack traces, and ends the process after about one second. init must run
 * before any crash, because the context it stores is read by collectDeviceInfo, saveCrashLog and
 * ExitToastThread. The handlingCrash flag sends a second crash during handling to the previously
 * installed handler.
 */
package com.brilavo.smartphonepos.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误报告.
 * 需要在Application中注册，为了要在程序启动器就监控整个程序。
 */
public class AppCrashHandler implements UncaughtExceptionHandler {

    // 系统默认的UncaughtException处理类
    private UncaughtExceptionHandler defaultHandler;
    // CrashHandler实例
    private static AppCrashHandler instance;

    /**
     * Package-private so ExitToastThread can read it for its Toast; it is set by init and stays
     * null until init is called.
     */
    Context context;

    /**
     * Filled by collectDeviceInfo with versionName, versionCode, DEVICE, BRAND and MODEL; it is a
     * HashMap, so saveCrashLog writes these lines in no fixed order.
     */
    private Map<String, String> deviceInfo = new HashMap<String, String>();

    // 用于格式化日期,作为日志文件名的一部分
    private DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Set by the first handled crash and never cleared, so every later exception skips the work in
     * handleException.
     */
    private boolean handlingCrash;

    /**
     * 保证只有一个CrashHandler实例
     */
    private AppCrashHandler() {
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static AppCrashHandler getInstance() {
        if (instance == null) {
            instance = new AppCrashHandler();
        }
        return instance;
    }

    /**
     * 自定义错误处理，已处理时返回true
     */
    private boolean handleException(Throwable ex) {

        // A null throwable, or a crash while one is already being handled, returns false;
        // uncaughtException then passes it to the previous default handler instead of repeating
        // this work.
        if (ex == null || handlingCrash)
            return false;
        handlingCrash = true;

        collectDeviceInfo(context);

        // 使用Toast提示程序即将退出
        new ExitToastThread(this).start();

        // 保存错误报告文件
        saveCrashLog(ex);


        return true;
    }

    /**
     * 保存错误信息到文件中
     */
    private String saveCrashLog(Throwable ex) {

        // Report layout is one key=value line per deviceInfo entry, then the stack trace text. The
        // createTime line is appended only after the LogUtil2 call, so it appears in the writeLog
        // text but not in the logged text.
        StringBuffer sb = new StringBuffer("");

        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        // 获取异常详细信息
        Writer writer = null;
        PrintWriter printWriter = null;
        try {
            writer = new StringWriter();
            printWriter = new PrintWriter(writer);
            ex.printStackTrace(printWriter);
            // printStackTrace writes ex first, then the loop prints each cause in turn until
            // getCause returns null.
            Throwable cause = ex.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.close();
            String result = writer.toString();
            sb.append(result);
            LogUtil2.log(context, "exceptionDetail:" + sb.toString());
        } catch (Exception e) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
            if (printWriter != null) {
                try {
                    printWriter.close();
                } catch (Exception e) {
                }
            }
        }

        // 保存文件
        try {
            long timestamp = System.currentTimeMillis();
            String time = timeFormat.format(new Date());
            sb.append("\ncreateTime=" + time);
            // The returned name has the form crash_<formatted time>_<milliseconds>.log.
            String fileName = "crash_" + time + "_" + timestamp + ".log";
            ImageFileUtil.writeLog("", sb.toString());
            return fileName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null is returned only when formatting or writeLog throws.
        return null;
    }

    /**
     * init uses this as the marker that the handler has already been installed.
     */
    private boolean isContextSet() {
        return context != null;
    }

    /**
     * 收集设备参数信息
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            // versionName falls back to "nil" and versionCode is stored as its decimal string. A
            // failure in this block is printed, and the Build fields are still collected.
            if (pi != null) {
                String versionName = pi.versionName == null ? "nil"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reads the static Build fields by reflection with get(null) and keeps only DEVICE, BRAND
        // and MODEL; a failure on one field is printed and the loop goes on.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                if (field.getName().equals("DEVICE")
                        || field.getName().equals("BRAND")
                        || field.getName().equals("MODEL")) {
                    deviceInfo.put(field.getName(), field.get(null).toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void init(Context context2) {

        // Only the first init captures the existing default handler and installs this one; later
        // calls just replace the context. Capturing again would record this instance as
        // defaultHandler, and delegating to it would call back into itself.
        if (!isContextSet()) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            // 设置该AppCrashHandler为程序的默认处理器
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
        this.context = context2;
        Log.i("haha", "*********************** init");

    }

    /**
     * 当UncaughtException发生时会转入此重写的类来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.i("haha", "***********************:" + handlingCrash);
        // Handled crashes go on to the sleep and process kill, and so do unhandled ones when no
        // previous handler exists. Only an unhandled crash with a previous handler is passed on.
        if (!handleException(ex)) {
            if (defaultHandler != null) {
                // 如果handleException方法中没有处理事件就交给系统去处理。（系统的处理是弹出强制关闭的对话框）
                defaultHandler.uncaughtException(thread, ex);
                return;
            }
        }
        try {
            // Sleep一会后结束程序,让Toast显示1秒
            Thread.sleep(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        // Reached only if killProcess has not already ended the process.
        System.exit(1);
    }
}

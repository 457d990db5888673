/*
 * Logs tagged messages to Logcat and appends them to a text file when writeToFile is on. debug,
 * error and info pass a type letter to writeLog, which picks the Log call by comparing that type
 * with logLevel and then hands the line to appendToFile. All settings are static and fixed when
 * the class loads.
 */
package com.brilavo.smartphonepos.util;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志文件
 */
public class FileLogger{

    // 是否输出日志
    private static Boolean enabled = true;
    // 是否将日志信息记录到文本中
    private static Boolean writeToFile = enabled;
    // 设置日志级别
    private static char logLevel = 'v';
    // 设置日志文件路径
    private static String logDir="/sdcard/";
    // 设置日志标记
    private static int logFlag = 1;
    // 日志文件名
    private static String logFileName="Log.txt";
    // 日志时间格式
    private static SimpleDateFormat logTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat logDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    // 公开一个静态方法供外界调用的debug接口 会往私有方法writelog 传递三个参数
    public static void debug(String tag, String text) {
        writeLog(tag, text, 'd');
    }
    // 错误
    public static void error(String tag, String text) {
        writeLog(tag, text, 'e');
    }
    // 信息
    public static void info(String tag, String text) {
        writeLog(tag, text, 'i');
    }
    // 由外界接口传递过来之事件操作类型
    private static void writeLog(String tag, String text, char type) {
        // With logLevel 'v' every type reaches its own branch. The 'i' branch checks for level 'd'
        // or 'v', so with level 'e' an info call goes to Log.v instead of Log.i. Any type that
        // fails its level check falls to Log.v rather than being dropped.
        if (enabled) {
            // 输出前就先处理类型,根据不同的类型显示不同的日志信息
            // 调用系统日志操作
            if ('e' == type && ('e' == logLevel || 'v' == logLevel)) {
                Log.e(tag, text);
            } else if ('w' == type && ('w' == logLevel || 'v' == logLevel)) {
                Log.w(tag, text);
            } else if ('d' == type && ('d' == logLevel || 'v' == logLevel)) {
                Log.d(tag, text);
            } else if ('i' == type && ('d' == logLevel || 'v' == logLevel)) {
                Log.i(tag, text);
            } else {
                Log.v(tag, text);
            }
            // 是否记录到文本文件
            if (writeToFile) {
                // File output does not depend on the level check: every call made while enabled is
                // appended, whichever Logcat method was chosen.
                appendToFile(String.valueOf(type),tag, text);
            }
        }
    }

    /**
     * synchronized, so concurrent callers append one whole line at a time and use the two shared
     * SimpleDateFormat instances one at a time, since that class is not thread-safe.
     */
    private static synchronized void appendToFile(String type,String title, String content) {
        Date datetime = new Date();
        logDateFormat.format(datetime);
        // Line layout is time, type letter, tag and text, separated by four spaces, e.g.
        // "<yyyy-MM-dd HH:mm:ss>    d    Main    started".
        content = logTimeFormat.format(datetime) +"    "+type+"    " +title+"    "+content;
        File logFile = new File(logDir, logFileName);
        // A failed createNewFile is only printed; the FileWriter below still tries to create or
        // open the file itself.
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        try {
            // true opens in append mode, so lines accumulate across calls and across app runs.
            fileWriter = new FileWriter(logFile, true);
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(content);
            bufferedWriter.newLine();
            bufferedWriter.close();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes again in case write threw; closing a writer that is already closed has no
            // effect.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                }
            }
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                }
            }
        }
    }
}

package com.tormerix.log;

import android.app.Fragment;
import android.util.Log;

import com.tormerix.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * 日志输出类封装
 * 
 * 信息，警告，错误输出， 同时增加打开、关闭日志输出接口
 * 
 */
public class LogUtil {

	/**
	 * 日志输出开关
	 */
	private static boolean ifShowLog = true;

	/**
	 * 封装警告类日志输出接口
	 * 
	 * @param c
	 *            ：日志标签类
	 * @param s
	 *            :日志内容
	 */
	public static <T extends Class> void w(T c, String s) {
		w(c, null, s);
	}

	/**
	 * 封装信息类日志输出接口
	 * 
	 * @param c
	 *            ：日志标签类
	 * @param s
	 *            ：日志内容
	 */
	public static <T extends Class> void i(T c, String s) {
		i(c, null, s);
	}

	/**
	 * 封装错误类日志输出接口
	 * 
	 * @param c
	 *            ：日志标签类
	 * @param s
	 *            ：异常
	 */
	public static <T extends Class> void e(T c, String s) {
		e(c, null, s);
	}

	public static <T extends Class> void e(T c, Exception s) {
		// The Exception argument selects the three-argument Exception overload, which goes to
		// logE.
		e(c, null, s);
	}

	/**
	 * 封装警告类日志输出接口
	 * 
	 * @param c
	 *            ：日志标签类
	 * @param s
	 *            :日志内容
	 */
	public static <T extends Class> void w(T c, Fragment f, String s) {
		log(c, f, s, 2);
	}

	/**
	 * 封装信息类日志输出接口
	 * 
	 * @param c
	 *            ：日志标签类
	 * @param s
	 *            ：日志内容
	 */
	public static <T extends Class> void i(T c, Fragment f, String s) {
		log(c, f, s, 1);
	}

	/**
	 * 封装错误类日志输出接口
	 * 
	 * @param c
	 *            ：日志标签类
	 * @param s
	 *            ：日志内容
	 */
	private static <T extends Class> void e(T c, Fragment f, String s) {
		log(c, f, s, 3);
	}

	/**
	 * 封装错误类日志输出接口
	 * 
	 * @param c
	 *            ：日志标签类
	 * @param s
	 *            ：异常
	 */
	public static <T extends Class> void e(T c, Fragment f, Exception s) {
		logE(c, f, s);
	}

	/**
	 * 打开日志输出
	 */
	public static void openLog() {
		ifShowLog = true;
	}

	/**
	 * 关闭日志输出
	 */
	public static void closeLog() {
		ifShowLog = false;

	}

	/**
	 * Printed in the header of every entry; setProcess changes it for all later logs.
	 */
	private static String process = "basewinsdk";

	/**
	 * 重新设置打印LOG 的进程名
	 * 
	 * @param s
	 *            ：要设置的进程名
	 */
	public static void setProcess(String s) {

		process = s;
	}

	/**
	 * 通用日志数据，用于生产日志打印的人性化
	 * 
	 * @param s
	 * @param type
	 *            1 ：info
	 * @param type
	 *            2 ：warning
	 * @param type
	 *            3 ：error
	 * @param c
	 *            :类名
	 */
	private static List<String> generateLogContent(String s, int typeInt, String c) {
		// Returns two entries, a header and the body, each printed as its own log line, e.g. "[
		// basewinsdk ] [ error ] [ <time> ]" then "[ message ]".
		List<String> content = new ArrayList<String>();

		// Any type other than 1 or 3 is labelled warning, matching the level choice in log.
		String typeName = "warning";

		if (typeInt == 1) {
			typeName = "info";
		} else if (typeInt == 3) {
			typeName = "error";
		}

		StringBuffer head = new StringBuffer();
		head.append("[ " + process + " ] ");
		head.append("[ " + typeName + " ] ");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		head.append("[ " + f.format(new Date()) + " ]");
		StringBuffer body = new StringBuffer();
		body.append("[ " + s + " ]");

		content.add(head.toString());
		content.add(body.toString());
		return content;
	}

	/**
	 * log日志
	 * 
	 * 
	 * @param type
	 *            1 ：info
	 * @param type
	 *            2 ：warning
	 * @param type
	 *            3 ：error
	 * @param c
	 *            ：类名
	 * @param content
	 *            ：日志内容
	 */

	@SuppressWarnings("rawtypes")
	private static void log(Class c, Fragment f, String content, int type) {

		String className = null;
		if (!ifShowLog) {
			return;
		}
		// Blank content is replaced and forced to warning level rather than dropped.
		if (StringUtils.isBlank(content)) {
			content = "warning: log is empty.";
			type = 2;
		}

		// A Fragment's simple name is used as the tag in preference to c's fully qualified name; c
		// must be non-null when f is null.
		if (f != null) {
			className = f.getClass().getSimpleName();
		} else {
			className = c.getName();
		}

		List<String> logList = generateLogContent(content, type, className);

		// Levels at or below 1 go to info, at or above 3 to error, anything between to warning.
		if (type <= 1) {

			for (String mContent : logList) {
				Log.i(className, mContent);
			}

		} else if (type >= 3) {

			for (String mContent : logList) {
				Log.e(className, mContent);
			}

		} else {

			for (String mContent : logList) {
				Log.w(className, mContent);
			}

		}

	}

	@SuppressWarnings("rawtypes")
	private static void logE(Class c, Fragment f, Exception e) {

		String className = null;
		if (!ifShowLog) {
			return;
		}

		if (f != null) {
			className = f.getClass().getSimpleName();
		} else {
			className = c.getName();
		}

		// A null exception is logged as a warning rather than throwing.
		if (e == null) {
			List<String> logList = generateLogContent("warning: exception is empty.", 2, className);
			for (String mContent : logList) {
				Log.w(className, mContent);

			}
		} else {

			e(c, f, e.getMessage());
			StringBuffer sb = new StringBuffer();
			StackTraceElement[] stas = e.getStackTrace();
			for (StackTraceElement sta : stas) {
				sb.append(sta.toString() + "\n");
			}

			// Only this exception's own frames, one per line, go into a single error entry; its
			// causes are not walked.
			Log.e(className, sb.toString());

		}

	}

}

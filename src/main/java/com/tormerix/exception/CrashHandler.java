/*
 * Installs itself as the process-wide handler for uncaught exceptions. On a crash it broadcasts a
 * "ServiceCrash" intent on a new thread, fills a shared map with the app version and the Build
 * fields, writes that map and the cause chain to a timestamped log file, waits three seconds and
 * kills the process. init must run first, since the broadcast and the package lookup both use the
 * Context it stores. A null throwable is handed to the previously installed handler instead.
 */
package com.tormerix.exception;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tormerix.log.LogUtil;
import com.tormerix.utils.SysSDCardCacheDir;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 异常捕获类
 * 
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "CrashHandler";
	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	// CrashHandler实例
	private static CrashHandler INSTANCE = new CrashHandler();
	// 程序的Context对象
	private Context mContext;
	// 保存设备信息
	private Map<String, String> infos = new HashMap<String, String>();
	// 用于格式化日期,作为日志文件名的一部分
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	/**
	 * Resolved once in the constructor; when null, the crash text is still logged but no file is
	 * written.
	 */
	private File crashDir;
	private static int saveError2Sdcord =1;
	private static int saveError2DB =2;
	/**
	 * Read by handleException: 1 writes a file, 2 only logs the trace.
	 */
	private static int saveErrorMode=saveError2Sdcord;

	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {
		crashDir = SysSDCardCacheDir.getLogDir();
	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		return INSTANCE;
	}



	/**
	 * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		// Only a null throwable gives false, which lets uncaughtException fall back to the
		// previous handler.
		if (ex == null) {
			return false;
		}
		// 发送服务崩溃广播
		new Thread() {
			public void run() {
				sendReBootBroadcast();
			}
		}.start();
		// Runs on the crashing thread and fills infos, which saveCrashInfo2File reads next; it
		// uses mContext, so init must already have run.
		collectDeviceInfo(mContext);
		if (saveErrorMode == saveError2Sdcord) {
			saveCrashInfo2File(ex);
		} else if (saveErrorMode == saveError2DB) {
			saveCrashInfo2DB(ex);
		}
		return true;
	}

	private void saveCrashInfo2DB(Throwable ex) {
		StringBuffer sb = new StringBuffer();
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		Throwable cause = ex;
		// Prints one trace for each link of the cause chain, starting with the thrown exception.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		sb.append(result);
		AidlServiceException ase = new AidlServiceException(sb.toString());
		LogUtil.e(CrashHandler.class, ase);
	}

	/**
	 * 保存错误信息到文件中
	 * 
	 * @param ex
	 * @return 返回文件名称
	 */
	private String saveCrashInfo2File(Throwable ex) {

		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : infos.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\n");
		}

		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		Throwable cause = ex;
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		sb.append(result);
		try {
			AidlServiceException ase = new AidlServiceException(sb.toString());
			LogUtil.e(this.getClass(), ase);
			long timestamp = System.currentTimeMillis();
			String time = formatter.format(new Date());
			// The name is crash-, the yyyy-MM-dd-HH-mm-ss time, a dash and the epoch milliseconds,
			// then .log.
			String fileName = "crash-" + time + "-" + timestamp + ".log";
			if (crashDir != null) {
				FileOutputStream fos = new FileOutputStream(crashDir.getAbsoluteFile() + File.separator + fileName);
				try {
					fos.write(sb.toString().getBytes());
				} finally {
					fos.close();
				}
			}
			// The name is returned even when crashDir was null and no file was made; null comes
			// back only if building or writing the text threw.
			return fileName;
		} catch (Exception e) {
			LogUtil.e(CrashHandler.class, e);
		}
		return null;
	}

	/**
	 * 收集设备参数信息
	 * 
	 * @param ctx
	 */
	public void collectDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				infos.put("versionName", versionName);
				infos.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(CrashHandler.class, e);
		}
		// Each declared Build field is copied by name; a field that throws on read, for example
		// one holding null, is logged and skipped, and the rest are still copied.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				infos.put(field.getName(), field.get(null).toString());
			} catch (Exception e) {
				LogUtil.e(CrashHandler.class, e);
			}
		}
	}

	@SuppressWarnings("static-access")
	public void init(Context context) {
		mContext = context;
		// The earlier default handler is kept so that null throwables can still be passed on to
		// it.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/** 发送服务崩溃广播 */
	public void sendReBootBroadcast() {
		Intent intent = new Intent("ServiceCrash");
		mContext.sendBroadcast(intent);
	}

	/**
	 * 当未捕获的异常发生时转入该方法处理.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// When there is no earlier handler, even a false result falls through to the kill below.
		if (!handleException(ex)) {
			if (mDefaultHandler != null) {
				mDefaultHandler.uncaughtException(thread, ex);
				return;
			}
		}
		try {
			// The pause gives the broadcast thread started in handleException time to run before
			// the process is killed and exits with status 1.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			LogUtil.e(CrashHandler.class, e);
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}
}

/*
 * Appends timestamped messages to one log file per day under logDirectory and echoes each message
 * to Android's log. log builds the file name from today's date, creates the directory and file
 * when absent, and writes the text at the end of the file in ByteCodec's charset. logError sends a
 * throwable's stack trace through the same path. Setting enabled to false turns both methods into
 * no-ops.
 */
package util;

import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Log generator
 */
public class Logger {

	/**
	 * logger switch<br>
	 * If is true will create log<br> 
	 * If is false do nothing
	 */
	public static boolean enabled = true;
	public static String logDirectory = "/mnt/sdcard/mispos/log";

	/**
	 * Append log
	 * 
	 * @param message
	 *            log message
	 */
	public static void log(String message) {
		if (!enabled) {
			return;
		}

		SimpleDateFormat fileTime = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
		// The name is Debug followed by the yyyyMMdd date, so all messages from one day share a
		// file.
		String fileName = "Debug" + fileTime.format(new java.sql.Date(System.currentTimeMillis()));

		SimpleDateFormat logTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SS", Locale.CHINESE);
		// Each entry is the bracketed time, then the message, then CRLF, and both Log.i and the
		// file write receive it.
		message = "[" + logTime.format(new java.sql.Date(System.currentTimeMillis())) + "]" + message + "\r\n";
		Log.i("INFO", message);
		try {
			File directory = new File(logDirectory);
			if (!directory.exists()) {
				directory.mkdirs();
			}

			File file = new File(logDirectory + "/" + fileName);
			if (!file.exists()) {
				file.createNewFile();
			}

			RandomAccessFile target = new RandomAccessFile(file, "rw");
			try {
				// rw mode opens at offset 0, so seeking to the current length makes this an append
				// rather than an overwrite.
				target.seek(file.length());
				target.write(ByteCodec.stringToBytes(message));
			} finally {
				target.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Append log by throwable object
	 * 
	 * @param throwable
	 *            throwable object
	 */
	public static void logError(Throwable throwable) {

		StringWriter writer = new StringWriter();
		PrintWriter printer = new PrintWriter(writer);
		// The trace is printed into the StringWriter, so the whole trace becomes a single logged
		// message.
		throwable.printStackTrace(printer);
		log(writer.toString());
	}
}

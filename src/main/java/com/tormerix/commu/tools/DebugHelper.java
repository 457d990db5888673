/*
 * Logging helpers: d forwards to Log.d, and dumpHex prints a byte array to standard output as hex,
 * 16 bytes per row.
 */
package com.tormerix.commu.tools;

import android.util.Log;

public final class DebugHelper {

	private static final boolean DEBUG = true;

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void dumpHex(String tag, byte[] buffer) {
		int length = buffer.length;
		if (tag == null) {
			tag = "";
		}
		if (DEBUG) {
			System.out.printf(
					"-------------------------- " + tag + "(len:%d) --------------------------\n",
					length);

			for (int i = 0; i < buffer.length; i++) {
				if (i % 16 == 0) {
					if (i != 0) {
						System.out.println();
					}
					// Each row starts with its byte offset in eight hex digits, so a 20-byte
					// buffer prints row 0x00000000 with 16 bytes and row 0x00000010 with 4.
					System.out.printf("0x%08X    ", i);
				}
				System.out.printf("%02X ", buffer[i]);
			}
			System.out.println("");
		}
	}

	public static void dumpHex(byte[] buffer) {
		dumpHex(null, buffer);
	}
}

package com.tormerix.utils;

/**
 * Hex text of bytes and track-data trimming for the PBOC screens.
 */
public class StringUtil {

	public static String toHexString(byte[] data) {
		return toHexString(data, false);
	}

	/** Hex text of data; with space, bytes are separated by a space. */
	public static String toHexString(byte[] data, boolean space) {
		if (data == null) return "";
		return space ? BCDHelper.hex2DebugHexString(data, data.length) : BCDHelper.bcdToString(data, 0, data.length);
	}

	/** Drops the trailing 'F' padding nibbles of unpacked track data. */
	public static String trimF(String s) {
		if (s == null) return null;
		int end = s.length();
		while (end > 0 && (s.charAt(end - 1) == 'F' || s.charAt(end - 1) == 'f')) end--;
		return s.substring(0, end);
	}
}

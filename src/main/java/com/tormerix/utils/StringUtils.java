package com.tormerix.utils;

/**
 * String checks and padding used by the log and pboc code.
 */
public class StringUtils {

	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static boolean areNotEmpty(String... values) {
		if (values == null) return false;
		for (String v : values) {
			if (v == null || v.isEmpty()) return false;
		}
		return true;
	}

	/** Left-pads s with '0' to at least len characters. */
	public static String fillZero(String s, int len) {
		StringBuilder sb = new StringBuilder(s == null ? "" : s);
		while (sb.length() < len) sb.insert(0, '0');
		return sb.toString();
	}

	public static String toHexString(byte[] data, boolean space) {
		return StringUtil.toHexString(data, space);
	}
}

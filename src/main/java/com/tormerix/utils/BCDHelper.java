package com.tormerix.utils;

import java.util.Arrays;

/**
 * Conversions between hex text and packed BCD bytes, and small byte-array helpers.
 */
public class BCDHelper {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private static int nibble(char c) {
		if (c >= '0' && c <= '9') return c - '0';
		if (c >= 'a' && c <= 'f') return c - 'a' + 10;
		if (c >= 'A' && c <= 'F') return c - 'A' + 10;
		if (c == '=' ) return 0x0D;
		return 0;
	}

	/** Packs the first len characters of str, two per byte; an odd length is padded with 0 on the right. */
	public static byte[] stringToBcd(String str, int len) {
		if (str == null) return null;
		len = Math.min(len, str.length());
		byte[] out = new byte[(len + 1) / 2];
		for (int i = 0; i < len; i++) {
			int v = nibble(str.charAt(i));
			out[i / 2] |= (byte) (i % 2 == 0 ? v << 4 : v);
		}
		return out;
	}

	public static byte[] StrToBCD(String str) {
		return str == null ? null : stringToBcd(str, str.length());
	}

	public static byte[] StrToBCD(String str, int len) {
		return stringToBcd(str, len);
	}

	/** Hex text (upper case) of len bytes of data from offset. */
	public static String bcdToString(byte[] data, int offset, int len) {
		if (data == null) return null;
		len = Math.max(0, Math.min(len, data.length - offset));
		StringBuilder sb = new StringBuilder(len * 2);
		for (int i = offset; i < offset + len; i++) {
			sb.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
		}
		return sb.toString();
	}

	/** Hex text of the first len bytes, a space between bytes, for logs. */
	public static String hex2DebugHexString(byte[] data, int len) {
		if (data == null) return "null";
		len = Math.min(len, data.length);
		StringBuilder sb = new StringBuilder(len * 3);
		for (int i = 0; i < len; i++) {
			if (i > 0) sb.append(' ');
			sb.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
		}
		return sb.toString();
	}

	public static boolean ifContain(byte[] data, byte b) {
		if (data == null) return false;
		for (byte d : data) {
			if (d == b) return true;
		}
		return false;
	}

	public static void memset(byte[] data, byte value, int len) {
		Arrays.fill(data, 0, Math.min(len, data.length), value);
	}

	/** True when len bytes of a from offA equal those of b from offB. */
	public static boolean memcmp(byte[] a, int offA, byte[] b, int offB, int len) {
		if (a == null || b == null || a.length < offA + len || b.length < offB + len) return false;
		for (int i = 0; i < len; i++) {
			if (a[offA + i] != b[offB + i]) return false;
		}
		return true;
	}
}

package com.tormerix.utils;

/**
 * Padding and the hex and bit-string forms of bytes used by the ISO 8583 fields.
 */
public class EncodeUtil {

	/** Adds count copies of pad on the left of value. */
	public static String addBlankLeft(String value, int count, String pad) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) sb.append(pad);
		return sb.append(value == null ? "" : value).toString();
	}

	/** Adds count copies of pad on the right of value. */
	public static String addBlankRight(String value, int count, String pad) {
		StringBuilder sb = new StringBuilder(value == null ? "" : value);
		for (int i = 0; i < count; i++) sb.append(pad);
		return sb.toString();
	}

	public static String hex(byte[] data) {
		return data == null ? null : BCDHelper.bcdToString(data, 0, data.length);
	}

	/** Bytes as a string of '0'/'1', eight characters a byte, high bit first. */
	public static String binary(byte[] data) {
		if (data == null) return null;
		StringBuilder sb = new StringBuilder(data.length * 8);
		for (byte b : data) {
			for (int i = 7; i >= 0; i--) sb.append((b >> i) & 1);
		}
		return sb.toString();
	}

	/** A string of '0'/'1' (eight a byte) back to bytes. */
	public static byte[] binary(String bits) {
		if (bits == null) return null;
		byte[] out = new byte[bits.length() / 8];
		for (int i = 0; i < out.length * 8; i++) {
			if (bits.charAt(i) == '1') out[i / 8] |= (byte) (0x80 >> (i % 8));
		}
		return out;
	}
}

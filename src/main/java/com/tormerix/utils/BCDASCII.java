package com.tormerix.utils;

/**
 * Conversions between ASCII hex digits and packed BCD, in place on caller-given arrays.
 */
public class BCDASCII {

	private static int nibble(byte c) {
		if (c >= '0' && c <= '9') return c - '0';
		if (c >= 'a' && c <= 'f') return c - 'a' + 10;
		if (c >= 'A' && c <= 'F') return c - 'A' + 10;
		if (c == '=') return 0x0D;
		return 0;
	}

	/**
	 * Packs asciiLen ASCII digits of ascii from asciiOffset into bcd from bcdOffset. An odd count
	 * is padded with a 0 nibble, on the left when rightAlign is true, else on the right.
	 */
	public static void fromASCIIToBCD(byte[] ascii, int asciiOffset, int asciiLen, byte[] bcd, int bcdOffset,
			boolean rightAlign) {
		int pad = (asciiLen % 2 != 0 && rightAlign) ? 1 : 0;
		for (int i = 0; i < asciiLen; i++) {
			int pos = i + pad;
			int v = nibble(ascii[asciiOffset + i]);
			int idx = bcdOffset + pos / 2;
			if (pos % 2 == 0) {
				bcd[idx] = (byte) (v << 4);
			} else {
				bcd[idx] = (byte) (i == 0 ? v : bcd[idx] | v);
			}
		}
	}

	/**
	 * Unpacks asciiLen digits from bcd (starting at bcdOffset) into ascii from asciiOffset; with
	 * rightAlign and an odd count the first nibble is skipped.
	 */
	public static void fromBCDToASCII(byte[] bcd, int bcdOffset, byte[] ascii, int asciiOffset, int asciiLen,
			boolean rightAlign) {
		int start = (asciiLen % 2 != 0 && rightAlign) ? 1 : 0;
		for (int i = 0; i < asciiLen; i++) {
			int pos = i + start;
			int b = bcd[bcdOffset + pos / 2];
			int v = pos % 2 == 0 ? (b >> 4) & 0x0F : b & 0x0F;
			ascii[asciiOffset + i] = (byte) (v < 10 ? '0' + v : 'A' + v - 10);
		}
	}

	public static byte[] fromBCDToASCII(byte[] bcd, int bcdOffset, int asciiLen, boolean rightAlign) {
		byte[] out = new byte[asciiLen];
		fromBCDToASCII(bcd, bcdOffset, out, 0, asciiLen, rightAlign);
		return out;
	}

	public static String bytesToHexString(byte[] data, int len) {
		return BCDHelper.bcdToString(data, 0, len);
	}

	/** Packs asciiLen characters of ascii from asciiOffset into a new array. */
	public static byte[] fromASCIIToBCD(String ascii, int asciiOffset, int asciiLen, boolean rightAlign) {
		byte[] out = new byte[(asciiLen + 1) / 2];
		fromASCIIToBCD(ascii.getBytes(), asciiOffset, asciiLen, out, 0, rightAlign);
		return out;
	}

	/** Packs asciiLen ASCII digits of ascii from asciiOffset into a new array. */
	public static byte[] fromASCIIToBCD(byte[] ascii, int asciiOffset, int asciiLen, boolean rightAlign) {
		byte[] out = new byte[(asciiLen + 1) / 2];
		fromASCIIToBCD(ascii, asciiOffset, asciiLen, out, 0, rightAlign);
		return out;
	}
}

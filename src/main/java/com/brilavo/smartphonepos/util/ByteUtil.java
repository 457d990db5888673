/*
 * Joins, cuts and hex-prints byte arrays; concat returns a new array every time, even when one
 * side is null.
 */
package com.brilavo.smartphonepos.util;

/**
 * Byte arrays of the device protocols: joining, cutting out, showing as hex.
 */
public class ByteUtil {

    public static byte[] concat(byte[] a, byte[] b) {
        if (a == null) {
            return b == null ? new byte[0] : b.clone();
        }
        if (b == null) {
            return a.clone();
        }
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /** {@code length} bytes from {@code start}. */
    public static byte[] slice(byte[] data, int start, int length) {
        // There is no bounds check here: arraycopy throws when start plus length passes the end of
        // data, and a negative length fails at this allocation.
        byte[] result = new byte[length];
        System.arraycopy(data, start, result, 0, length);
        return result;
    }

    public static String toHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Writes the high nibble, then the low one, so byte -1 (0xFF) gives "ff", which is
            // uppercased to "FF" at the end.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString().toUpperCase();
    }
}

package com.dorvovan.common;

import java.nio.charset.StandardCharsets;

/**
 * Byte, hex, BCD and ASCII conversions of the device layer.
 */
public class ByteUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String byteArray2HexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    public static String byteArray2HexStringWithSpace(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (byte b : data) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]).append(' ');
        }
        return sb.toString();
    }

    /** Odd-length input gets a leading 0; characters that are not hex digits count as 0. */
    public static byte[] hexString2ByteArray(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        hex = hex.replace(" ", "");
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            out[i] = (byte) (((hi < 0 ? 0 : hi) << 4) | (lo < 0 ? 0 : lo));
        }
        return out;
    }

    /** ASCII text of the bytes up to the first zero byte. */
    public static String asciiByteArray2String(byte[] data) {
        if (data == null) {
            return null;
        }
        int len = 0;
        while (len < data.length && data[len] != 0) {
            len++;
        }
        return new String(data, 0, len, StandardCharsets.US_ASCII);
    }

    public static byte[] string2ASCIIByteArray(String str) {
        return str == null ? null : str.getBytes(StandardCharsets.US_ASCII);
    }

    /** Each BCD nibble becomes its ASCII character: {0x12, 0x3A} gives "123A". */
    public static byte[] bcd2Ascii(byte[] bcd) {
        return string2ASCIIByteArray(byteArray2HexString(bcd));
    }

    /** Two BCD bytes read as one number: (0x01, 0x23) gives 123. */
    public static int bcdByteArray2Int(byte high, byte low) {
        return Integer.parseInt(byteArray2HexString(new byte[]{high, low}), 10);
    }

    /** Four bytes from offset, most significant first. */
    public static int bytesToInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    public static byte[] xor8(byte[] a, byte[] b) {
        return xor(a, b, 8);
    }

    public static byte[] xor16(byte[] a, byte[] b) {
        return xor(a, b, 16);
    }

    private static byte[] xor(byte[] a, byte[] b, int len) {
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            out[i] = (byte) (a[i] ^ b[i]);
        }
        return out;
    }

    /** Tag (hex), BER length and value as one TLV item. */
    public static byte[] getTLVData(String tag, byte[] value) {
        return TlvUtils.getTLVData(tag, value.length, value);
    }

    /** Value (hex) of the first item with the tag, or null when there is none. */
    public static String decodingTLV(String hexTlv, String tag) {
        java.util.List<String> values = TlvUtils.decodingTLV(hexTlv, tag);
        return values.isEmpty() ? null : values.get(0);
    }
}

package com.dorvovan.common;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * BER-TLV building and reading (EMV tags).
 */
public class TlvUtils {

    /** Tag bytes (from hex, may be empty), BER length of len, then the first len bytes of value. */
    public static byte[] getTLVData(String tag, int len, byte[] value) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] t = ByteUtils.hexString2ByteArray(tag);
        bos.write(t, 0, t.length);
        if (len < 0x80) {
            bos.write(len);
        } else if (len <= 0xFF) {
            bos.write(0x81);
            bos.write(len);
        } else {
            bos.write(0x82);
            bos.write(len >> 8);
            bos.write(len & 0xFF);
        }
        bos.write(value, 0, len);
        return bos.toByteArray();
    }

    /**
     * Values (hex) of the items with the tag, in order, looking inside constructed items too. An
     * empty tag gives the values of all top-level items.
     */
    public static List<String> decodingTLV(String hexTlv, String tag) {
        List<String> out = new ArrayList<>();
        if (hexTlv == null) {
            return out;
        }
        byte[] data = ByteUtils.hexString2ByteArray(hexTlv);
        collect(data, 0, data.length, tag == null ? "" : tag.toUpperCase(), out);
        return out;
    }

    private static void collect(byte[] d, int pos, int end, String tag, List<String> out) {
        while (pos < end) {
            int tagStart = pos;
            if (d[pos] == 0x00 || d[pos] == (byte) 0xFF) {
                pos++;
                continue;
            }
            boolean constructed = (d[pos] & 0x20) != 0;
            if ((d[pos++] & 0x1F) == 0x1F) {
                while (pos < end && (d[pos++] & 0x80) != 0) {
                }
            }
            if (pos >= end) {
                return;
            }
            String t = ByteUtils.byteArray2HexString(java.util.Arrays.copyOfRange(d, tagStart, pos));
            int len = d[pos++] & 0xFF;
            if (len > 0x80) {
                int n = len & 0x7F;
                len = 0;
                for (int i = 0; i < n && pos < end; i++) {
                    len = (len << 8) | (d[pos++] & 0xFF);
                }
            }
            if (pos + len > end) {
                len = end - pos;
            }
            if (tag.isEmpty() || tag.equals(t)) {
                out.add(ByteUtils.byteArray2HexString(java.util.Arrays.copyOfRange(d, pos, pos + len)));
            }
            if (constructed && !tag.isEmpty()) {
                collect(d, pos, pos + len, tag, out);
            }
            pos += len;
        }
    }
}

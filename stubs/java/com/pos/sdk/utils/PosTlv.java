// Stand-in for the payment terminal SDK class com.pos.sdk.utils.PosTlv: reads BER-TLV objects
// one after another out of a byte array.
package com.pos.sdk.utils;

public class PosTlv {
    private final byte[] src;
    private int pos;
    private int tag = -1;
    private int valueStart;
    private int valueLen;
    private boolean valid;

    public PosTlv(byte[] src) {
        this.src = src == null ? new byte[0] : src;
        parse(0);
    }

    private void parse(int at) {
        valid = false;
        if (at >= src.length) return;
        int p = at;
        int t = src[p++] & 0xFF;
        if ((t & 0x1F) == 0x1F) {
            do {
                if (p >= src.length) return;
                t = (t << 8) | (src[p] & 0xFF);
            } while ((src[p++] & 0x80) != 0);
        }
        if (p >= src.length) return;
        int l = src[p++] & 0xFF;
        if (l > 0x80) {
            int n = l & 0x7F;
            l = 0;
            for (int i = 0; i < n; i++) {
                if (p >= src.length) return;
                l = (l << 8) | (src[p++] & 0xFF);
            }
        }
        if (p + l > src.length) return;
        pos = at;
        tag = t;
        valueStart = p;
        valueLen = l;
        valid = true;
    }

    public boolean isValidObject() {
        return valid;
    }

    public int getTag() {
        return tag;
    }

    public byte[] getData() {
        if (!valid) return null;
        byte[] out = new byte[valueLen];
        System.arraycopy(src, valueStart, out, 0, valueLen);
        return out;
    }

    /** Moves to the next object; returns this, invalid once the data ends. */
    public PosTlv nextObject() {
        if (valid) parse(valueStart + valueLen);
        return this;
    }
}

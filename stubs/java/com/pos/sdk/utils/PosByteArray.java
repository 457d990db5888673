// Stand-in for the payment terminal SDK class com.pos.sdk.utils.PosByteArray: an output buffer
// that a device call fills (buffer and its length).
package com.pos.sdk.utils;

public class PosByteArray {
    public byte[] buffer;
    public int len;

    public PosByteArray() {
    }

    public PosByteArray(byte[] buffer, int len) {
        this.buffer = buffer;
        this.len = len;
    }

    /** Puts a device answer in this buffer. */
    public void set(byte[] data) {
        buffer = data;
        len = data == null ? 0 : data.length;
    }
}

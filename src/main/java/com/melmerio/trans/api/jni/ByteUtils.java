/*
 * Converts between an int and the first four bytes of an array in little-endian order, and
 * swallows every exception.
 */
package com.melmerio.trans.api.jni;

public class ByteUtils {

    public static int readIntLE(byte[] data) {
        int result = 0;
        try
        {
            // Masking each byte with 255 stops sign extension, so {0x01,0x02,0,0} gives 1 + 2*256
            // = 513. A null or short array makes this return 0.
            result =data[0] & 255 | (data[1] & 255) << 8
                    | (data[2] & 255) << 16 | (data[3] & 255) << 24;
        }
        catch(Exception e)
        {

        }
        return result;
    }

    public static void writeIntLE(byte[] data, int n) {
        try
        {
            // On an array shorter than four bytes, the bytes written before the failing index stay
            // changed.
            data[0] = (byte) n;
            data[1] = (byte) (n >> 8);
            data[2] = (byte) (n >> 16);
            data[3] = (byte) (n >> 24);
        }
        catch(Exception e)
        {

        }
    }

}

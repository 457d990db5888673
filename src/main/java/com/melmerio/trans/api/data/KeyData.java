/*
 * Groups keys and their check values as private, zero-filled byte arrays of a ByteStruct type,
 * with lengths ranging from 6 to 51 bytes.
 */
package com.melmerio.trans.api.data;

import base.data.binary.api.ByteStruct;

public class KeyData implements ByteStruct{

    private byte[] pinKey = new byte[51];

    private byte[] macKey = new byte[51];

    private byte[] dataKey = new byte[16];

    private byte[] pinKeyCheck = new byte[6];

    private byte[] macKeyCheck = new byte[16];

    private byte[] dataKeyCheck = new byte[6];
}

/*
 * Lays out track fields as public arrays: a 5-byte header, a 20-byte number, then three 27-byte
 * data blocks.
 */
package com.melmerio.trans.api.data;

import base.data.binary.api.ByteStruct;

public class TrackData implements ByteStruct{

    public byte[] header = new byte[5];

    public byte[] number = new byte[20];

    public byte[] data1 = new byte[27];

    public byte[] data2 = new byte[27];

    public byte[] data3 = new byte[27];
}

/*
 * Holds one private code array of three bytes, because 5 - 2 is three.
 */
package com.melmerio.trans.api.data;

import base.data.binary.api.ByteStruct;

public class ServiceCode implements ByteStruct{
    private byte[] code = new byte[5 - 2];
}

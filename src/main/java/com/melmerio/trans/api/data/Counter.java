/*
 * Holds one public count array of three bytes, because 4 - 1 evaluates to three.
 */
package com.melmerio.trans.api.data;

import base.data.binary.api.ByteStruct;

public class Counter implements ByteStruct{

    public byte[] count = new byte[4 - 1];

}

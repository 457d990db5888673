/*
 * Holds a 32-byte response code and a 35-byte response body as zero-filled public arrays.
 */
package com.melmerio.trans.api.data;

import base.data.binary.api.ByteStruct;

public class ResponseData implements ByteStruct{

    public byte[] responseCode = new byte[32];

    public byte[] responseBody = new byte[35];

}

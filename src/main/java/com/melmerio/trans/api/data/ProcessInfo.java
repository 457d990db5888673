/*
 * Carries processing fields as public byte arrays that callers fill in place: amount, trace,
 * terminal, merchant and reference take 16 bytes each, and date and time take six.
 */
package com.melmerio.trans.api.data;

import base.data.binary.api.ByteStruct;

public class ProcessInfo implements ByteStruct{


    public byte[] amount = new byte[16];

    public byte[] date = new byte[6];

    public byte[] traceNumber = new byte[16];

    public byte[] time = new byte[6];

    public byte[] terminalId = new byte[16];

    public byte[] merchantId = new byte[16];

    public byte[] referenceNumber = new byte[16];

}

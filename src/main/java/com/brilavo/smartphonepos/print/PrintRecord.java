/*
 * Holds a label, a copy of a byte buffer and a formatted time taken when the record is created.
 */
package com.brilavo.smartphonepos.print;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PrintRecord {

    public byte[] data = null;

    public String timestamp = "";

    public String label = "";

    /**
     * Copies the first nLen bytes of bArr into a new array. An nLen of 0 gives an empty array, and
     * an nLen larger than bArr.length throws ArrayIndexOutOfBoundsException.
     */
    public PrintRecord(String str, byte[] bArr, int nLen) {
        this.label = str;
        this.data = new byte[nLen];
        for (int i = 0; i < nLen; i++) {
            this.data[i] = bArr[i];
        }
        this.timestamp = new SimpleDateFormat("").format(new Date());
    }
}

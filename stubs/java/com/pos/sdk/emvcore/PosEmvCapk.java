// Stand-in for the payment terminal SDK class com.pos.sdk.emvcore.PosEmvCapk: one CA public key
// as the EMV kernel keeps it.
package com.pos.sdk.emvcore;

public class PosEmvCapk {
    public byte[] RID = new byte[5];
    public byte KeyID;
    public byte HashInd;
    public byte ArithInd;
    public int ModulLen;
    public byte[] Modul = new byte[248];
    public int ExponentLen;
    public byte[] Exponent = new byte[3];
    public byte[] ExpDate = new byte[3];
    public byte[] CheckSum = new byte[20];

    public PosEmvCapk() {
    }
}

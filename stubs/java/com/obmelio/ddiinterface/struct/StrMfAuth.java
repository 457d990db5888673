// Stand-in: parameter bean of the terminal driver library (com.obmelio.ddiinterface.Ddi).
package com.obmelio.ddiinterface.struct;

public class StrMfAuth {

    private byte authmode;
    private byte block;
    private byte[] key;
    private byte[] uid;

    public byte getAuthmode() {
        return authmode;
    }

    public void setAuthmode(byte authmode) {
        this.authmode = authmode;
    }

    public byte getBlock() {
        return block;
    }

    public void setBlock(byte block) {
        this.block = block;
    }

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public byte[] getUid() {
        return uid;
    }

    public void setUid(byte[] uid) {
        this.uid = uid;
    }
}

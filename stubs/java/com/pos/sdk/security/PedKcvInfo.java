// Stand-in for the payment terminal SDK class com.pos.sdk.security.PedKcvInfo: how a key being
// written is checked (0 none, else the key's encryption of zeros) and the expected value
// ([length][value bytes]).
package com.pos.sdk.security;

public class PedKcvInfo {
    public int checkMode;
    public byte[] checkBuf;

    public PedKcvInfo() {
    }

    public PedKcvInfo(int checkMode, byte[] checkBuf) {
        this.checkMode = checkMode;
        this.checkBuf = checkBuf;
    }
}

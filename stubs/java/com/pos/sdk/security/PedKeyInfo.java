// Stand-in for the payment terminal SDK class com.pos.sdk.security.PedKeyInfo: a key to write,
// encrypted under the source key (type 0 = plain) and stored as destination type and index.
package com.pos.sdk.security;

public class PedKeyInfo {
    public int srcKeyType;
    public int srcKeyIdx;
    public int dstKeyType;
    public int dstKeyIdx;
    public int algorithm;
    public int keyLen;
    public byte[] keyData;

    public PedKeyInfo(int srcKeyType, int srcKeyIdx, int dstKeyType, int dstKeyIdx, int algorithm, int keyLen,
            byte[] keyData) {
        this.srcKeyType = srcKeyType;
        this.srcKeyIdx = srcKeyIdx;
        this.dstKeyType = dstKeyType;
        this.dstKeyIdx = dstKeyIdx;
        this.algorithm = algorithm;
        this.keyLen = keyLen;
        this.keyData = keyData;
    }
}

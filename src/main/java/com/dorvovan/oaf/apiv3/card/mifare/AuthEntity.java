/*
 * Holds the arguments of M1CardHandler.authority: key type A or B, the card uid as a string, a
 * block number and the pwd bytes. The pwd setter stores the caller's array itself.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

public class AuthEntity {

    private M1KeyTypeEnum keyType;
    private String uid;
    private int blkNo;
    private byte[] pwd;

    public M1KeyTypeEnum getKeyType() {
        return keyType;
    }

    public void setKeyType(M1KeyTypeEnum keyType) {
        this.keyType = keyType;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getBlkNo() {
        return blkNo;
    }

    public void setBlkNo(int blkNo) {
        this.blkNo = blkNo;
    }

    public byte[] getPwd() {
        return pwd;
    }

    public void setPwd(byte[] pwd) {
        this.pwd = pwd;
    }
}
